// Stand-in for Crashlytics crash reporting: logs what it is given with android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /**
     * Only logs; the real Crashlytics records the exception as a non-fatal report for upload.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static class Builder {
        /**
         * Ignores the core it is given, unlike the real builder, which applies the core's
         * settings, such as disabling reporting.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
