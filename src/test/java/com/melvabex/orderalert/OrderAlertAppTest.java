/*
 * Robolectric tests of app-level behaviour. They check that the login screen opens on the country
 * box and that strings follow the device language. They check that a new push token reaches the
 * application's getter. They also check that a saved store, together with the sentry call's
 * arguments, fills the error-report user and tags.
 */
package com.melvabex.orderalert;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melvabex.orderalert.activities.LoginActivity;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.services.OrderAlertMessagingService;

import io.sentry.Sentry;
import io.sentry.context.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the app's language, the launcher's country choice, the push token it keeps and the
 * store context of its error reports.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderAlertAppTest {

    @Test
    public void startsOnTheCountryChoiceInDutchOrElseEnglish() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_select_country_box).getVisibility());

        // The device locale is saved here and restored in finally, because languageOfDevice
        // changes the process-wide default and later tests would otherwise run in another
        // language.
        Locale device = Locale.getDefault();
        try {
            assertEquals("Europa", languageOfDevice(new Locale("nl")).getString(R.string.login_cluster_eu));
            // French is expected to fall back to the English text.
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

    @Test
    public void errorReportsCarryTheStoreContext() {
        ShopInfo shopInfo = new ShopInfo();
        shopInfo.email = "owner@demolen.example";
        shopInfo.platformId = 300100;
        // The store is saved first because the report's email is expected to come from the stored
        // shop info. The cluster and platform id come from the call's arguments.
        StoreManager.get().addStore(RuntimeEnvironment.getApplication(), new Token(), new Token(), shopInfo, 1);

        OrderAlertApp.setInfoToSentry(RuntimeEnvironment.getApplication(), "300100", "eu1");

        Context context = Sentry.getContext();
        assertEquals("owner@demolen.example", context.getUser().getEmail());
        assertEquals("eu1", context.getUser().getData().get("selectedCluster"));
        assertEquals("300100", context.getTags().get("platform_id"));
    }

    private static OrderAlertApp languageOfDevice(Locale locale) {
        Locale.setDefault(locale);
        OrderAlertApp app = new OrderAlertApp();
        // A fresh app is attached only after the default locale is set, so its resources are
        // expected to use that locale.
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        return app;
    }
}
