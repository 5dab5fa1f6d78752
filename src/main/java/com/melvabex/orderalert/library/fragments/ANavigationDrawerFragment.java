/*
 * Builds the drawer's menu rows and sends each click to a hook a subclass supplies, closing the
 * drawer first. setUp hands in the DrawerLayout; until then rows still run their action but cannot
 * close the drawer. Logging out is split: a subclass builds the call and passes it to
 * enqueueLogoutCall, and on any answer or failure finishLogout clears preferences, drops the
 * current store and restarts the login screen as a fresh task.
 */
package com.melvabex.orderalert.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.activities.ALoginActivity;
import com.melvabex.orderalert.library.adapters.AMainPagerAdapter;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.StoreManager;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The drawer body: rows for settings, do not disturb, about, adding a store and logging out.
 */
public abstract class ANavigationDrawerFragment extends Fragment {

    private static final String TAG = "OA ANavigationDrawer";

    protected View mBody;
    /**
     * Null until setUp; each click checks it then, so onCreateView and setUp may run in either
     * order.
     */
    private DrawerLayout mDrawerLayout;

    protected abstract void showSettings();

    protected abstract void showDoNotDisturb();

    protected abstract void showAbout();

    protected abstract void logOut();

    protected abstract void deleteAllSharedPreferences();

    protected abstract Intent getLoginActivityIntent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBody = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setRow(R.id.nav_settings, this::showSettings);
        setRow(R.id.nav_dnd, this::showDoNotDisturb);
        setRow(R.id.nav_about, this::showAbout);
        // Adding a store reuses the login screen with the add_shop extra, while the current store
        // stays signed in.
        setRow(R.id.nav_add_store, () -> startActivity(getLoginActivityIntent().putExtra("add_shop", true)));
        setRow(R.id.nav_logout, this::logOut);
        return mBody;
    }

    /**
     * Every row runs through this, so closing the drawer happens before the action, whichever
     * screen the action opens.
     */
    private void setRow(int id, Runnable action) {
        mBody.findViewById(id).setOnClickListener(v -> {
            if (mDrawerLayout != null)
                mDrawerLayout.closeDrawer(GravityCompat.START);
            action.run();
        });
    }

    public void setUp(DrawerLayout drawerLayout, ViewPager viewPager, AMainPagerAdapter adapter) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * Whatever the server answers, the device forgets the store and returns to the login screen.
     */
    protected void enqueueLogoutCall(Call<Response<Object>> call, Class<?> loginActivity, boolean addingStore) {
        // Captured now because the callback can arrive after the fragment is detached, when
        // requireActivity would throw.
        final Activity activity = requireActivity();
        call.enqueue(new Callback<Response<Object>>() {
            @Override
            public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
                Log.i(TAG, "Logout answered " + response.code());
                // Both paths end the same way, so a server error or no network still logs the
                // device out locally.
                finishLogout(activity, loginActivity, addingStore);
            }

            @Override
            public void onFailure(Call<Response<Object>> call, Throwable t) {
                Log.e(TAG, "Logout failed", t);
                finishLogout(activity, loginActivity, addingStore);
            }
        });
    }

    private void finishLogout(Activity activity, Class<?> loginActivity, boolean addingStore) {
        // The subclass's preferences are cleared and the store removed before the login screen
        // starts.
        deleteAllSharedPreferences();
        StoreManager.get().removeCurrentStore(activity);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return to
        // screens of the store just logged out.
        activity.startActivity(new Intent(activity, loginActivity)
                .putExtra("add_shop", addingStore)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    @Nullable
    protected String getAccessToken() {
        Store store = StoreManager.get().getCurrentStore(getContext());
        // Gives null when there is no current store or it holds no access token, where
        // AStreamFragment.getAccessToken would throw.
        return store != null && store.getAccessToken() != null ? store.getAccessToken().accessToken : null;
    }

    @Nullable
    protected String getFcmToken() {
        return AOrderAlertApplication.getFcmToken();
    }

    /**
     * Clears the whole device preference file; apply writes it in the background.
     */
    protected void deleteDeviceSharedPreferences() {
        AOrderAlertApplication.getInstance()
                .getSharedPreferences(ALoginActivity.DEVICE_PREFERENCES, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
