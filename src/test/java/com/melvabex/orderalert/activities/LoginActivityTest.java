/*
 * Drives LoginActivity under Robolectric against the local test server that ApiTestServer.start()
 * brings up before each test. The tests cover the install-page flow, a refused connect, reuse of a
 * saved store, the long-press sign-in dialog and the store-ID checks. Most tests reach the
 * store-ID box through toStoreIdBox, which builds the activity into mActivity when it is still
 * null. Successful paths end in waitForMainActivity, which polls until the activity has started
 * MainActivity and is finishing. redirectUrl fetches the install page and resolves its link, so
 * the tests can give the WebViewClient the URL the page itself would navigate to.
 */
package com.melvabex.orderalert.activities;

import static com.melvabex.orderalert.ApiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.melvabex.orderalert.ApiTestServer;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.StoreManager;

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
public class LoginActivityTest {

    /**
     * Set either by toStoreIdBox or directly by a test, and read by every helper, so it must be
     * non-null before waitForMainActivity or confirmAndExpectAlert runs.
     */
    private LoginActivity mActivity;

    @Before
    public void setUp() {
        // The activity sends requests as soon as it is built or clicked, so the server has to be
        // running before any test body starts.
        ApiTestServer.start();
    }

    @Test
    public void addsStoreThroughInstallPage() throws Exception {
        WebView webView = openInstallPage("300100");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The install page's first href, resolved against the URL the WebView last loaded, gives
        // the address the page would send the browser to.
        String redirect = redirectUrl(shadowOf(webView).getLastLoadedUrl());
        // Returning false means the client lets the WebView load this URL itself. The activity
        // then reacts in onPageStarted, which is called by hand on the next line.
        assertFalse(client.shouldOverrideUrlLoading(webView, redirect));
        client.onPageStarted(webView, redirect, null);

        waitForMainActivity();
        assertEquals("De Molen", StoreManager.get().getCurrentStore(mActivity).getShopInfo().eshopName);
    }

    @Test
    public void refusedConnectShowsErrorPage() throws Exception {
        WebView webView = openInstallPage("300100");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Swapping the token query value for "forged" makes the connect request fail. The activity
        // should then show its error page and save no store, as the asserts check.
        String redirect = redirectUrl(shadowOf(webView).getLastLoadedUrl()).replaceAll("token=\\w+", "token=forged");
        // The return value is ignored here, because only the onPageStarted path matters for the
        // error case.
        client.shouldOverrideUrlLoading(webView, redirect);
        client.onPageStarted(webView, redirect, null);

        waitFor(() -> mActivity.findViewById(R.id.login_error_box).getVisibility() == View.VISIBLE);
        assertEquals(mActivity.getString(R.string.error_connection_failed_title),
                ((TextView) mActivity.findViewById(R.id.error_title)).getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.bug_qr_code_box).getVisibility());
        assertNull(StoreManager.get().getCurrentStore(mActivity));
    }

    @Test
    public void signsInAgainWithSavedStore() throws Exception {
        ApiInterface api = ApiClient.getApiInterface();
        // Takes a valid token straight from the install page's link, without the UI, by reading
        // the token query parameter of the resolved URL.
        String token = Uri.parse(redirectUrl("https://api.webshopapp.com/en/apps/install"
                + "?api_key=YOUR_EU_APP_KEY&shop_id=300100")).getQueryParameter("token");
        // connect exchanges the install token for the secret token. It is given the cluster and
        // shop ID, and every other argument is null.
        Token secret = api.connect("lightspeed", token, null, "eu1", "300100", null, null, null, null,
                null, null, null, null, null, null).execute().body().data;
        // The store is saved with an access token of "stale". The last assertion then proves the
        // relaunch fetched a new access token from the secret instead of keeping the old one.
        Token stale = new Token();
        stale.accessToken = "stale";
        StoreManager.get().addStore(RuntimeEnvironment.getApplication(),
                secret, stale, new ShopInfo(), 1);

        // A saved store is already present, so building the activity alone should lead to
        // MainActivity with no user input.
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForMainActivity();
        Store store = StoreManager.get().getCurrentStore(mActivity);
        assertEquals("De Molen", store.getShopInfo().eshopName);
        assertNotEquals("stale", store.getAccessToken().accessToken);
    }

    @Test
    public void logsInAs() throws Exception {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A long press on the title box opens the sign-in-as dialog. Idling the main looper lets
        // the dialog show before ShadowDialog fetches it.
        mActivity.findViewById(R.id.login_title_box).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_as_email)).setText("owner@maplegoods.example");
        // An email without a token only raises a toast. The same dialog must still accept the
        // second click below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Empty password or token!", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.login_as_token)).setText("admin");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMainActivity();
        assertEquals("Maple Goods", StoreManager.get().getCurrentStore(mActivity).getShopInfo().eshopName);
    }

    @Test
    public void checksStoreIdBeforeInstallPage() throws Exception {
        // Passing "" still ticks consent and fills the field, but with an empty ID. Confirming
        // should then start no progress and open no dialog.
        toStoreIdBox(R.id.login_btn_cluster_eu, "");
        mActivity.findViewById(R.id.login_confirm_shop_id).performClick();
        assertEquals(View.GONE, mActivity.findViewById(R.id.login_confirm_progress).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // Unknown shop ID on the EU cluster: the server's answer should produce the shop-not-found
        // alert.
        confirmAndExpectAlert("4711", R.string.shop_not_found_title);
        // Two back presses return to the cluster choice so the US cluster can be picked. Passing
        // null to toStoreIdBox skips the consent click and the text entry, and
        // confirmAndExpectAlert fills the field itself.
        mActivity.onBackPressed();
        mActivity.onBackPressed();
        toStoreIdBox(R.id.login_btn_cluster_us, null);
        // A shop ID that exists on EU is tried on the US cluster, where the app-not-found alert is
        // expected instead.
        confirmAndExpectAlert("300100", R.string.app_not_found_title);
    }

    /**
     * Leaves mActivity showing the EU install page for storeId. It waits until the WebView has
     * loaded a URL, then calls onPageFinished by hand, which is what makes the activity show the
     * WebView.
     */
    private WebView openInstallPage(String storeId) throws Exception {
        toStoreIdBox(R.id.login_btn_cluster_eu, storeId);
        mActivity.findViewById(R.id.login_confirm_shop_id).performClick();
        WebView webView = mActivity.findViewById(R.id.ls_webview);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        return webView;
    }

    /**
     * Builds mActivity if needed, picks the cluster and moves past the consent step. With a
     * non-null storeId it checks that Continue is disabled until consent is ticked, then types the
     * ID. With null it clicks Continue as the screen stands.
     */
    private void toStoreIdBox(int clusterButton, String storeId) {
        if (mActivity == null)
            mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mActivity.findViewById(clusterButton).performClick();
        View next = mActivity.findViewById(R.id.login_gdpr_continue);
        if (storeId != null) {
            assertFalse(next.isEnabled());
            mActivity.findViewById(R.id.login_gdpr_consent).performClick();
            assertTrue(next.isEnabled());
            ((EditText) mActivity.findViewById(R.id.login_fill_in_store)).setText(storeId);
        }
        next.performClick();
        mActivity.findViewById(R.id.login_fill_in_store).requestFocus();
    }

    /**
     * Types storeId, confirms, and polls until a showing dialog carries the expected title. It
     * then dismisses the dialog with OK and checks the confirm box is back, so another ID can be
     * tried.
     */
    private void confirmAndExpectAlert(String storeId, int title) throws Exception {
        ((EditText) mActivity.findViewById(R.id.login_fill_in_store)).setText(storeId);
        mActivity.findViewById(R.id.login_confirm_shop_id).performClick();
        String expected = mActivity.getString(title);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && expected.equals(((TextView) dialog.findViewById(R.id.dialog_title_title)).getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.login_confirm_box).getVisibility());
    }

    /** The install page's link, as the WebView would follow it. */
    private static String redirectUrl(String installUrl) throws Exception {
        try (InputStream in = new URL(installUrl).openStream()) {
            // The page is read whole as UTF-8 and the first href is taken. Resolving it against
            // installUrl turns a relative link into an absolute one, and the assertion fails the
            // test when the page has no link.
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(link.find());
            return new URL(new URL(installUrl), link.group(1)).toString();
        }
    }

    /**
     * Polls with peekNextStartedActivity, which does not consume the intent, then consumes it with
     * getNextStartedActivity. A later call would see only a following intent.
     */
    private void waitForMainActivity() throws Exception {
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }
}
