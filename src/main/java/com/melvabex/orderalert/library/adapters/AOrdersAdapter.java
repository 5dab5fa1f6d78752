/*
 * Base list adapter for order cards. It keeps the order list it was given and sizes itself from
 * it. Subclasses create and bind the view holders.
 */
package com.melvabex.orderalert.library.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.melvabex.orderalert.library.adapters.holder.ABaseViewHolder;
import com.melvabex.orderalert.library.model.BaseOrder;

import java.util.List;

/**
 * Base of the stream's order list; the list is the stream fragment's own, filled by each load.
 */
public abstract class AOrdersAdapter<VH extends ABaseViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    /**
     * The caller's list is kept without copying. Changes made to it by its owner appear after a
     * notify call on this adapter.
     */
    private final List<BaseOrder> mOrders;
    private String mDateName;

    public AOrdersAdapter(Context context, List<BaseOrder> orders, String dateName) {
        mContext = context;
        mOrders = orders;
        mDateName = dateName;
    }

    public List<BaseOrder> getOrders() {
        return mOrders;
    }

    public Context getContext() {
        return mContext;
    }

    public void setDateName(String dateName) {
        mDateName = dateName;
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's current size, so an empty list gives an empty stream.
        return mOrders.size();
    }
}
