/*
 * Fills in the app-specific actions of the navigation drawer. Settings, do-not-disturb and about
 * each start their own activity. Logout sends the access and FCM tokens to the API's logout call
 * and hands LoginActivity to the base class. The drawer footer shows the app version text.
 */
package com.melvabex.orderalert.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.activities.AboutActivity;
import com.melvabex.orderalert.activities.DndActivity;
import com.melvabex.orderalert.activities.LoginActivity;
import com.melvabex.orderalert.activities.SettingsActivity;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.fragments.ANavigationDrawerFragment;

public class NavigationDrawerFragment extends ANavigationDrawerFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This call runs first so that the base class sets up mBody, which this method then edits
        // and returns.
        super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) mBody.findViewById(R.id.nav_footer_app_version)
                .findViewById(R.id.li_nav_text))
                .setText(getString(R.string.app_version, "1.5.13"));
        return mBody;
    }

    @Override
    protected void showSettings() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Override
    protected void showDoNotDisturb() {
        startActivity(new Intent(getActivity(), DndActivity.class));
    }

    @Override
    protected void showAbout() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    @Override
    protected void logOut() {
        // The platform string matches ApiClient's platform tag. LoginActivity and the false flag
        // are passed unchanged to the base class's enqueueLogoutCall.
        enqueueLogoutCall(ApiClient.getApiInterface()
                .logout("lightspeed", getAccessToken(), getFcmToken()), LoginActivity.class, false);
    }

    @Override
    protected void deleteAllSharedPreferences() {
        // Only the device preferences are deleted here.
        deleteDeviceSharedPreferences();
    }

    @Override
    protected Intent getLoginActivityIntent() {
        // Leads to the login screen.
        return new Intent(getActivity(), LoginActivity.class);
    }
}
