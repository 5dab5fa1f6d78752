/*
 * Shows one order's details across several cards: general info, customer, payment, shipping,
 * addresses, return state and a products list with a subtotal, tax and total breakdown. onCreate
 * reads the order passed as the "Order" parcelable extra and hands it to bindOrderToView, which
 * fills the bound views and starts a loader for the order's products, keyed by the order id. When
 * the loader delivers, onLoadFinished builds the product list, collapses it to at most two rows
 * with a show-more toggle, and computes the subtotal through setOrderDetail. The phone and email
 * read back from the filled views drive the click handlers that call or mail the customer.
 */
package com.melvabex.orderalert.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.haipq.android.flagkit.FlagImageView;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.adapters.ProductsAdapter;
import com.melvabex.orderalert.library.activities.AOrderDetailActivity;
import com.melvabex.orderalert.library.model.Address;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.Customer;
import com.melvabex.orderalert.library.model.ExpenseItem;
import com.melvabex.orderalert.library.model.Product;
import com.melvabex.orderalert.library.model.Products;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.TaxRate;
import com.melvabex.orderalert.library.utils.IconHelper;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.library.views.NonScrollListView;
import com.melvabex.orderalert.loaders.ProductsLoader;
import com.melvabex.orderalert.utils.OrderUtils;
import com.melvabex.orderalert.views.OrderDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderDetailActivity extends AOrderDetailActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Response<Products>> {

    /**
     * Bundle key under which bindOrderToView passes the order id to onCreateLoader.
     */
    private static final String ARG_ORDER_ID = "order_id";
    /**
     * Loader id. onCreateLoader builds a loader only for this id, and onLoadFinished destroys the
     * loader by the same id.
     */
    private static final int LOADER_PRODUCTS = 2;
    /**
     * Number of rows shown while the product list is collapsed. With this many products or fewer,
     * the list shows them all and no toggle appears.
     */
    private static final int DEFAULT_MAX_VISIBLE_PRODUCTS = 2;

    @BindView(R.id.card_general_info_country) FlagImageView mGeneralInfoCountry;
    @BindView(R.id.card_general_info_created) TextView mGeneralInfoCreated;
    @BindView(R.id.card_general_info_updated) TextView mGeneralInfoUpdated;
    @BindView(R.id.card_general_info_order_number) TextView mGeneralInfoOrderNumber;
    @BindView(R.id.card_general_info_status) FrameLayout mGeneralInfoStatus;
    @BindView(R.id.card_general_info_channel) TextView mGeneralInfoChannel;
    @BindView(R.id.card_general_info_total) TextView mGeneralInfoTotal;

    @BindView(R.id.card_customer_status) FrameLayout mCustomerStatus;
    @BindView(R.id.card_customer_name) TextView mCustomerName;
    @BindView(R.id.card_customer_language) FlagImageView mCustomerLanguage;
    @BindView(R.id.card_customer_phone) TextView mCustomerPhone;
    @BindView(R.id.card_customer_email) TextView mCustomerEmail;

    @BindView(R.id.card_payment_name) TextView mPaymentName;
    @BindView(R.id.card_payment_price) TextView mPaymentPrice;
    @BindView(R.id.card_payment_status) LinearLayout mPaymentStatus;

    @BindView(R.id.card_shipping_name) TextView mShippingName;
    @BindView(R.id.card_shipping_price) TextView mShippingPrice;
    @BindView(R.id.card_shipping_status) LinearLayout mShippingStatus;

    @BindView(R.id.card_address_billing_address) TextView mBillingAddress;
    @BindView(R.id.card_address_shipping_address) TextView mShippingAddress;

    @BindView(R.id.card_products_progress) ProgressBar mProductsProgress;
    @BindView(R.id.card_products_list) NonScrollListView mProductsList;
    @BindView(R.id.card_products_show_more) TextView mProductsShowMore;
    @BindView(R.id.card_products_error) LinearLayout mProductsError;
    @BindView(R.id.card_products_order_detail_holder) LinearLayout mOrderDetail;
    @BindView(R.id.card_products_order_detail_subtotal) OrderDetailItem mOrderDetailSubtotal;
    @BindView(R.id.card_products_order_detail_payment) OrderDetailItem mOrderDetailPayment;
    @BindView(R.id.card_products_order_detail_shipping) OrderDetailItem mOrderDetailShipping;
    @BindView(R.id.card_products_order_detail_taxes_holder) LinearLayout mOrderDetailTaxesHolder;
    @BindView(R.id.card_products_order_detail_total_price) TextView mOrderDetailTotalPrice;
    @BindView(R.id.card_return) CardView mCardReturn;

    /**
     * Both stay null unless onCreate finds real text in the customer views; onClick then ignores
     * taps on that view.
     */
    private String mPhoneNumber, mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Must run before anything touches a @BindView field, because bindOrderToView below writes
        // to them.
        ButterKnife.bind(this);

        createNotificationReceiver();

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Check for optional parcelable
        Bundle data = getIntent().getExtras();
        // Without extras, or without the parcelable, no view is filled and no products loader
        // starts.
        if (data != null) {
            BaseOrder order = data.getParcelable("Order");

            if (order != null) {
                toolbar.setTitle(order.order.number);
                bindOrderToView(order);
            }
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        IconHelper.setIcon(findViewById(R.id.card_customer_ic_phone), "e901");
        IconHelper.setIcon(findViewById(R.id.card_customer_ic_email), "e92a");

        // Reads back what bindOrderToView wrote, so this must stay after it. Text equal to the
        // missing-data string marks an absent value and leaves mPhoneNumber null.
        String number = mCustomerPhone.getText().toString();
        if (!number.equals(getString(R.string.missing_data))) {
            mPhoneNumber = number;
        }

        String email = mCustomerEmail.getText().toString();
        if (!email.equals(getString(R.string.missing_data))) {
            mEmail = email;
        }

        mCustomerPhone.setOnClickListener(this);
        mCustomerEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case acts only when onCreate captured a value for that view.
        switch (v.getId()) {
            case R.id.card_customer_phone:
                if (mPhoneNumber != null) {
                    callPhoneNumber(mPhoneNumber);
                }
                break;
            case R.id.card_customer_email:
                if (mEmail != null) {
                    sendEmail(mEmail);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindOrderToView(BaseOrder order) {
        // This only ever shows the return card and never hides it again.
        if (OrderUtils.isOrderReturned(order)) {
            mCardReturn.setVisibility(View.VISIBLE);
        }

        ShopInfo shopInfo = StoreManager.get().getCurrentStore(this).getShopInfo();

        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, order.order.id);
        // initLoader reuses an existing loader with the same id and ignores the new args. A fresh
        // order id still takes effect because onLoadFinished destroys the loader after each
        // delivery.
        getSupportLoaderManager().initLoader(LOADER_PRODUCTS, args, this);

        // The detail total and the general-info total both show the same order price in the
        // store's currency.
        OrderUtils.setPrice(this, mOrderDetailTotalPrice, order.order.price.price, shopInfo.currency);
        // addTaxes appends rows on each call, so calling bindOrderToView twice on one activity
        // repeats the tax rows.
        addTaxes(order);

        if (order.order.billingAddress != null) {
            // The flag comes from the billing address, not the shipping one. With no billing
            // address the flag is left unset.
            mGeneralInfoCountry.setCountryCode(order.order.billingAddress.countryCode);
        }

        OrderUtils.setDates(this, mGeneralInfoCreated, mGeneralInfoUpdated, order.order.created, order.order.updated, false);
        OrderUtils.setString(this, mGeneralInfoOrderNumber, order.order.number);
        OrderUtils.setStatus(this, mGeneralInfoStatus, order.status);
        OrderUtils.setString(this, mGeneralInfoChannel, order.order.source);
        OrderUtils.setPrice(this, mGeneralInfoTotal, order.order.price.price, shopInfo.currency);

        // For a returned order, the status box, the grand-total label and the total all take the
        // return color, and the status text turns white against it. The grand-total label is not a
        // bound field, so it is looked up here.
        if (OrderUtils.isOrderReturned(order)) {
            int color = ContextCompat.getColor(this, R.color.card_order_return);
            TextView statusText = mGeneralInfoStatus.findViewById(R.id.status_box_text);
            statusText.setTextColor(Color.WHITE);
            // SRC_ATOP tints the existing background drawable instead of replacing it, so the
            // drawable keeps its shape.
            mGeneralInfoStatus.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ((TextView) findViewById(R.id.card_general_info_grand_total)).setTextColor(color);
            mGeneralInfoTotal.setTextColor(color);
        }

        Customer customer = order.order.customer;

        // With no customer these views keep their layout text, which onCreate then compares
        // against the missing-data string.
        if (customer != null) {
            OrderUtils.setCustomerStatus(this, mCustomerStatus, customer.newCustomer);
            OrderUtils.setString(this, mCustomerName, customer.name);
            OrderUtils.setString(this, mCustomerPhone, customer.phone);
            OrderUtils.setString(this, mCustomerEmail, customer.email);
        }

        List<ExpenseItem> paymentItems = order.order.paymentItems;

        // Only the first payment item is shown, both in the payment card and as the payment row of
        // the order breakdown. Any further items are ignored.
        if (paymentItems != null && paymentItems.size() != 0) {
            mOrderDetailPayment.setText(paymentItems.get(0).title);
            mOrderDetailPayment.setPrice(paymentItems.get(0).price.price);
            OrderUtils.setString(this, mPaymentName, paymentItems.get(0).title);
            OrderUtils.setPrice(this, mPaymentPrice, paymentItems.get(0).price.price, shopInfo.currency);
            OrderUtils.setInfoStatus(this, mPaymentStatus, paymentItems.get(0).status);
        }

        List<ExpenseItem> shippingItems = order.order.shippingItems;

        // Same rule as for payment: only the first shipping item is shown in both places.
        if (shippingItems != null && shippingItems.size() != 0) {
            mOrderDetailShipping.setText(shippingItems.get(0).title);
            mOrderDetailShipping.setPrice(shippingItems.get(0).price.price);
            OrderUtils.setString(this, mShippingName, shippingItems.get(0).title);
            OrderUtils.setPrice(this, mShippingPrice, shippingItems.get(0).price.price, shopInfo.currency);
            OrderUtils.setInfoStatus(this, mShippingStatus, shippingItems.get(0).status);
        }

        Address address = order.order.billingAddress;

        // Both addresses go through the same formatter. A null address leaves its view untouched.
        if (address != null) {
            OrderUtils.setAddress(this, mBillingAddress, address.name, address.street, address.postCode, address.city, address.region, address.countryTitle);
        }

        address = order.order.shippingAddress;

        if (address != null) {
            OrderUtils.setAddress(this, mShippingAddress, address.name, address.street, address.postCode, address.city, address.region, address.countryTitle);
        }
    }

    @Override
    public Loader<Response<Products>> onCreateLoader(int id, Bundle args) {
        // Any other id, or missing args, returns null.
        if (id == LOADER_PRODUCTS && args != null) {
            String orderId = args.getString(ARG_ORDER_ID);
            return new ProductsLoader(this, orderId);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Response<Products>> loader, Response<Products> response) {
        // The loader is removed as soon as it delivers. The next initLoader with this id then
        // builds a new ProductsLoader with fresh args instead of reusing this one.
        getSupportLoaderManager().destroyLoader(loader.getId());

        if (response.success && response.data != null) {
            // INVISIBLE keeps the progress bar's space in the layout, unlike GONE in the failure
            // branch.
            mProductsProgress.setVisibility(View.INVISIBLE);
            mOrderDetail.setVisibility(View.VISIBLE);
            // Reverses the loaded list in place, so response.data.products itself ends up reversed
            // before the copy is made.
            Collections.reverse(response.data.products);
            final ArrayList<Product> products = new ArrayList<>(response.data.products);
            final ProductsAdapter adapter = new ProductsAdapter(this, products);

            // Example: 5 products give visibleProducts 2 and hiddenProducts 3. A single product
            // gives visibleProducts 1 and no toggle.
            int visibleProducts = (DEFAULT_MAX_VISIBLE_PRODUCTS > products.size()) ? products.size() : DEFAULT_MAX_VISIBLE_PRODUCTS;
            mProductsList.setAdapter(adapter);
            mProductsList.setListViewHeightBasedOnItems(visibleProducts, false);

            setOrderDetail(products);

            if (products.size() > DEFAULT_MAX_VISIBLE_PRODUCTS) {
                final int hiddenProducts = products.size() - DEFAULT_MAX_VISIBLE_PRODUCTS;
                mProductsShowMore.setVisibility(View.VISIBLE);
                // Starts collapsed (tag 0), matching the height set above.
                mProductsShowMore.setTag(R.string.tag_products_show_more, 0);
                mProductsShowMore.setText(
                        getResources().getQuantityString(R.plurals.order_detail_product_show_more,
                                hiddenProducts, String.valueOf(hiddenProducts)));

                // Tag 1 means the list is expanded, 0 means collapsed
                mProductsShowMore.setOnClickListener(v -> {
                    // The tag is stored boxed, so equals(1) compares Integer values. Collapsing
                    // restores the show-more text; expanding sizes the list to every product.
                    // products and hiddenProducts are captured from this delivery.
                    if (mProductsShowMore.getTag(R.string.tag_products_show_more).equals(1)) {
                        mProductsShowMore.setTag(R.string.tag_products_show_more, 0);
                        mProductsShowMore.setText(
                                getResources().getQuantityString(R.plurals.order_detail_product_show_more,
                                        hiddenProducts, String.valueOf(hiddenProducts)));
                        mProductsList.setListViewHeightBasedOnItems(DEFAULT_MAX_VISIBLE_PRODUCTS, true);
                    } else {
                        mProductsShowMore.setTag(R.string.tag_products_show_more, 1);
                        mProductsShowMore.setText(getString(R.string.order_detail_product_show_less));
                        mProductsList.setListViewHeightBasedOnItems(products.size(), true);
                    }
                });
            }
        } else {
            // On failure or null data, the progress bar leaves the layout and the error block
            // replaces it. The order breakdown stays hidden or unchanged.
            mProductsProgress.setVisibility(View.GONE);
            mProductsError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No cleanup is done here, because the adapter works on its own copied list rather than on the
     * loader's list.
     */
    @Override
    public void onLoaderReset(Loader<Response<Products>> loader) {

    }

    /**
     * Counts quantities for the item-count label and adds each product's price.price once, as
     * given. A null quantity or price is skipped. Example: quantities 2 and 3 with prices 10 and
     * 4.5 give the plural form for 5 and a subtotal of 14.5.
     */
    private void setOrderDetail(ArrayList<Product> products) {
        int numberOfItems = 0;
        float totalPrice = 0;

        for (Product product : products) {
            if (product.quantity != null) {
                numberOfItems += product.quantity;
            }

            if (product.price != null) {
                totalPrice += product.price.price;
            }
        }

        // The count is passed twice: once to pick the plural form, and once as the format
        // argument.
        final String orderDetailText = getResources().getQuantityString(R.plurals.items, numberOfItems, numberOfItems);
        mOrderDetailSubtotal.setText(orderDetailText);
        mOrderDetailSubtotal.setPrice(totalPrice);
    }

    /**
     * Adds one row per order tax rate. The first tax of the first payment item and of the first
     * shipping item is folded once: into the first order rate whose name and rate match, or into
     * the first row when its rate is 0. One that matches no order rate gets its own row, placed
     * just before the last order rate's row. With no order tax rates, nothing is added at all.
     * Rows are only appended, never cleared.
     */
    private void addTaxes(BaseOrder order) {
        if (order.order.taxRates != null) {
            // These flags make sure the payment tax and the shipping tax are each folded into at
            // most one row.
            boolean paymentTaxFolded = false, shippingTaxFolded = false;
            for (TaxRate taxRate : order.order.taxRates) {
                OrderDetailItem orderDetailItem = getOrderDetailItem(taxRate);
                float taxRateValue = taxRate.amount;
                // Compared by reference to the list's last element. The branches that add an
                // unmatched tax as its own row run only when this is true.
                boolean lastTaxRate = taxRate == order.order.taxRates.get(order.order.taxRates.size() - 1);

                List<ExpenseItem> paymentItems = order.order.paymentItems;
                if (paymentItems != null && paymentItems.size() != 0 && !paymentTaxFolded) {
                    if (paymentItems.get(0).taxRates != null && paymentItems.get(0).taxRates.size() != 0) {
                        TaxRate paymentTax = paymentItems.get(0).taxRates.get(0);

                        // Example: order rates VAT 0.2 (amount 4) and VAT 0.1 (amount 1), with a
                        // payment tax of VAT 0.1 (amount 0.5). The first pass has no match and is
                        // not last, so nothing is added. The second pass matches, and its row
                        // shows 1.5. Had the payment tax been named GST, the second pass would add
                        // a GST row, followed by the VAT 0.1 row.
                        if ((taxRate.name.equals(paymentTax.name) && taxRate.rate.equals(paymentTax.rate)) || paymentTax.rate == 0) {
                            taxRateValue += paymentTax.amount;
                            paymentTaxFolded = true;
                        } else if (lastTaxRate) {
                            mOrderDetailTaxesHolder.addView(getOrderDetailItem(paymentTax));
                        }
                    }
                }

                List<ExpenseItem> shippingItems = order.order.shippingItems;
                if (shippingItems != null && shippingItems.size() != 0 && !shippingTaxFolded) {
                    if (shippingItems.get(0).taxRates != null && shippingItems.get(0).taxRates.size() != 0) {
                        TaxRate shippingTax = shippingItems.get(0).taxRates.get(0);

                        // Matching works as for payment. Both taxes can fold into the same order
                        // rate, which then carries both amounts.
                        if ((taxRate.name.equals(shippingTax.name) && taxRate.rate.equals(shippingTax.rate)) || shippingTax.rate == 0) {
                            taxRateValue += shippingTax.amount;
                            shippingTaxFolded = true;
                        } else if (lastTaxRate) {
                            mOrderDetailTaxesHolder.addView(getOrderDetailItem(shippingTax));
                        }
                    }
                }

                // Replaces the amount set by getOrderDetailItem with the total that includes any
                // folded taxes.
                orderDetailItem.setPrice(taxRateValue);
                mOrderDetailTaxesHolder.addView(orderDetailItem);
            }
        }
    }

    /**
     * Builds one tax row: the name as title, the rate shown as a whole percent, and the amount as
     * price.
     */
    private OrderDetailItem getOrderDetailItem(TaxRate taxRate) {
        OrderDetailItem orderDetailItem = new OrderDetailItem(this);
        orderDetailItem.setTitle(taxRate.name);
        // The int cast truncates toward zero: a rate of 0.2 shows "20%", and 0.075 shows "7%".
        orderDetailItem.setText(String.valueOf((int) (taxRate.rate * 100)) + "%");
        orderDetailItem.setPrice(taxRate.amount);
        return orderDetailItem;
    }
}
