/*
 * Round-trip test of the PlaceRepository singleton. Two places are saved and reloaded through
 * placesStream; then one is removed, and a second reload must show only the other.
 */
package app.places;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaceRepositoryTest {

    @Test
    public void placesAreSavedReloadedAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        PlaceRepository repository = PlaceRepository.getInstance(context);
        // savePlace returns the stored place, and its id is compared below.
        SavedPlace home = repository.savePlace(new SavedPlace("Nhà", "1 Lê Lợi", "0901", 10.77, 106.70));
        SavedPlace work = repository.savePlace(new SavedPlace("Công ty", "2 Hàm Nghi", "0901", 10.76, 106.70));

        repository.loadPlaces(context);
        // blockingFirst takes the list that loadPlaces published; the test expects insertion
        // order, so the first saved address comes first.
        ArrayList<SavedPlace> stored = repository.placesStream.blockingFirst();
        assertEquals(2, stored.size());
        assertEquals("1 Lê Lợi", stored.get(0).getAddress());
        // Ids are expected to be consecutive: the second save gets the first id plus one.
        assertEquals(work.getPlaceId(), home.getPlaceId() + 1);

        // The test reloads after removing, and only then reads the stream again.
        repository.removePlace(home);
        repository.loadPlaces(context);
        stored = repository.placesStream.blockingFirst();
        assertEquals(1, stored.size());
        assertEquals("2 Hàm Nghi", stored.get(0).getAddress());
    }
}
