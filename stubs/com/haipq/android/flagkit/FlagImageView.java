/*
 * Stand-in for FlagKit's FlagImageView (com.haipq.android:flagkit), which no registry here serves:
 * it keeps the country code and shows a plain placeholder instead of the country's flag.
 */
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FlagImageView extends AppCompatImageView {

    private String mCountryCode;

    public FlagImageView(Context context) {
        super(context);
    }

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
        setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }
}
