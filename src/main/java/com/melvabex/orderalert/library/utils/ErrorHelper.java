/*
 * Picks a title and text string resource pair from an error code, puts them with one
 * connection-error icon into the error box's child views, and makes the box visible.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;

/**
 * Fills and shows an error page: 1 server error, 2 no connection, otherwise a failed connection.
 */
public class ErrorHelper {

    public static void showErrorPage(Context context, RelativeLayout errorBox, int type) {
        int title, text;
        // Any other code, such as 0 or -1, falls through to the last pair. The icon is the same in
        // every case.
        if (type == 1) {
            title = R.string.error_server_title;
            text = R.string.error_server_text;
        } else if (type == 2) {
            title = R.string.error_no_connection_title;
            text = R.string.error_no_connection_text;
        } else {
            title = R.string.error_connection_failed_title;
            text = R.string.error_connection_failed_text;
        }
        ((ImageView) errorBox.findViewById(R.id.error_icon)).setImageResource(R.drawable.ic_connection_error);
        ((TextView) errorBox.findViewById(R.id.error_title)).setText(context.getString(title));
        ((TextView) errorBox.findViewById(R.id.error_text)).setText(context.getString(text));
        // The box is only ever shown here and never hidden, so it stays visible until some other
        // code hides it.
        errorBox.setVisibility(View.VISIBLE);
    }
}
