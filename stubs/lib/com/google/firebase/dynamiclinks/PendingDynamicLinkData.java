// Stand-in for Firebase Dynamic Links' link data (firebase-dynamic-links is not served here, and
// resolving short links needs Google's servers).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
