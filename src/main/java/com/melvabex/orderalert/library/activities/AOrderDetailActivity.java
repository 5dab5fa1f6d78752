/*
 * Forwards order events, broadcast under AMainActivity's action, to in-app notifications while the
 * detail screen is resumed. It uses a receiver that subclasses create on demand. It also opens the
 * dialer or a mail app for the customer, and closes on up. Subclasses fill the screen through
 * bindOrderToView.
 */
package com.melvabex.orderalert.library.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.utils.notifications.InAppNotification;

/**
 * Base of the order detail screen: shows order events as in-app notifications while the screen is
 * shown, and opens the dialer or a mail app for the customer.
 */
public abstract class AOrderDetailActivity extends AppCompatActivity {

    /**
     * Null until createNotificationReceiver runs; while null, nothing is registered.
     */
    private BroadcastReceiver mNotificationReceiver;

    protected abstract void bindOrderToView(BaseOrder order);

    /**
     * Creates the order event receiver; it is registered from onResume until onPause.
     */
    protected void createNotificationReceiver() {
        // Call this before onResume, for example from onCreate, so the next onResume registers it.
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only shows the notification; unlike the stream screen, it does not reload
                // anything.
                new InAppNotification(AOrderDetailActivity.this, AOrderDetailActivity.this,
                        intent.getStringExtra(AMainActivity.EXTRA_TYPE))
                        .show(intent.getStringExtra(AMainActivity.EXTRA_TITLE),
                                intent.getStringExtra(AMainActivity.EXTRA_MESSAGE));
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses that never create the receiver skip registration and get no in-app
        // notifications.
        if (mNotificationReceiver != null) {
            // Listens for the same action the stream screen uses.
            LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                    new IntentFilter(AMainActivity.ACTION_ORDER_EVENT));
        }
    }

    @Override
    protected void onPause() {
        if (mNotificationReceiver != null) {
            // Unregistered before the superclass pauses, matching the register in onResume.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        }
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen, returning to the stream underneath.
        finish();
        return true;
    }

    protected void callPhoneNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user places the call,
        // so no call permission is involved.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    protected void sendEmail(String email) {
        // SENDTO with a "mailto:" URI limits the choice to email apps and prefills the recipient.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }
}
