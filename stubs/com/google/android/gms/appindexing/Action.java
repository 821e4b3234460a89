/*
 * Stand-in for Google's app indexing action, which is not served: it only names what the user
 * views.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "ViewAction";

    /**
     * All four arguments are ignored here, while the Play services action keeps them.
     */
    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
