// Stand-in for Firebase Dynamic Links (firebase-dynamic-links is not served here, and resolving short
// links needs Google's servers). The link is read from the start intent's data: a long dynamic link's
// "link" parameter when it has one, otherwise the data Uri itself; no data gives a null result.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri link = data;
        if (data.isHierarchical()) {
            String deepLink = data.getQueryParameter("link");
            if (!TextUtils.isEmpty(deepLink)) {
                link = Uri.parse(deepLink);
            }
        }
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }
}
