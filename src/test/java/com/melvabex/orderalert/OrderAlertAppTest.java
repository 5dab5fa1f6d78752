package com.melvabex.orderalert;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melvabex.orderalert.activities.LoginActivity;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.services.OrderAlertMessagingService;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the app's language, the launcher's country choice and the push token it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderAlertAppTest {

    @Test
    public void startsOnTheCountryChoiceInDutchOrElseEnglish() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_select_country_box).getVisibility());

        Locale device = Locale.getDefault();
        try {
            assertEquals("Europa", languageOfDevice(new Locale("nl")).getString(R.string.login_cluster_eu));
            assertEquals("Europe", languageOfDevice(Locale.FRENCH).getString(R.string.login_cluster_eu));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void pushTokenIsKept() {
        Robolectric.setupService(OrderAlertMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", AOrderAlertApplication.getFcmToken());
    }

    private static OrderAlertApp languageOfDevice(Locale locale) {
        Locale.setDefault(locale);
        OrderAlertApp app = new OrderAlertApp();
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        return app;
    }
}
