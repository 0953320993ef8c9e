/*
 * Keeps an in-memory list of saved places and mirrors it to a preferences DataStore as one JSON
 * string. getInstance creates the single repository, whose constructor opens the store and calls
 * loadPlaces. loadPlaces chooses the preference key, fills the list with a blocking read, and sets
 * placesStream to parse each later store value. savePlace and removePlace change the list first,
 * then persist writes the whole list asynchronously, so the list shows a change at once and
 * placesStream shows it only after the write completes.
 */
package app.places;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.preferences.rxjava2.RxPreferenceDataStoreBuilder;
import androidx.datastore.rxjava2.RxDataStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.util.passenger.PreferenceStore;

import io.reactivex.Flowable;
import io.reactivex.Single;

public class PlaceRepository {
    private static PlaceRepository instance;
    private final ArrayList<SavedPlace> places = new ArrayList<>();
    private int nextPlaceId = 1;
    private Preferences.Key<String> placesKey;
    RxDataStore<Preferences> dataStore;
    public Flowable<ArrayList<SavedPlace>> placesStream;

    private PlaceRepository(Context context) {
        // A null context fails here with a NullPointerException before any store is built.
        this.dataStore = new RxPreferenceDataStoreBuilder((Context) Objects.requireNonNull(context), "saved_places").build();
        loadPlaces(context);
    }

    /**
     * Only the first call builds the repository, so a context passed on later calls is ignored.
     */
    public static PlaceRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PlaceRepository(context);
        }
        return instance;
    }

    private ArrayList<SavedPlace> readPlaces(Preferences preferences) {
        return parsePlaces(preferences.get(this.placesKey));
    }

    private Single<Preferences> writePlaces(Preferences preferences, String json) {
        MutablePreferences mutablePreferences = preferences.toMutablePreferences();
        mutablePreferences.set(this.placesKey, json);
        // The returned preferences replace the stored set, so only this key changes and any other
        // keys are kept.
        return Single.just(mutablePreferences);
    }

    private void persist() {
        // The list is serialized here, on the calling thread, so the write stores this snapshot.
        String json = new Gson().toJson(this.places);
        this.dataStore.updateDataAsync(preferences -> writePlaces(preferences, json));
    }

    private ArrayList<SavedPlace> parsePlaces(String json) {
        Type type = new TypeToken<ArrayList<SavedPlace>>() {}.getType();
        if (json == null) {
            // A missing key parses as an empty list, so the first run starts with no places.
            json = "[]";
        }
        return (ArrayList<SavedPlace>) new Gson().fromJson(json, type);
    }

    public void loadPlaces(Context context) {
        // The key name is the string stored under lastSavedPhoneNumber, or places when none is
        // stored, so a different stored value selects a different list.
        this.placesKey = PreferencesKeys.stringKey(PreferenceStore.instance.getString(context, "lastSavedPhoneNumber", "places"));
        this.placesStream = this.dataStore.data().map(preferences -> readPlaces(preferences));
        this.places.clear();
        // Blocks until the store emits its first value; the list is refilled, but nextPlaceId is
        // never lowered, so ids stay ahead of any earlier load.
        this.places.addAll(parsePlaces(this.dataStore.data().blockingFirst().get(this.placesKey)));
        // New ids continue after the highest stored id, so they stay unique after removals.
        for (SavedPlace savedPlace : this.places) {
            // For stored ids 1, 4 and 2, nextPlaceId ends at 5.
            if (savedPlace.placeId >= this.nextPlaceId) {
                this.nextPlaceId = savedPlace.placeId + 1;
            }
        }
    }

    public SavedPlace savePlace(SavedPlace place) {
        // An id of -1 marks a new place: it gets the next id and a creation time, and the loop
        // below then finds it and copies its fields onto itself.
        if (place.getPlaceId() == -1) {
            place.placeId = this.nextPlaceId;
            this.nextPlaceId++;
            place.createdAt = System.currentTimeMillis();
            this.places.add(place);
        }
        Iterator<SavedPlace> it = this.places.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SavedPlace savedPlace = it.next();
            // An existing place is updated in place by id, without copying createdAt or placeId;
            // an unknown id changes nothing but is still persisted.
            if (savedPlace.getPlaceId() == place.getPlaceId()) {
                savedPlace.address = place.address;
                savedPlace.phoneNumber = place.phoneNumber;
                savedPlace.lat = place.lat;
                savedPlace.lng = place.lng;
                savedPlace.notes = place.notes;
                savedPlace.name = place.name;
                break;
            }
        }
        persist();
        return place;
    }

    public void removePlace(SavedPlace place) {
        ArrayList indexes = new ArrayList();
        Iterator<SavedPlace> it = this.places.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SavedPlace savedPlace = it.next();
            if (savedPlace.getPlaceId() == place.getPlaceId()) {
                // Only the first match is removed; if no id matches, the list stays the same but
                // is still written.
                indexes.add(Integer.valueOf(this.places.indexOf(savedPlace)));
                break;
            }
        }
        Iterator indexIterator = indexes.iterator();
        while (indexIterator.hasNext()) {
            this.places.remove(((Integer) indexIterator.next()).intValue());
        }
        persist();
    }
}
