/*
 * Listens for changes to the screen's preferences only between onResume and onPause, and lets
 * subclasses send a change to the server. A subclass implements onSharedPreferenceChanged, builds
 * the device-notifications call and passes it with the changed key to enqueueUpdateDeviceCall,
 * which only logs the outcome.
 */
package com.melvabex.orderalert.library.fragments;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.model.Response;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Settings screen that hears its own preference changes while shown and sends them to the server.
 */
public abstract class ASettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "OA ASettingsFragment";

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, the mirror of registering after super.onResume, so
        // changes made while the screen is hidden are not sent.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Nullable
    protected String getFcmToken() {
        return AOrderAlertApplication.getFcmToken();
    }

    /**
     * The key only labels the log lines; a failed call is not retried and the local preference
     * keeps its new value.
     */
    protected void enqueueUpdateDeviceCall(Call<Response<Object>> call, String key) {
        call.enqueue(new Callback<Response<Object>>() {
            @Override
            public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
                Log.i(TAG, "Device update of " + key + " answered " + response.code());
            }

            @Override
            public void onFailure(Call<Response<Object>> call, Throwable t) {
                Log.e(TAG, "Device update of " + key + " failed", t);
            }
        });
    }
}
