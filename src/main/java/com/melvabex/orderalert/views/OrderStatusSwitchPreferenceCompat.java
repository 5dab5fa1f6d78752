/*
 * Switch preference whose row, built from its own layout, shows an order status in a colored box.
 * Status text, box color and text color are read once from XML attributes at construction. The two
 * colors fall back to the status_box_unknown and status_box_text color resources. On each bind,
 * after the superclass binds the rest of the row, the stored values are applied to the box and its
 * label.
 */
package com.melvabex.orderalert.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.library.views.AStatusSwitchPreferenceCompat;

public class OrderStatusSwitchPreferenceCompat extends AStatusSwitchPreferenceCompat {

    /**
     * Stays null when no status text attribute is given, and binding then keeps the layout's own
     * label text.
     */
    private String mStatus = null;
    private int mStatusColor = 0;
    private int mStatusTextColor = 0;

    public OrderStatusSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OrderStatusSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public OrderStatusSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void setCustomLayoutResource() {
        setLayoutResource(R.layout.pref_order_status);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        FrameLayout statusBox = holder.itemView.findViewById(R.id.order_status);
        TextView statusBoxText = holder.itemView.findViewById(R.id.status_box_text);

        // A color of zero counts as unset and is skipped, so fully transparent black can never be
        // applied; SRC_ATOP tints the box background and keeps its shape.
        if (mStatusColor != 0) {
            statusBox.getBackground().setColorFilter(mStatusColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (mStatus != null) {
            statusBoxText.setText(mStatus);
        }

        if (mStatusTextColor != 0) {
            statusBoxText.setTextColor(mStatusTextColor);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes come from the AStatusSwitchPreferenceCompat styleable rather than one named
        // after this class.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AStatusSwitchPreferenceCompat, 0, 0);
        mStatus = a.getString(R.styleable.AStatusSwitchPreferenceCompat_orderStatusText);
        mStatusColor = a.getColor(R.styleable.AStatusSwitchPreferenceCompat_orderStatusBoxColor, ContextCompat.getColor(context, R.color.status_box_unknown));
        mStatusTextColor = a.getColor(R.styleable.AStatusSwitchPreferenceCompat_orderStatusTextColor, ContextCompat.getColor(context, R.color.status_box_text));
        a.recycle();
    }
}
