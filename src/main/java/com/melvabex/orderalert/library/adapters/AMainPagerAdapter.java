package com.melvabex.orderalert.library.adapters;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.model.utils.Filter;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;

/**
 * Pager of the stream screen. Keeps the chosen day (the filter the stream loads and the day last
 * loaded) and the order to open after the first load.
 */
public abstract class AMainPagerAdapter extends FragmentPagerAdapter {

    private static final String PK_LAST_STORE = "last_stream_store";

    protected Context mContext;
    protected Filter mFilter;

    private String mDate;
    private String mOrderId;

    public AMainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Sets the day the stream loads; filter is the day's name shown in the info bar.
     */
    public abstract void setArgs(String filter, String date, boolean createdDateChecked);

    public void saveDates(String filter, String date) {
        mFilter = new Filter(filter, date);
    }

    public Filter getFilter() {
        return mFilter;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    /**
     * True when the current store is not the one the stream showed last time.
     */
    protected boolean isStoreChanged() {
        Store store = StoreManager.get().getCurrentStore(mContext);
        String id = store == null ? null : String.valueOf(store.getShopInfo().id);
        SharedPreferences preferences = PreferenceManager.getAppDefaultPreferences(mContext);
        boolean changed = !String.valueOf(id).equals(preferences.getString(PK_LAST_STORE, null));
        preferences.edit().putString(PK_LAST_STORE, id).apply();
        return changed;
    }
}
