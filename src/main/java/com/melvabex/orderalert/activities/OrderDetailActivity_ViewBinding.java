/*
 * Connects OrderDetailActivity's @BindView fields to views and releases them again. The
 * constructor looks up each id under a root view, checks its type and assigns the activity field
 * directly. This works because those fields are not private and this class is in their package.
 * unbind nulls every assigned field and the stored target, and it allows only one call.
 * ButterKnife.bind(activity) in onCreate creates this class with the window's decor view as root,
 * so the layout must already be set.
 */
package com.melvabex.orderalert.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.haipq.android.flagkit.FlagImageView;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.library.views.NonScrollListView;
import com.melvabex.orderalert.views.OrderDetailItem;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private OrderDetailActivity target;

  /**
   * Searches the whole window through its decor view, so setContentView must have run first or the
   * lookups fail.
   */
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Works with any root view that contains all the card ids, not just the activity window.
   */
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // field name goes into that error. Example: a layout without card_general_info_country fails
    // here, before any later field is set.
    target.mGeneralInfoCountry = Utils.findRequiredViewAsType(source, R.id.card_general_info_country, "field 'mGeneralInfoCountry'", FlagImageView.class);
    target.mGeneralInfoCreated = Utils.findRequiredViewAsType(source, R.id.card_general_info_created, "field 'mGeneralInfoCreated'", TextView.class);
    target.mGeneralInfoUpdated = Utils.findRequiredViewAsType(source, R.id.card_general_info_updated, "field 'mGeneralInfoUpdated'", TextView.class);
    target.mGeneralInfoOrderNumber = Utils.findRequiredViewAsType(source, R.id.card_general_info_order_number, "field 'mGeneralInfoOrderNumber'", TextView.class);
    target.mGeneralInfoStatus = Utils.findRequiredViewAsType(source, R.id.card_general_info_status, "field 'mGeneralInfoStatus'", FrameLayout.class);
    target.mGeneralInfoChannel = Utils.findRequiredViewAsType(source, R.id.card_general_info_channel, "field 'mGeneralInfoChannel'", TextView.class);
    target.mGeneralInfoTotal = Utils.findRequiredViewAsType(source, R.id.card_general_info_total, "field 'mGeneralInfoTotal'", TextView.class);
    target.mCustomerStatus = Utils.findRequiredViewAsType(source, R.id.card_customer_status, "field 'mCustomerStatus'", FrameLayout.class);
    target.mCustomerName = Utils.findRequiredViewAsType(source, R.id.card_customer_name, "field 'mCustomerName'", TextView.class);
    target.mCustomerLanguage = Utils.findRequiredViewAsType(source, R.id.card_customer_language, "field 'mCustomerLanguage'", FlagImageView.class);
    target.mCustomerPhone = Utils.findRequiredViewAsType(source, R.id.card_customer_phone, "field 'mCustomerPhone'", TextView.class);
    target.mCustomerEmail = Utils.findRequiredViewAsType(source, R.id.card_customer_email, "field 'mCustomerEmail'", TextView.class);
    target.mPaymentName = Utils.findRequiredViewAsType(source, R.id.card_payment_name, "field 'mPaymentName'", TextView.class);
    target.mPaymentPrice = Utils.findRequiredViewAsType(source, R.id.card_payment_price, "field 'mPaymentPrice'", TextView.class);
    target.mPaymentStatus = Utils.findRequiredViewAsType(source, R.id.card_payment_status, "field 'mPaymentStatus'", LinearLayout.class);
    target.mShippingName = Utils.findRequiredViewAsType(source, R.id.card_shipping_name, "field 'mShippingName'", TextView.class);
    target.mShippingPrice = Utils.findRequiredViewAsType(source, R.id.card_shipping_price, "field 'mShippingPrice'", TextView.class);
    target.mShippingStatus = Utils.findRequiredViewAsType(source, R.id.card_shipping_status, "field 'mShippingStatus'", LinearLayout.class);
    target.mBillingAddress = Utils.findRequiredViewAsType(source, R.id.card_address_billing_address, "field 'mBillingAddress'", TextView.class);
    target.mShippingAddress = Utils.findRequiredViewAsType(source, R.id.card_address_shipping_address, "field 'mShippingAddress'", TextView.class);
    target.mProductsProgress = Utils.findRequiredViewAsType(source, R.id.card_products_progress, "field 'mProductsProgress'", ProgressBar.class);
    // NonScrollListView and OrderDetailItem are checked against their own classes, just like the
    // platform widgets.
    target.mProductsList = Utils.findRequiredViewAsType(source, R.id.card_products_list, "field 'mProductsList'", NonScrollListView.class);
    target.mProductsShowMore = Utils.findRequiredViewAsType(source, R.id.card_products_show_more, "field 'mProductsShowMore'", TextView.class);
    target.mProductsError = Utils.findRequiredViewAsType(source, R.id.card_products_error, "field 'mProductsError'", LinearLayout.class);
    target.mOrderDetail = Utils.findRequiredViewAsType(source, R.id.card_products_order_detail_holder, "field 'mOrderDetail'", LinearLayout.class);
    target.mOrderDetailSubtotal = Utils.findRequiredViewAsType(source, R.id.card_products_order_detail_subtotal, "field 'mOrderDetailSubtotal'", OrderDetailItem.class);
    target.mOrderDetailPayment = Utils.findRequiredViewAsType(source, R.id.card_products_order_detail_payment, "field 'mOrderDetailPayment'", OrderDetailItem.class);
    target.mOrderDetailShipping = Utils.findRequiredViewAsType(source, R.id.card_products_order_detail_shipping, "field 'mOrderDetailShipping'", OrderDetailItem.class);
    target.mOrderDetailTaxesHolder = Utils.findRequiredViewAsType(source, R.id.card_products_order_detail_taxes_holder, "field 'mOrderDetailTaxesHolder'", LinearLayout.class);
    target.mOrderDetailTotalPrice = Utils.findRequiredViewAsType(source, R.id.card_products_order_detail_total_price, "field 'mOrderDetailTotalPrice'", TextView.class);
    // The return card is bound as a CardView; bindOrderToView only changes its visibility.
    target.mCardReturn = Utils.findRequiredViewAsType(source, R.id.card_return, "field 'mCardReturn'", CardView.class);
  }

  /**
   * Drops the activity's references to its views. The activity must not use these fields after
   * this call.
   */
  @Override
  public void unbind() {
    // The target is read into a local first, so the stored field can be cleared while the body
    // still has the activity to work on.
    OrderDetailActivity target = this.target;
    // A second call finds target null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same fields, in the same order, that the constructor assigned. A field added to
    // one list needs adding to the other too.
    target.mGeneralInfoCountry = null;
    target.mGeneralInfoCreated = null;
    target.mGeneralInfoUpdated = null;
    target.mGeneralInfoOrderNumber = null;
    target.mGeneralInfoStatus = null;
    target.mGeneralInfoChannel = null;
    target.mGeneralInfoTotal = null;
    target.mCustomerStatus = null;
    target.mCustomerName = null;
    target.mCustomerLanguage = null;
    target.mCustomerPhone = null;
    target.mCustomerEmail = null;
    target.mPaymentName = null;
    target.mPaymentPrice = null;
    target.mPaymentStatus = null;
    target.mShippingName = null;
    target.mShippingPrice = null;
    target.mShippingStatus = null;
    target.mBillingAddress = null;
    target.mShippingAddress = null;
    target.mProductsProgress = null;
    target.mProductsList = null;
    target.mProductsShowMore = null;
    target.mProductsError = null;
    target.mOrderDetail = null;
    target.mOrderDetailSubtotal = null;
    target.mOrderDetailPayment = null;
    target.mOrderDetailShipping = null;
    target.mOrderDetailTaxesHolder = null;
    target.mOrderDetailTotalPrice = null;
    target.mCardReturn = null;
  }
}
