/*
 * Fetches, in the background, the products of the order id given at construction, using the
 * current store's access token. The shared execute helper turns the call into a response.
 */
package com.melvabex.orderalert.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.model.Products;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.utils.StoreManager;

/**
 * Loads the products of one order of the current store. A failed call gives a response with
 * success false.
 */
public class ProductsLoader extends AsyncTaskLoader<Response<Products>> {

    private final String mOrderId;

    public ProductsLoader(Context context, String orderId) {
        super(context);
        mOrderId = orderId;
    }

    @Override
    protected void onStartLoading() {
        // Each start sends a fresh request instead of reusing an earlier result.
        forceLoad();
    }

    @Override
    public Response<Products> loadInBackground() {
        // This throws when no store is saved, because getCurrentStore then returns null.
        String accessToken = StoreManager.get().getCurrentStore(getContext()).getAccessToken().accessToken;
        return AApiClient.execute(ApiClient.getApiInterface().getProducts("lightspeed", accessToken, mOrderId));
    }
}
