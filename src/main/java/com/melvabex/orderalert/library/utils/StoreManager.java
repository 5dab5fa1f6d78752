/*
 * Keeps at most one store as JSON, written with the app's shared Gson under a single preference
 * key. Adding a store replaces the previous one, reading parses it back, and removing deletes the
 * key. get() creates one instance on first use and hands out that instance afterwards.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.Store;

/**
 * Keeps the signed-in store in the app preferences, so a restart finds it again.
 */
public class StoreManager {

    private static final String PK_CURRENT_STORE = "current_store";

    private static StoreManager sInstance;

    public static StoreManager get() {
        if (sInstance == null)
            sInstance = new StoreManager();
        return sInstance;
    }

    /**
     * Saves the store and makes it the current one; active is 1 for a store that may sign in.
     */
    public void addStore(Context context, Token secretToken, Token accessToken, ShopInfo shopInfo, int active) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a getCurrentStore call straight afterwards already sees the new store.
        PreferenceManager.getAppDefaultPreferences(context).edit()
                .putString(PK_CURRENT_STORE, AOrderAlertApplication.getGson()
                        .toJson(new Store(secretToken, accessToken, shopInfo, active)))
                .apply();
    }

    @Nullable
    public Store getCurrentStore(Context context) {
        String json = PreferenceManager.getAppDefaultPreferences(context).getString(PK_CURRENT_STORE, null);
        return json == null ? null : AOrderAlertApplication.getGson().fromJson(json, Store.class);
    }

    public boolean isStoreActive(Context context) {
        Store store = getCurrentStore(context);
        // A store that was never saved or has been removed counts as inactive rather than as an
        // error.
        return store != null && store.isActive();
    }

    public void removeCurrentStore(Context context) {
        PreferenceManager.getAppDefaultPreferences(context).edit().remove(PK_CURRENT_STORE).apply();
    }
}
