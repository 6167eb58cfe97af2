package com.lorvelix.qdmobile.commonlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a routed screen by its route name. The routed activities answer the implicit intent
 * "postartist://&lt;route&gt;" through the intent filters in the manifest.
 */
public final class ActionDirector {

    public static final String SCHEME = "postartist";

    private ActionDirector() {
    }

    public static void open(Context context, String routeName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SCHEME + "://" + routeName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
