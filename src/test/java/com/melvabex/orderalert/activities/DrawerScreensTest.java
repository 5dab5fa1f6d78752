/*
 * Robolectric tests of the screens reached from the main activity's drawer, run against the local
 * test API server. Before each test, a store is connected as the login does, under a known push
 * token. The tests then check both the app's state (preferences, started intents, toasts) and what
 * the server recorded for that device. waitFor is used to wait for the network calls.
 */
package com.melvabex.orderalert.activities;

import static com.melvabex.orderalert.ApiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvabex.orderalert.ApiTestServer;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.fragments.SettingsFragment;
import com.melvabex.orderalert.library.activities.ALoginActivity;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.stubs.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * The push token acts as the device key on the server, and getDevice(FCM) returns what the app
     * sent for it.
     */
    private static final String FCM = "fcm-drawer";

    private Context mContext;
    private SharedPreferences mPreferences;

    /** Connects shop 300100 with this device's push token, as the login does. */
    @Before
    public void setUp() throws Exception {
        String url = ApiTestServer.start();
        mContext = RuntimeEnvironment.getApplication();
        mPreferences = PreferenceManager.getAppDefaultPreferences(mContext);
        // commit writes synchronously, so the token is stored before the connect call and the
        // screens read it.
        mPreferences.edit().putString(mContext.getString(R.string.pk_fcm_token), FCM).commit();
        String page;
        // The install page, fetched directly from the server URL, contains a link that carries the
        // install token.
        try (InputStream in = new URL(url + "en/apps/install?shop_id=300100&api_key=YOUR_EU_APP_KEY").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first match wins. For example, token=abc123 gives abc123.
        Matcher install = Pattern.compile("token=(\\w+)").matcher(page);
        assertTrue(install.find());
        ApiInterface api = ApiClient.getApiInterface();
        // Connecting trades the install token for a secret token, and the secret token then gets
        // an access token. The shop info fetched with that access token becomes the current,
        // active store.
        Token secret = api.connect("lightspeed", install.group(1), null, "eu1", "300100", null, null,
                FCM, null, null, null, null, null, null, null).execute().body().data;
        Token access = api.getAccessToken("lightspeed", secret.secretToken).execute().body().data;
        StoreManager.get().addStore(mContext, secret, access,
                api.getShopInfo("lightspeed", access.accessToken, false).execute().body().data, 1);
    }

    @Test
    public void drawerShowsVersionAndEachRowOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Version 1.5.13", ((TextView) activity.findViewById(R.id.nav_footer_app_version)
                .findViewById(R.id.li_nav_text)).getText().toString());

        // Each click must start exactly one activity. If a click starts none, click returns null
        // and the check fails with a null pointer.
        assertEquals(SettingsActivity.class.getName(), click(activity, R.id.nav_settings).getComponent().getClassName());
        assertEquals(DndActivity.class.getName(), click(activity, R.id.nav_dnd).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(activity, R.id.nav_about).getComponent().getClassName());
        Intent addStore = click(activity, R.id.nav_add_store);
        assertEquals(LoginActivity.class.getName(), addStore.getComponent().getClassName());
        // The add-store row opens the login screen with the add_shop extra set to true.
        assertTrue(addStore.getBooleanExtra("add_shop", false));
    }

    @Test
    public void settingsSwitchSendsItsFlagToTheServer() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = ((SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).getListView();
        // The settings list binds its rows on the main looper, so it is idled first to make the
        // view holder at position 2 exist.
        shadowOf(Looper.getMainLooper()).idle();
        View paid = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Paid", ((TextView) paid.findViewById(R.id.status_box_text)).getText().toString());

        // The preference changes at once on the main thread, while the server update is a network
        // call that waitFor polls. new_orders must stay unset, so only the changed flag is sent.
        paid.performClick();
        assertFalse(mPreferences.getBoolean("paid_orders", true));
        waitFor(() -> "false".equals(ApiServer.getDevice(FCM).get("paid_orders")));
        assertNull(ApiServer.getDevice(FCM).get("new_orders"));
    }

    @Test
    public void dndWindowIsKeptAndSent() {
        DndActivity activity = Robolectric.buildActivity(DndActivity.class).setup().get();
        // Turning the switch on sends the default 22:00-07:00 window before any time is picked.
        activity.findViewById(R.id.dnd_switch).performClick();
        waitFor(() -> "22:00-07:00".equals(ApiServer.getDevice(FCM).get("dnd")));

        activity.findViewById(R.id.dnd_to).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the end time changes, so the start stays 22:00 and the window sent becomes
        // 22:00-06:30.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "22:00-06:30".equals(ApiServer.getDevice(FCM).get("dnd")));

        // A new activity instance reads the saved values, which shows they were kept and not only
        // displayed.
        DndActivity reopened = Robolectric.buildActivity(DndActivity.class).setup().get();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.dnd_switch)).isChecked());
        assertEquals("06:30", ((TextView) reopened.findViewById(R.id.dnd_to)).getText().toString());
    }

    @Test
    public void aboutShowsVersionOpensHelpCentreAndRate() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.5.13", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());

        Intent browser = click(activity, R.id.about_help_center);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getHelpCenterUrl(), browser.getDataString());

        activity.findViewById(R.id.about_rate).performClick();
        // Rating is expected to show the unavailable toast rather than start an activity.
        assertEquals(activity.getString(R.string.about_store_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutEndsAtLoginWithStoreAndDeviceGone() {
        // A device preference is seeded so the test can check that logout empties that file.
        mContext.getSharedPreferences(ALoginActivity.DEVICE_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString("app_version", "1.5.13").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user logs out from the loaded stream.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.stream_list)).getAdapter().getItemCount() > 0);
        // The test waits for isFinishing before checking, because finishing and the server cleanup
        // are not immediate.
        activity.findViewById(R.id.nav_logout).performClick();
        waitFor(activity::isFinishing);

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK leaves the login screen as the only activity, so Back cannot return to the
        // stream.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(StoreManager.get().getCurrentStore(mContext));
        assertTrue(mContext.getSharedPreferences(ALoginActivity.DEVICE_PREFERENCES, Context.MODE_PRIVATE).getAll().isEmpty());
        // The server must no longer hold a device record for this token.
        assertNull(ApiServer.getDevice(FCM));
    }

    /**
     * Clicks the view and returns the intent the click started, or null when it started none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
