/*
 * Base for switch preferences whose subclasses pick their own layout: every constructor chains to
 * the framework switch and then calls setCustomLayoutResource. That hook runs before a subclass's
 * field initializers, so it can rely only on constants and the inherited preference state.
 */
package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public abstract class AStatusSwitchPreferenceCompat extends SwitchPreferenceCompat {
    public AStatusSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setCustomLayoutResource();
    }

    public AStatusSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomLayoutResource();
    }

    public AStatusSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomLayoutResource();
    }

    abstract protected void setCustomLayoutResource();
}
