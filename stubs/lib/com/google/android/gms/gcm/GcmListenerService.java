// Stand-in for the GCM receiving service (play-services-gcm is not served here). A started Service:
// each intent sent to it is one message; its extras are the data and the "from" extra the sender.
// Messages are handed to onMessageReceived on a background thread, one at a time.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        executor.execute(() -> {
            try {
                onMessageReceived(from, data);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
