/*
 * Shows each order of the list as a card in a RecyclerView and opens the order's detail screen
 * when a card is tapped. onBindViewHolder fills the number, dates, customer name, country flag,
 * price and status from the BaseOrder. It also switches the card between its normal look and a
 * returned look with orange accents. The store read in the constructor supplies the currency for
 * prices. The inner ViewHolder is bound through ButterKnife and overrides startOrderDetailActivity
 * to launch OrderDetailActivity with the order attached.
 */
package com.melvabex.orderalert.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.haipq.android.flagkit.FlagImageView;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.activities.OrderDetailActivity;
import com.melvabex.orderalert.library.adapters.AOrdersAdapter;
import com.melvabex.orderalert.library.adapters.holder.ABaseViewHolder;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.utils.OrderUtils;

import java.util.List;

public class OrdersAdapter extends AOrdersAdapter<OrdersAdapter.ViewHolder> {

    /**
     * The current store is read once at construction and its shop currency formats every card's
     * price, so switching store needs a new adapter.
     */
    private Store mStore;

    public OrdersAdapter(@NonNull Context context, List<BaseOrder> orders, String filter) {
        super(context, orders, filter);
        mStore = StoreManager.get().getCurrentStore(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersAdapter.ViewHolder holder, int position) {
        BaseOrder order = getOrders().get(position);
        holder.setOrder(order);

        // Both branches set the visibility because a recycled holder keeps the state left by the
        // order it showed before.
        if (order.isNew) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
        }
        OrderUtils.setString(getContext(), holder.number,
                order.order.number);
        OrderUtils.setDates(getContext(), holder.created, holder.updated,
                order.order.created, order.order.updated, true);
        // Without a customer the name is passed as null, so setString decides what an absent name
        // shows.
        if (order.order.customer != null) {
            OrderUtils.setString(getContext(), holder.name,
                    order.order.customer.name);
        } else {
            OrderUtils.setString(getContext(), holder.name, null);
        }
        // Clearing the drawable when there is no country code keeps a recycled card from showing
        // the previous order's flag.
        if (order.order.billingAddress != null && order.order.billingAddress.countryCode != null) {
            holder.country.setCountryCode(order.order.billingAddress.countryCode);
        } else {
            holder.country.setImageDrawable(null);
        }
        OrderUtils.setPrice(getContext(), holder.price,
                order.order.price.price, mStore.getShopInfo().currency);
        OrderUtils.setStatus(getContext(), holder.status, order.status);

        // A returned order recolours the status box, price and icon. The else branch applies
        // setStatus again, restores the normal price colour and drops the icon filter, undoing
        // that look on a recycled card.
        if (OrderUtils.isOrderReturned(order)) {
            int orange = ContextCompat.getColor(getContext(), R.color.card_order_return);
            holder.returned.setVisibility(View.VISIBLE);
            ((TextView) holder.status.findViewById(R.id.status_box_text)).
                    setTextColor(Color.WHITE);
            // SRC_ATOP paints orange only over the background drawable's existing pixels, so its
            // shape and transparent areas are kept.
            holder.status.getBackground().setColorFilter(orange, PorterDuff.Mode.SRC_ATOP);
            holder.price.setTextColor(orange);
            holder.icon.setColorFilter(orange);
        } else {
            holder.returned.setVisibility(View.GONE);
            OrderUtils.setStatus(getContext(), holder.status, order.status);
            holder.price.setTextColor(ContextCompat.getColor(getContext(), R.color.card_order_price));
            holder.icon.setColorFilter(null);
        }
    }

    public class ViewHolder extends ABaseViewHolder {
        @BindView(R.id.card_order_border)
        FrameLayout border;
        @BindView(R.id.card_order_status)
        FrameLayout status;
        @BindView(R.id.card_order_return)
        LinearLayout returned;
        @BindView(R.id.card_order_number)
        TextView number;
        @BindView(R.id.card_order_created)
        TextView created;
        @BindView(R.id.card_order_updated)
        TextView updated;
        @BindView(R.id.card_order_customer_name)
        TextView name;
        @BindView(R.id.card_order_price)
        TextView price;
        @BindView(R.id.card_order_ic_name)
        ImageView icon;
        @BindView(R.id.card_order_country)
        FlagImageView country;

        ViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The click handler returns early when clickedBefore reports true; otherwise it hides
            // the new-order border at once, before opening details.
            view.setOnClickListener(v -> {
                if (clickedBefore())
                    return;
                border.setVisibility(View.GONE);
                openOrderDetail(getContext());
            });
        }

        @Override
        protected void startOrderDetailActivity(BaseOrder order) {
            Intent intent = new Intent(getContext(), OrderDetailActivity.class);
            // The order travels under the key "Order", so the receiving activity must read that
            // same key.
            intent.putExtra("Order", order);
            getContext().startActivity(intent);
        }
    }
}
