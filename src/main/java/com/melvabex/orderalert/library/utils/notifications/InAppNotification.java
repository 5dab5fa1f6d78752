/*
 * Shows an in-app alert as a long, multi-line snackbar whose background colour depends on the
 * event type given at construction, then gives a long-press haptic pulse on the activity window. A
 * caller builds one instance per alert, can hand it a list with setRecyclerView, and then calls
 * show with a title and message. The title is rendered bold above the message through HTML.
 */
package com.melvabex.orderalert.library.utils.notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.HapticFeedbackConstants;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvabex.orderalert.library.R;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

public class InAppNotification {

    private static final String TYPE_CREATED = "created";
    private static final String TYPE_UPDATED = "updated";
    private static final String TYPE_DELETED = "deleted";
    private static final String TYPE_SHIPPED = "shipped";
    private static final String TYPE_PAID = "paid";

    private Context mContext;
    private Activity mActivity;
    /**
     * Matched case-sensitively against the TYPE_ constants; any other non-null value keeps the
     * default light typography colour.
     */
    private String mType;
    private RecyclerView mRecyclerView;

    public InAppNotification (Context source, Activity displayTarget, String type) {
        mContext = source;
        mActivity = displayTarget;
        mType = type;
    }

    public void show (String title, String message) {
        int color = ContextCompat.getColor(mContext, R.color.oa_typography_light);

        // A null type returns without showing anything or vibrating.
        if (mType != null) {
            switch (mType) {
                case TYPE_CREATED:
                    color = ContextCompat.getColor(mContext, R.color.notification_created);
                    break;
                case TYPE_UPDATED:
                    color = ContextCompat.getColor(mContext, R.color.notification_updated);
                    break;
                case TYPE_DELETED:
                    color = ContextCompat.getColor(mContext, R.color.notification_deleted);
                    break;
                case TYPE_SHIPPED:
                    color = ContextCompat.getColor(mContext, R.color.notification_shipped);
                    break;
                case TYPE_PAID:
                    color = ContextCompat.getColor(mContext, R.color.notification_paid);
                    break;
            }

            Spanned text = Html.fromHtml("<b>" + title + "</b><br>" + message);
            Snackbar snackbar = Snackbar.with(mContext)
                    .type(SnackbarType.MULTI_LINE)
                    .text(text)
                    .textColor(Color.WHITE)
                    .color(color)
                    .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                    .animation(true);

            // Only a list set before this call is attached; setting one later affects only the
            // next show.
            if (mRecyclerView != null) {
                snackbar.attachToRecyclerView(mRecyclerView);
            }

            SnackbarManager.show(snackbar, mActivity);

            // Runs right after the snackbar is handed to the manager, so the pulse goes with every
            // alert that is shown.
            mActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }
}
