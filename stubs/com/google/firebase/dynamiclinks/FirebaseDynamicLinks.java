/*
 * Stand-in for Firebase Dynamic Links (link service; not served by any registry here). A long
 * dynamic link carries its deep link as the `link` query parameter of the intent's data.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /**
     * Reads only the link parameter of the intent's data; unlike Firebase, it does not resolve
     * short links or links pending from install.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data != null && data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.call(() -> link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
