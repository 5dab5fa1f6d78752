/*
 * Static helpers that write order data into given views. Most texts go through setString, which
 * shows the missing-data text for null or empty values. Both coloured boxes share setBox, which
 * sets the text and tints the box background. Status strings are matched exactly, and any unknown
 * value gets the unknown colour.
 */
package com.melvabex.orderalert.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.model.Status;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fills order views (texts, dates, prices and the coloured status boxes) the same way on the
 * stream cards and the detail screen.
 */
public class OrderUtils {

    public static void setString(Context context, TextView view, String text) {
        // Null and empty are treated alike, so callers can pass null to get the placeholder.
        view.setText(text == null || text.isEmpty() ? context.getString(R.string.missing_data) : text);
    }

    /**
     * The short form (stream cards) shows only the time, the long form the date and time.
     */
    public static void setDates(Context context, TextView createdView, TextView updatedView, Date created, Date updated, boolean shortForm) {
        // A new formatter is built per call and formats in the device's default locale and time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat(shortForm ? "HH:mm" : "dd-MM-yyyy HH:mm", Locale.getDefault());
        // A null date passes null on, so the missing-data text replaces the whole date label.
        setString(context, createdView, created == null ? null : context.getString(R.string.order_date_created, format.format(created)));
        setString(context, updatedView, updated == null ? null : context.getString(R.string.order_date_updated, format.format(updated)));
    }

    public static void setPrice(Context context, TextView view, float price, Currency currency) {
        // For example, a price of 12.5 becomes the symbol followed by 12.50. The decimal separator
        // follows the device locale, so it may be a comma.
        view.setText(String.format(Locale.getDefault(), "%s %.2f", currency.symbol, price));
    }

    public static void setStatus(Context context, FrameLayout statusBox, Status status) {
        int color;
        // Matching is case-sensitive, so a value like New gets the unknown colour.
        switch (status.status) {
            case "new": color = R.color.status_box_new; break;
            case "processing": color = R.color.status_box_processing; break;
            case "completed": color = R.color.status_box_completed; break;
            case "cancelled": color = R.color.status_box_cancelled; break;
            case "returned": color = R.color.card_order_return; break;
            default: color = R.color.status_box_unknown;
        }
        setBox(context, statusBox, status.title, color);
    }

    public static boolean isOrderReturned(BaseOrder order) {
        // Comparing from the literal's side means a null status string gives false instead of
        // throwing.
        return "returned".equals(order.status.status);
    }

    public static void setCustomerStatus(Context context, FrameLayout statusBox, boolean newCustomer) {
        setBox(context, statusBox, context.getString(newCustomer ? R.string.customer_new : R.string.customer_returning),
                newCustomer ? R.color.status_box_new : R.color.status_box_completed);
    }

    /**
     * Shows a payment or shipping state in the layout's TextView, green when done and red when
     * not.
     */
    public static void setInfoStatus(Context context, LinearLayout layout, String status) {
        // The layout's first child must be a TextView, or the cast fails.
        TextView text = (TextView) layout.getChildAt(0);
        int color = R.color.info_status_done;
        // For example, paid and shipped stay green, and not_paid and not_shipped turn red.
        // Anything else, such as refunded, shows as its raw text in the unknown colour, and null
        // shows the missing-data text in that colour.
        if ("paid".equals(status))
            text.setText(R.string.info_status_paid);
        else if ("shipped".equals(status))
            text.setText(R.string.info_status_shipped);
        else {
            color = R.color.info_status_not_done;
            if ("not_paid".equals(status))
                text.setText(R.string.info_status_not_paid);
            else if ("not_shipped".equals(status))
                text.setText(R.string.info_status_not_shipped);
            else {
                setString(context, text, status);
                color = R.color.status_box_unknown;
            }
        }
        text.setTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * One line each for the name, the street, the postcode with the city, the region and the
     * country; empty parts are left out.
     */
    public static void setAddress(Context context, TextView view, String name, String street, String postCode, String city, String region, String countryTitle) {
        StringBuilder address = new StringBuilder();
        // For example, name A, a null street, postcode 1000 and a null city give two lines, A and
        // 1000. The trim in join keeps a lone postcode or city free of a stray space.
        for (String line : new String[]{name, street, join(postCode, city), region, countryTitle}) {
            if (line != null && !line.isEmpty())
                address.append(address.length() > 0 ? "\n" : "").append(line);
        }
        // When every part is empty the builder is empty, so the missing-data text is shown.
        setString(context, view, address.toString());
    }

    private static String join(String postCode, String city) {
        return ((postCode == null ? "" : postCode) + " " + (city == null ? "" : city)).trim();
    }

    private static void setBox(Context context, FrameLayout statusBox, String text, int color) {
        TextView statusText = statusBox.findViewById(R.id.status_box_text);
        setString(context, statusText, text);
        statusText.setTextColor(ContextCompat.getColor(context, R.color.status_box_text));
        // SRC_ATOP tints only where the background drawable already has pixels, so its shape is
        // kept.
        statusBox.getBackground().setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
    }
}
