// Stand-in for Appsee session analytics: logs what it is given with android.util.Log.
package com.appsee;

import android.util.Log;

import java.util.Map;

public class Appsee {
    private static final String TAG = "Appsee";

    /**
     * Only logs the call; the real Appsee.start begins recording a session with the given key,
     * which this stub ignores.
     */
    public static void start(String apiKey) {
        Log.i(TAG, "start");
    }

    public static void setOptOutStatus(boolean optOut) {
        Log.i(TAG, "setOptOutStatus " + optOut);
    }

    public static void addScreenAction(String action) {
        Log.i(TAG, "addScreenAction " + action);
    }

    public static void addEvent(String name, Map<String, Object> properties) {
        Log.i(TAG, "addEvent " + name + " " + properties);
    }
}
