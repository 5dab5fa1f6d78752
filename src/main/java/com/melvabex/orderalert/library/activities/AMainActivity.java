/*
 * Runs the order stream screen around a pager adapter that holds the chosen day and the order to
 * open. The day starts as today in setInitialDate and changes through the toolbar's date picker.
 * Each change is formatted into a "yyyy-MM-dd" key and a display name and handed to the adapter.
 * While the screen is resumed, a local broadcast receiver turns each order event into an in-app
 * notification and asks every stream fragment to download new orders. Subclasses must create the
 * drawer toggle, adapter and info bar views before these methods run.
 */
package com.melvabex.orderalert.library.activities;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.adapters.AMainPagerAdapter;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.fragments.ANavigationDrawerFragment;
import com.melvabex.orderalert.library.fragments.AStreamFragment;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.utils.notifications.InAppNotification;
import com.melvabex.orderalert.library.views.ViewDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Base of the order stream screen: the info bar, the drawer toggle, the day the stream shows and
 * the order events pushed while the screen is shown.
 */
public abstract class AMainActivity extends AppCompatActivity {

    /**
     * Local broadcast action for order events. AOrderDetailActivity also listens for this same
     * action.
     */
    public static final String ACTION_ORDER_EVENT = "com.melvabex.orderalert.ORDER_EVENT";
    /**
     * Extras read from an order event: the notification type, title and message.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Extra of the intent handed to processIntent, naming the order to open.
     */
    public static final String EXTRA_ORDER_ID = "order_id";

    protected Toolbar mToolbar;
    protected TextView mInfoBarText, mTotalCount, mTotalPrice;
    protected ImageView mInfoBarOrder;
    protected ProgressBar mInfoBarProgress;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected AMainPagerAdapter mAdapter;
    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;
    protected ANavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * The day the stream shows. It is null until setInitialDate runs, and the date picker needs it
     * to open.
     */
    private Calendar mDay;
    /**
     * Per instance, so a recreated screen may show the version dialog again.
     */
    private boolean mVersionDialogShown;

    /**
     * Registered only between onResume and onPause, so events that arrive while the screen is in
     * the background do not reach it.
     */
    private final BroadcastReceiver mOrderEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification's look follows the event type; title and message come straight from
            // the extras.
            new InAppNotification(AMainActivity.this, AMainActivity.this, intent.getStringExtra(EXTRA_TYPE))
                    .show(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE));
            // Every stream fragment currently attached reloads with the adapter's filter, so a new
            // order appears without a manual refresh.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AStreamFragment)
                    ((AStreamFragment) fragment).downloadNewOrders(mAdapter.getFilter(), null, false, false);
            }
        }
    };

    /**
     * The toggle is synced here, after the drawer state restored in onCreate, so the icon matches
     * an open or closed drawer. mDrawerToggle must already be set.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mOrderEventReceiver, new IntentFilter(ACTION_ORDER_EVENT));
    }

    @Override
    protected void onPause() {
        // Unregistered before the superclass pauses, mirroring the register in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOrderEventReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stream, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The date item opens the picker and consumes the event.
        if (item.getItemId() == R.id.stream_action_date) {
            showDatePicker();
            return true;
        }
        // Anything else goes first to the drawer toggle, which handles the home button that opens
        // the drawer, and then to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Links the drawer to the toolbar's home button; mDrawerLayout must be set before calling.
     */
    protected ActionBarDrawerToggle setupDrawerToggle(Toolbar toolbar) {
        return new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.stream_drawer_open, R.string.stream_drawer_close);
    }

    /**
     * The stream starts on today.
     */
    protected void setInitialDate() {
        // The filter and the last loaded date are both set to today's key, so the first load
        // matches the day shown.
        mDay = Calendar.getInstance();
        mAdapter.saveDates(getDateName(mDay), getDate(mDay));
        mAdapter.setDate(getDate(mDay));
    }

    /**
     * OK loads the chosen day; Reload loads it even when it is the day already shown, forcing a
     * new download.
     */
    private void showDatePicker() {
        // OK passes false; the picker gives months counted from 0, which Calendar.set takes
        // unchanged.
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, day) -> setDay(year, month, day, false),
                mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH));
        // The neutral Reload button reads the picker itself and passes true.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.stream_date_reload), (d, which) -> {
            DatePicker picker = dialog.getDatePicker();
            setDay(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), true);
        });
        dialog.show();
    }

    /**
     * Starts from now and replaces only the date, so the time of day stays current. Only the date
     * part reaches the formatters.
     */
    private void setDay(int year, int month, int day, boolean createdDateChecked) {
        mDay = Calendar.getInstance();
        mDay.set(year, month, day);
        // The adapter gets the display name, the "yyyy-MM-dd" key and the reload flag together.
        mAdapter.setArgs(getDateName(mDay), getDate(mDay), createdDateChecked);
    }

    private String getDate(Calendar day) {
        // Locale.US keeps ASCII digits, so the key stays comparable and usable whatever the device
        // language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    private String getDateName(Calendar day) {
        // Compares date keys, not Calendar instances, so any time on the current day counts as
        // today.
        if (getDate(day).equals(getDate(Calendar.getInstance())))
            return getString(R.string.stream_today);
        // Other days show as "dd-MM-yyyy" in the device locale.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(day.getTime());
    }

    /**
     * A count of -1 means the orders are loading: the spinner shows instead of the order icon.
     */
    protected void setInfoBar(int count, float price, Currency currency, boolean animated) {
        // Any negative count shows the spinner and hides the order icon.
        mInfoBarProgress.setVisibility(count < 0 ? View.VISIBLE : View.GONE);
        mInfoBarOrder.setVisibility(count < 0 ? View.GONE : View.VISIBLE);
        // It returns before the texts are touched, so the last totals stay visible under the
        // spinner, and currency may be null only here.
        if (count < 0)
            return;

        mTotalCount.setText(String.valueOf(count));
        // The symbol, a space and two decimals in the device locale: 12.5 becomes "<symbol>
        // 12.50", with a comma as the separator in locales that use one.
        mTotalPrice.setText(String.format(Locale.getDefault(), "%s %.2f", currency.symbol, price));
        if (animated) {
            // One animation each: an Animation keeps the timing of the one view it runs on.
            mTotalCount.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            mTotalPrice.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
    }

    /**
     * A notification's order id: the stream opens that order once its orders are loaded.
     */
    protected void processIntent(Intent intent) {
        // Without the extra nothing changes, so an order id already set on the adapter stays.
        String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        if (orderId != null)
            mAdapter.setOrderId(orderId);
    }

    protected void showApiClientVersionErrorDialogIfNeeded() {
        // Shown at most once per screen instance, and only after the API client has flagged the
        // version error.
        if (!AApiClient.isApiClientVersionError() || mVersionDialogShown)
            return;
        mVersionDialogShown = true;
        ViewDialog.showApiClientVersionError(this);
    }
}
