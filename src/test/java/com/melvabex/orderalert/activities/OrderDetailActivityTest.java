/*
 * Tests OrderDetailActivity, launched with orders that setUp fetches from the test server through
 * ApiInterface without passing through the login screens. The tests cover general info, the
 * customer contact intents, the product list with its show-more toggle, tax-row folding, recycled
 * product rows, returned orders and a failed products load. Each test picks an order by number
 * from mOrders and hands it to launch, which puts it in the "Order" extra.
 */
package com.melvabex.orderalert.activities;

import static com.melvabex.orderalert.ApiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.melvabex.orderalert.ApiTestServer;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.Product;
import com.melvabex.orderalert.library.model.TaxRate;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.views.OrderDetailItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /**
     * Today's orders as the server returns them. Tests may change these objects in place before
     * launching.
     */
    private List<BaseOrder> mOrders;

    /** Connects shop 300100 through its install page as the login does, and fetches today's orders. */
    @Before
    public void setUp() throws Exception {
        // The install path is appended directly, so the returned base URL is expected to end with
        // a slash.
        String url = ApiTestServer.start();
        String page;
        try (InputStream in = new URL(url + "en/apps/install?shop_id=300100&api_key=YOUR_EU_APP_KEY").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the first token= run of word characters on the page. The result of find is not
        // checked, so group(1) throws if the page has no token.
        Matcher install = Pattern.compile("token=(\\w+)").matcher(page);
        install.find();
        ApiInterface api = ApiClient.getApiInterface();
        Token secret = api.connect("lightspeed", install.group(1), null, "eu1", "300100", null, null,
                null, null, null, null, null, null, null, null).execute().body().data;
        // The secret token is traded for an access token, and both are saved with the shop info.
        // The activity can then reach the API as the signed-in store.
        Token access = api.getAccessToken("lightspeed", secret.secretToken).execute().body().data;
        StoreManager.get().addStore(RuntimeEnvironment.getApplication(), secret, access,
                api.getShopInfo("lightspeed", access.accessToken, false).execute().body().data, 1);
        // The day's bounds run from 00:00:00 to 23:59:59 in local time, matching the "today" the
        // stream uses.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        mOrders = api.getOrders("lightspeed", access.accessToken, day + "T00:00:00", day + "T23:59:59",
                false, false).execute().body().data.orders;
    }

    @Test
    public void showsOrderLoadsProductsAndContactsCustomer() {
        OrderDetailActivity activity = launch(order("ORD1001"));
        assertEquals("ORD1001", text(activity, R.id.card_general_info_order_number));
        assertEquals("Anna de Vries", text(activity, R.id.card_customer_name));
        assertTrue(text(activity, R.id.card_address_billing_address).contains("Prinsengracht 12"));
        assertEquals("PostNL", text(activity, R.id.card_shipping_name));

        // Products load asynchronously; the detail section only becomes visible once they are in.
        waitFor(() -> activity.mOrderDetail.getVisibility() == View.VISIBLE);
        assertEquals(3, activity.mProductsList.getAdapter().getCount());
        // Three products counted as 4 items means the quantities add up to four.
        assertEquals("4 items", activity.mOrderDetailSubtotal.getText().toString());
        int collapsed = activity.mProductsList.getLayoutParams().height;
        assertTrue(collapsed > 0);
        // With three products and "1 more" offered, the collapsed list shows two rows at a fixed
        // positive height.
        assertEquals("Show 1 more product", activity.mProductsShowMore.getText().toString());
        activity.mProductsShowMore.performClick();
        // Idling the main looper for a second lets the height change finish before the layout
        // params are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Show less", activity.mProductsShowMore.getText().toString());
        assertTrue(activity.mProductsList.getLayoutParams().height > collapsed);
        activity.mProductsShowMore.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(collapsed, activity.mProductsList.getLayoutParams().height);

        // Tapping the phone and the email opens a dial intent and a mailto intent built from the
        // customer's details.
        activity.mCustomerPhone.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+31 20 555 0101", dial.getDataString());
        activity.mCustomerEmail.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:anna@mail.example", mail.getDataString());
    }

    /**
     * A payment or shipping tax is folded once, into the order rate it matches by name and rate or
     * into the first row when its rate is 0; one that matches no order rate is listed once, before
     * the last order rate.
     */
    @Test
    public void foldsMatchingAndZeroRateTaxesOnce() {
        BaseOrder order = order("ORD1001");
        order.order.taxRates = Arrays.asList(tax("VAT 21%", 0.21f, 10f), tax("VAT 9%", 0.09f, 2f));
        order.order.paymentItems.get(0).taxRates = Arrays.asList(tax("VAT 9%", 0.09f, 1.5f));
        order.order.shippingItems.get(0).taxRates = Arrays.asList(tax("Zero", 0f, 0.5f));
        // First case: the 9% payment tax matches the "VAT 9%" order row by name and rate, 2 + 1.5
        // = 3.50. The zero-rate shipping tax goes into the first row, 10 + 0.5 = 10.50.
        assertTaxRows(order, "VAT 21% 21% € 10.50", "VAT 9% 9% € 3.50");

        order.order.paymentItems.get(0).taxRates = Arrays.asList(tax("Fee", 0.21f, 1.5f));
        order.order.shippingItems.get(0).taxRates = Arrays.asList(tax("VAT 21%", 0.21f, 0.5f));
        // Second case: "Fee" shares the 21% rate but not the name, so it becomes its own row
        // before the last order rate. The 21% shipping tax still folds, 10 + 0.5 = 10.50, and 9%
        // stays at 2.00.
        assertTaxRows(order, "VAT 21% 21% € 10.50", "Fee 21% € 1.50", "VAT 9% 9% € 2.00");
    }

    /** A recycled product row shows no amounts of its earlier product. */
    @Test
    public void recycledProductRowDropsEarlierPrices() {
        OrderDetailActivity activity = launch(order("ORD1001"));
        waitFor(() -> activity.mOrderDetail.getVisibility() == View.VISIBLE);
        ListAdapter adapter = activity.mProductsList.getAdapter();
        // Clears both prices on product 1. Its row is then built from the view made for product 0,
        // as a list reuses rows.
        Product product = (Product) adapter.getItem(1);
        product.basePrice = null;
        product.price = null;

        View row = adapter.getView(1, adapter.getView(0, null, activity.mProductsList), activity.mProductsList);
        assertEquals("Unknown", ((TextView) row.findViewById(R.id.subcard_product_price)).getText().toString());
        assertEquals("Unknown", ((TextView) row.findViewById(R.id.subcard_product_total_price)).getText().toString());
    }

    /**
     * Launches a new activity for each check. Every row's title, text and price, joined by single
     * spaces, must match the expected strings in order, with no extra rows.
     */
    private void assertTaxRows(BaseOrder order, String... expected) {
        LinearLayout taxes = launch(order).mOrderDetailTaxesHolder;
        assertEquals(expected.length, taxes.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            OrderDetailItem row = (OrderDetailItem) taxes.getChildAt(i);
            assertEquals(expected[i], row.getTitle() + " " + row.getText() + " " + row.getPrice());
        }
    }

    @Test
    public void returnedOrderWithOneProductShowsReturnCardAndNoToggle() {
        // ORD1006 is a returned order with one product, so the return card shows and the total
        // takes the return colour.
        OrderDetailActivity activity = launch(order("ORD1006"));
        assertEquals(View.VISIBLE, activity.mCardReturn.getVisibility());
        assertEquals(activity.getColor(R.color.card_order_return), activity.mGeneralInfoTotal.getCurrentTextColor());

        waitFor(() -> activity.mOrderDetail.getVisibility() == View.VISIBLE);
        assertEquals(1, activity.mProductsList.getAdapter().getCount());
        // With a single product there is nothing to expand, so the show-more toggle is hidden.
        assertEquals(View.GONE, activity.mProductsShowMore.getVisibility());
    }

    @Test
    public void failedProductsLoadShowsErrorView() {
        BaseOrder order = order("ORD1001");
        // An order id the server does not know makes the products request fail.
        order.order.id = "unknown";
        OrderDetailActivity activity = launch(order);

        // On failure the error view replaces both the spinner and the detail section.
        waitFor(() -> activity.mProductsError.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.mProductsProgress.getVisibility());
        assertEquals(View.GONE, activity.mOrderDetail.getVisibility());
    }

    /**
     * Throws NoSuchElementException when no fetched order has that number.
     */
    private BaseOrder order(String number) {
        return mOrders.stream().filter(o -> o.order.number.equals(number)).findFirst().get();
    }

    private static OrderDetailActivity launch(BaseOrder order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("Order", order);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    private static String text(OrderDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a tax line with only name, rate and amount set; rate is a fraction, so 0.21f is shown
     * as 21%.
     */
    private static TaxRate tax(String name, float rate, float amount) {
        TaxRate tax = new TaxRate();
        tax.name = name;
        tax.rate = rate;
        tax.amount = amount;
        return tax;
    }
}
