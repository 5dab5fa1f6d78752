/*
 * Shows the app preferences and, when one of the four order-notification switches changes, sends
 * its new value to the server for this device. updateDeviceNotifications carries only the changed
 * setting, and every other argument goes as null.
 */
package com.melvabex.orderalert.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.fragments.ASettingsFragment;

import java.util.ArrayList;

public class SettingsFragment extends ASettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.app_preferences);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key other than the four notification keys is ignored; the anonymous list is rebuilt
        // on each change.
        if (!new ArrayList<String>() {{
            add(getString(R.string.pk_new_orders));
            add(getString(R.string.pk_updated_orders));
            add(getString(R.string.pk_paid_orders));
            add(getString(R.string.pk_shipped_orders));

        }}.contains(key)) return;

        // Reads true when the key is absent, so value is either "true" or "false".
        String value = String.valueOf(sharedPreferences.getBoolean(key, true));
        String newOrders = null;
        String updatedOrders = null;
        String paidOrders = null;
        String shippedOrders = null;
        // The cases match literal key names, so the pk_ string resources must hold exactly these
        // values, or all four settings stay null in the call.
        switch (key) {
            case "new_orders":
                newOrders = value;
                break;
            case "updated_orders":
                updatedOrders = value;
                break;
            case "paid_orders":
                paidOrders = value;
                break;
            case "shipped_orders":
                shippedOrders = value;
                break;
        }

        // The key is passed along with the call to the base class.
        enqueueUpdateDeviceCall(ApiClient.getApiInterface().updateDeviceNotifications(
                getFcmToken(),
                newOrders,
                updatedOrders,
                paidOrders,
                shippedOrders,
                null
        ), key);
    }
}
