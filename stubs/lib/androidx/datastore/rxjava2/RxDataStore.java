// Stand-in for androidx.datastore:datastore-rxjava2 (not served here). Keeps the real
// datastore-preferences-core Preferences of one store in memory and writes its string values to a
// file under the app's files dir, so they are read back on the next start.
package androidx.datastore.rxjava2;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesFactory;
import androidx.datastore.preferences.core.PreferencesKeys;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.processors.BehaviorProcessor;

public final class RxDataStore<T> {
    private final File file;
    private final BehaviorProcessor<Preferences> data;

    public RxDataStore(File file) {
        this.file = file;
        this.data = BehaviorProcessor.createDefault(read(file));
    }

    @SuppressWarnings("unchecked")
    public Flowable<T> data() {
        return (Flowable<T>) data.onBackpressureLatest();
    }

    @SuppressWarnings("unchecked")
    public synchronized Single<T> updateDataAsync(Function<T, Single<T>> transform) {
        try {
            Preferences updated = (Preferences) transform.apply((T) data.getValue()).blockingGet();
            write(updated);
            data.onNext(updated);
            return Single.just((T) updated);
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    private static Preferences read(File file) {
        MutablePreferences preferences = PreferencesFactory.createMutable();
        if (file.exists()) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    preferences.set(PreferencesKeys.stringKey(key), json.getString(key));
                }
            } catch (IOException | JSONException e) {
                // An unreadable store starts empty, as a new one does.
            }
        }
        return preferences;
    }

    private void write(Preferences preferences) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<Preferences.Key<?>, Object> entry : preferences.asMap().entrySet()) {
            json.put(entry.getKey().getName(), String.valueOf(entry.getValue()));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
