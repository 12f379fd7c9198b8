package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry Analytics (not rebuilt): each event is written to the log under the tag "FlurryAgent".
 */
public class FlurryAgent {
    public static final String TAG = "FlurryAgent";

    /**
     * Ignored here, unlike Flurry, which switches its logging.
     */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, eventName + " " + parameters);
    }
}
