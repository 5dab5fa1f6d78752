/*
 * Connects the ten views of an order card to the fields of an OrdersAdapter.ViewHolder, and later
 * detaches them. The constructor finds each view by id under the given root, and
 * findRequiredViewAsType fails if a view is missing or has another type. unbind clears the holder
 * reference and every field, and it may be called at most once per binding.
 */
package com.melvabex.orderalert.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.haipq.android.flagkit.FlagImageView;
import com.melvabex.orderalert.R;

public class OrdersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OrdersAdapter.ViewHolder target;

  @UiThread
  public OrdersAdapter$ViewHolder_ViewBinding(OrdersAdapter.ViewHolder target, View source) {
    this.target = target;

    target.border = Utils.findRequiredViewAsType(source, R.id.card_order_border, "field 'border'", FrameLayout.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.card_order_status, "field 'status'", FrameLayout.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.card_order_number, "field 'number'", TextView.class);
    target.created = Utils.findRequiredViewAsType(source, R.id.card_order_created, "field 'created'", TextView.class);
    target.updated = Utils.findRequiredViewAsType(source, R.id.card_order_updated, "field 'updated'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.card_order_customer_name, "field 'name'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.card_order_price, "field 'price'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.card_order_ic_name, "field 'icon'", ImageView.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.card_order_country, "field 'country'", FlagImageView.class);
    target.returned = Utils.findRequiredViewAsType(source, R.id.card_order_return, "field 'returned'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrdersAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so callers must pair each binding
    // with a single unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the holder reference before the fields is what makes any later unbind fail at the
    // check above.
    this.target = null;

    target.border = null;
    target.status = null;
    target.number = null;
    target.created = null;
    target.updated = null;
    target.name = null;
    target.price = null;
    target.icon = null;
    target.country = null;
    target.returned = null;
  }
}
