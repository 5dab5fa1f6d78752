package com.melvabex.orderalert.library.utils;

import android.widget.TextView;

/**
 * Shows an icon-font glyph, given by its hex code point, as a TextView's text.
 */
public class IconHelper {

    public static void setIcon(TextView textView, String hexCodePoint) {
        textView.setText(hexCodePoint == null ? ""
                : new String(Character.toChars(Integer.parseInt(hexCodePoint, 16))));
    }
}
