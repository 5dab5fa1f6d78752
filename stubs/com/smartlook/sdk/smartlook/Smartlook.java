/*
 * Stand-in for the Smartlook session-recording SDK, which no registry here serves: a plain
 * stand-in that only logs, since no recording service can be reached.
 */
package com.smartlook.sdk.smartlook;

import android.util.Log;

public class Smartlook {

    public static void setupAndStartRecording(String apiKey) {
        Log.i("Smartlook", "Session recording stand-in: not recording");
    }
}
