package com.melvabex.orderalert;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric's Application for the tests ("Test" + the manifest's class name). On a device
 * FirebaseInitProvider initialises Firebase from the app's resources before onCreate; Robolectric
 * creates no manifest providers, so this does that part.
 */
public class TestOrderAlertApp extends OrderAlertApp {

    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
