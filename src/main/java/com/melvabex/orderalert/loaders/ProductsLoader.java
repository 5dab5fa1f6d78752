package com.melvabex.orderalert.loaders;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.melvabex.orderalert.OrderAlertApp;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.model.Products;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.utils.StoreManager;

import java.io.IOException;

/**
 * Loads the products of one order of the current store. A failed call gives a response with
 * success false.
 */
public class ProductsLoader extends AsyncTaskLoader<Response<Products>> {

    private static final String TAG = "OA ProductsLoader";

    private final String mOrderId;

    public ProductsLoader(Context context, String orderId) {
        super(context);
        mOrderId = orderId;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Response<Products> loadInBackground() {
        // A "log in as" store has no access token; its session cookie identifies the shop.
        Token token = StoreManager.get().getCurrentStore(getContext()).getAccessToken();
        try {
            retrofit2.Response<Response<Products>> response = ApiClient.getApiInterface()
                    .getProducts(OrderAlertApp.PLATFORM, token != null ? token.accessToken : null, mOrderId)
                    .execute();
            if (response.body() != null)
                return response.body();
            Response<Products> error = AApiClient.getErrorBody(response);
            if (error != null)
                return error;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Products of order " + mOrderId + " not loaded: " + e);
        }
        return new Response<>();
    }
}
