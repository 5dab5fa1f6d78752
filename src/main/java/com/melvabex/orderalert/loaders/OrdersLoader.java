/*
 * Runs one order-list request on a loader background thread. The range, force and returns flags
 * fixed at construction go to the API call together with the current store's access token. The
 * shared execute helper wraps the call's outcome in a response.
 */
package com.melvabex.orderalert.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.utils.StoreManager;

/**
 * Loads the current store's orders updated within the given range. A failed call gives a
 * response with success false.
 */
public class OrdersLoader extends AsyncTaskLoader<Response<BaseOrders>> {

    private final String mUpdatedAtMin, mUpdatedAtMax;
    private final boolean mForceDownload, mReturnsDownload;

    public OrdersLoader(Context context, String updatedAtMin, String updatedAtMax, boolean forceDownload, boolean returnsDownload) {
        super(context);
        mUpdatedAtMin = updatedAtMin;
        mUpdatedAtMax = updatedAtMax;
        mForceDownload = forceDownload;
        mReturnsDownload = returnsDownload;
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new request, because the loader keeps no earlier result to hand
        // back.
        forceLoad();
    }

    @Override
    public Response<BaseOrders> loadInBackground() {
        // This needs a saved current store. Without one, getCurrentStore returns null and this
        // line throws.
        String accessToken = StoreManager.get().getCurrentStore(getContext()).getAccessToken().accessToken;
        return AApiClient.execute(ApiClient.getApiInterface()
                .getOrders("lightspeed", accessToken, mUpdatedAtMin, mUpdatedAtMax, mForceDownload, mReturnsDownload));
    }
}
