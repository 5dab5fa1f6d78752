package com.melvabex.orderalert.library.adapters.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvabex.orderalert.library.model.BaseOrder;

/**
 * Order card holder: keeps its order and opens its detail, ignoring a second tap that follows
 * the first within a second.
 */
public abstract class ABaseViewHolder extends RecyclerView.ViewHolder {

    private static final long DOUBLE_TAP_MS = 1000;

    private BaseOrder mOrder;
    private long mLastClick;

    public ABaseViewHolder(View view) {
        super(view);
    }

    public void setOrder(BaseOrder order) {
        mOrder = order;
    }

    protected boolean clickedBefore() {
        long now = System.currentTimeMillis();
        boolean clickedBefore = now - mLastClick < DOUBLE_TAP_MS;
        mLastClick = now;
        return clickedBefore;
    }

    protected void openOrderDetail(Context context) {
        startOrderDetailActivity(mOrder);
    }

    protected abstract void startOrderDetailActivity(BaseOrder order);

    protected Context getContext() {
        return itemView.getContext();
    }
}
