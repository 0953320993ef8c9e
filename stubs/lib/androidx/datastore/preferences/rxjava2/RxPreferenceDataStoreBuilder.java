// Stand-in for androidx.datastore:datastore-preferences-rxjava2 (not served here): builds the
// RxDataStore stand-in over a file named after the store in the app's datastore folder.
package androidx.datastore.preferences.rxjava2;

import android.content.Context;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava2.RxDataStore;

import java.io.File;

public final class RxPreferenceDataStoreBuilder {
    private final Context context;
    private final String name;

    public RxPreferenceDataStoreBuilder(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;
    }

    public RxDataStore<Preferences> build() {
        return new RxDataStore<>(new File(new File(context.getFilesDir(), "datastore"), name + ".json"));
    }
}
