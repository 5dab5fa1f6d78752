/*
 * Runs MainActivity under Robolectric, signed in through ApiTestServer before each test, and
 * checks the order stream in its RecyclerView. The tests cover today's cards and info-bar totals,
 * the one-time banner, card styling, opening an order, pull to refresh, choosing another day and
 * rebinding a recycled card. cards() reads only the list's laid-out children, so all orders must
 * fit on the tall screen the Config qualifier sets up.
 */
package com.melvabex.orderalert.activities;

import static com.melvabex.orderalert.ApiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvabex.orderalert.ApiTestServer;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.adapters.OrdersAdapter;
import com.melvabex.orderalert.library.fragments.AStreamFragment;
import com.melvabex.orderalert.library.model.BaseOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The order stream against the API stand-in, signed in as the seed's first shop ("log in as").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainActivityTest {

    /**
     * Built fresh for each test after sign-in, so every test starts on the default day's stream.
     */
    private MainActivity mActivity;

    @Before
    public void signInAndOpenStream() throws Exception {
        ApiTestServer.start();
        ApiTestServer.signIn("owner@demolen.example");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsTodaysOrdersCountsThemAndRefreshes() throws Exception {
        // Loading is asynchronous, so the test polls until all six cards are laid out before
        // reading them.
        waitFor(() -> cards().size() == 6);
        assertEquals("[ORD1001, ORD1002, ORD1003, ORD1004, ORD1005, ORD1006]", numbers().toString());
        // ORD1004 was created yesterday and ORD1005 is cancelled: 36.44 + 12.50 + 28.30 + 11.55
        assertEquals("4", text(screen(), R.id.infobar_total_count));
        assertEquals("€ 88.79", text(screen(), R.id.infobar_total_price));
        assertEquals("Orders created today", text(screen(), R.id.infobar_text));

        // The one-time new-product banner: its button opens the dialog and the banner goes.
        mActivity.findViewById(R.id.info_button).performClick();
        assertEquals("Introducing Lemonero Financing", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title));
        // After its button is used, the banner is taken out of the view tree, so the lookup
        // returns null.
        assertNull(mActivity.findViewById(R.id.info_button));

        // In the default stream the first card is the new order and the sixth is the returned one.
        View newOrder = cards().get(0), returned = cards().get(5);
        // Only the new order gets the highlighted border; the second card, which is not new, has
        // it hidden.
        assertEquals(View.VISIBLE, newOrder.findViewById(R.id.card_order_border).getVisibility());
        assertEquals(View.GONE, cards().get(1).findViewById(R.id.card_order_border).getVisibility());
        assertEquals("€ 36.44", text(newOrder, R.id.card_order_price));
        assertEquals("Anna de Vries", text(newOrder, R.id.card_order_customer_name));
        assertEquals("New", text(newOrder, R.id.status_box_text));
        assertEquals(View.GONE, newOrder.findViewById(R.id.card_order_return).getVisibility());
        assertEquals(color(R.color.card_order_price), ((TextView) newOrder.findViewById(R.id.card_order_price)).getCurrentTextColor());
        assertEquals(View.VISIBLE, returned.findViewById(R.id.card_order_return).getVisibility());
        // A returned order's price switches from the normal price colour to the return colour.
        assertEquals(color(R.color.card_order_return), ((TextView) returned.findViewById(R.id.card_order_price)).getCurrentTextColor());

        cards().get(1).performClick();
        // getNextStartedActivity consumes the detail intent, whose order arrives as the Parcelable
        // "Order" extra.
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ORD1002", detail.<BaseOrder>getParcelableExtra("Order").order.number);

        // Pull to refresh downloads again: the info bar shows its spinner until the orders are back.
        streamFragment().onRefresh();
        // Checked right after onRefresh, before any waiting, so the spinner has to appear
        // synchronously.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.infobar_progress_order).getVisibility());
        waitFor(() -> mActivity.findViewById(R.id.infobar_progress_order).getVisibility() == View.GONE);
        assertEquals("4", text(screen(), R.id.infobar_total_count));
    }

    @Test
    public void anotherDayReloadsTheStream() throws Exception {
        waitFor(() -> cards().size() == 6);
        Calendar day = Calendar.getInstance();
        // Three days back is a day for which the server has a single order, as the later asserts
        // expect.
        day.add(Calendar.DAY_OF_MONTH, -3);

        // Calls the options handler directly with a fake menu item for the toolbar's date action;
        // the handler opens a DatePickerDialog.
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.stream_action_date));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> cards().size() == 1);
        assertEquals("[ORD0998]", numbers().toString());
        assertEquals("1", text(screen(), R.id.infobar_total_count));
        assertEquals("€ 15.74", text(screen(), R.id.infobar_total_price));
        // For a chosen day, the info bar names the date in dd-MM-yyyy in the default locale
        // instead of saying "today".
        assertEquals("Orders created " + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(day.getTime()),
                text(screen(), R.id.infobar_text));
    }

    /** A recycled card bound to an order with neither customer nor billing address. */
    @Test
    public void recycledCardDropsEarlierCustomer() throws Exception {
        waitFor(() -> cards().size() == 6);
        RecyclerView list = mActivity.findViewById(R.id.stream_list);
        OrdersAdapter adapter = (OrdersAdapter) list.getAdapter();
        // A separate holder is bound to order 0 first, so its views hold a customer name. Order 1
        // then loses its customer and billing address, and the same holder is rebound to it. The
        // name must fall back to "Unknown" instead of keeping order 0's name.
        OrdersAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.getOrders().get(1).order.customer = null;
        adapter.getOrders().get(1).order.billingAddress = null;

        adapter.onBindViewHolder(holder, 1);
        assertEquals("Unknown", text(holder.itemView, R.id.card_order_customer_name));
    }

    /**
     * Picks the first attached fragment that is an AStreamFragment; get() throws if there is none.
     */
    private AStreamFragment streamFragment() {
        return (AStreamFragment) mActivity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AStreamFragment).findFirst().get();
    }

    /**
     * Returns the laid-out children, or an empty list while the RecyclerView is not yet in the
     * layout. The null check keeps waitFor polling instead of failing.
     */
    private List<View> cards() {
        RecyclerView list = mActivity.findViewById(R.id.stream_list);
        List<View> cards = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            cards.add(list.getChildAt(i));
        return cards;
    }

    /**
     * Order numbers of the laid-out cards, in screen order.
     */
    private List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        for (View card : cards())
            numbers.add(text(card, R.id.card_order_number));
        return numbers;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View screen() {
        return mActivity.getWindow().getDecorView();
    }

    private int color(int id) {
        return ContextCompat.getColor(mActivity, id);
    }
}
