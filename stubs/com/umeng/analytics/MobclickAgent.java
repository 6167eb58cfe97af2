/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which is not served.
 * Events are not sent anywhere: each one is logged and kept in a list so a run can show them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        sEvents.add(eventId);
        Log.i(TAG, "onEvent: " + eventId);
    }

    /**
     * Events recorded so far, oldest first (a copy).
     */
    public static List<String> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
