/*
 * Builds one navigation drawer row from an inflated layout that holds an icon text view and a
 * label text view, styled from XML attributes. Constructors that receive attributes inflate first
 * and then apply the icon glyph, the label, and their colours and sizes. The context-only
 * constructor just inflates, leaving both views with the layout's own values.
 */
package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.utils.IconHelper;

public class DrawerItemView extends LinearLayout {
    private TextView mIcon;
    private TextView mText;

    public DrawerItemView(Context context) {
        super(context);
        init(context);
    }

    public DrawerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context) {
        inflate(context, R.layout.li_nav_drawer, this);

        // Get components reference
        mIcon = findViewById(R.id.li_nav_icon);
        mText = findViewById(R.id.li_nav_text);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context);

        // Get customs attr
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerItemView, 0, 0);

        String icon = ta.getString(R.styleable.DrawerItemView_ico);
        int icoColor = ta.getColor(R.styleable.DrawerItemView_icoColor, ContextCompat.getColor(context, R.color.nav_drawer_list_icon));
        // The fallback dimension is cast to int, dropping any fraction, while an XML value is
        // converted to whole pixels by getDimensionPixelSize.
        int icoSize = ta.getDimensionPixelSize(R.styleable.DrawerItemView_icoSize, (int) context.getResources().getDimension(R.dimen.nav_drawer_default_icon_size));
        String text = ta.getString(R.styleable.DrawerItemView_text);
        int textColor = ta.getColor(R.styleable.DrawerItemView_textColor, ContextCompat.getColor(context, R.color.nav_drawer_list_text));
        int textSize = ta.getDimensionPixelSize(R.styleable.DrawerItemView_textSize, (int) context.getResources().getDimension(R.dimen.nav_drawer_default_text_size));

        // Apply customs attr
        IconHelper.setIcon(mIcon, icon);
        mIcon.setTextColor(icoColor);
        // Sizes are already in pixels, so COMPLEX_UNIT_PX stops them from being scaled a second
        // time.
        mIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, icoSize);


        mText.setText(text);
        mText.setTextColor(textColor);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Cleanup
        ta.recycle();
    }
}
