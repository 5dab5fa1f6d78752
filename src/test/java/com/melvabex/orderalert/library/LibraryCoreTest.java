/*
 * Tests library pieces below the screens under Robolectric, using ApiTestServer. They cover the
 * shared Gson reading an order with an unreadable date, the store kept by StoreManager, and
 * AApiClient's error-body and outdated-client handling. AApiClient keeps the outdated-client state
 * in a static flag, which is reset by reflection around every test so one test's state cannot
 * carry into the next.
 */
package com.melvabex.orderalert.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.melvabex.orderalert.ApiTestServer;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.activities.MainActivity;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Order;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * The library core the screens rest on: Gson's date fail-safety, the kept store and the API
 * client's error-body and outdated-client paths against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCoreTest {

    @Before
    @After
    public void resetServerAndVersionFlag() throws Exception {
        ApiTestServer.start();
        Field flag = AApiClient.class.getDeclaredField("sApiClientVersionError");
        flag.setAccessible(true);
        flag.set(null, false);
    }

    @Test
    public void unreadableDateIsNullAndTheRestIsRead() {
        // The JSON uses unquoted names and single quotes, so it is only read because the shared
        // Gson parses leniently.
        Response<BaseOrders> response = AOrderAlertApplication.getGson().fromJson(
                "{success:true,data:{orders:[{order:{number:'ORD1',created:'yesterday',"
                        + "updated:'2024-05-01T09:15:00+0200',price:{price:12.5}},status:{status:'new'}}]}}",
                new TypeToken<Response<BaseOrders>>() {}.getType());

        Order order = response.data.orders.get(0).order;
        // An unparsable "created" value becomes null without failing the parse, while the
        // well-formed "updated" and every other field are still read.
        assertNull(order.created);
        assertNotNull(order.updated);
        assertEquals("ORD1", order.number);
        assertEquals(12.5f, order.price.price, 0f);
        assertEquals("new", response.data.orders.get(0).status.status);
    }

    @Test
    public void storeIsReadBackFromThePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        Token secret = new Token();
        secret.secretToken = "secret";
        Token access = new Token();
        access.accessToken = "access";
        ShopInfo shopInfo = new ShopInfo();
        shopInfo.eshopName = "De Molen";
        // The saved store becomes the current store, which the following reads check.
        StoreManager.get().addStore(context, secret, access, shopInfo, 1);

        Store store = StoreManager.get().getCurrentStore(context);
        assertEquals("secret", store.getSecretToken().secretToken);
        assertEquals("De Molen", store.getShopInfo().eshopName);
        assertTrue(StoreManager.get().isStoreActive(context));

        // After the current store is removed there is no current store, and the active check
        // reports false.
        StoreManager.get().removeCurrentStore(context);
        assertNull(StoreManager.get().getCurrentStore(context));
        assertFalse(StoreManager.get().isStoreActive(context));
    }

    @Test
    public void wrongAccessTokenGivesTheErrorBody() throws Exception {
        retrofit2.Response<Response<ShopInfo>> response =
                ApiClient.getApiInterface().getShopInfo("lightspeed", "wrong", false).execute();

        // A wrong access token gets HTTP 401 from the server.
        assertEquals(401, response.code());
        // getErrorBody parses the error body into the usual Response shape. Its failure flag and
        // non-empty messages show the body was read, and a 401 does not set the outdated-client
        // flag.
        Response<ShopInfo> error = AApiClient.getErrorBody(response);
        assertFalse(error.success);
        assertFalse(error.messages.isEmpty());
        assertFalse(AApiClient.isApiClientVersionError());
    }

    @Test
    public void outdatedClientGetsTheUpdateDialog() throws Exception {
        // A minimum client version on the server makes the sign-in request raise the
        // outdated-client flag, as the next assertion checks.
        ApiServer.setMinClientVersion("1.5.14");
        ApiTestServer.signIn("owner@demolen.example");
        assertTrue(AApiClient.isApiClientVersionError());

        // With the flag raised, MainActivity shows the update dialog. Clicking its update button
        // must dismiss it.
        Robolectric.buildActivity(MainActivity.class).setup();
        ApiTestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View update = dialog.findViewById(R.id.btn_dialog_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        assertFalse(dialog.isShowing());
    }
}
