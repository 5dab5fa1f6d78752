/*
 * Compound row view that stacks a title, a text and a price, using TextViews from an inflated
 * layout. Each constructor inflates the layout and caches the three TextViews first. The XML
 * constructors then copy three string attributes into them. The price is set from a float and
 * formatted with the current store's currency.
 */
package com.melvabex.orderalert.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.utils.OrderUtils;

public class OrderDetailItem extends LinearLayout {

    private TextView mTitle;
    private TextView mText;
    private TextView mPrice;

    public OrderDetailItem(Context context) {
        super(context);
        init(context);
    }

    public OrderDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OrderDetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Must run before any setter or getter, since every one of them dereferences the three cached
     * TextViews.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        setFocusable(true);
        inflate(context, R.layout.order_detail_item, this);
        mTitle = findViewById(R.id.order_detail_item_title);
        mText = findViewById(R.id.order_detail_item_text);
        mPrice = findViewById(R.id.order_detail_item_price);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context);
        // A missing attribute comes back from getString as null, which leaves that TextView empty.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OrderDetailItem, 0, 0);
        String title = a.getString(R.styleable.OrderDetailItem_detailItemTitle);
        String text = a.getString(R.styleable.OrderDetailItem_detailItemText);
        String price = a.getString(R.styleable.OrderDetailItem_detailItemPrice);
        mTitle.setText(title);
        mText.setText(text);
        mPrice.setText(price);
        // Recycle only after the last read, since the array must not be used afterwards.
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public CharSequence getText() {
        return mText.getText();
    }

    /**
     * Formatting goes through OrderUtils with the current store's currency, so a current store
     * with shop info must be resolvable whenever this is called.
     */
    public void setPrice(float price) {
        OrderUtils.setPrice(getContext(), mPrice, price, StoreManager.get().getCurrentStore(getContext()).getShopInfo().currency);
    }

    /**
     * Returns the formatted text on screen, not the float given to setPrice.
     */
    public CharSequence getPrice() {
        return mPrice.getText();
    }
}
