/*
 * Builds each product row of a list view. A row shows the title, a subtitle joined from brand,
 * variant and labelled codes, and a quantity such as "3×". It also shows unit and total prices in
 * the store's currency. getView reuses recycled rows, and appendAttr adds each labelled code with
 * only its value coloured.
 */
package com.melvabex.orderalert.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.library.adapters.AProductsAdapter;
import com.melvabex.orderalert.library.model.Product;
import com.melvabex.orderalert.utils.OrderUtils;

import java.util.ArrayList;

public class ProductsAdapter extends AProductsAdapter {

    public ProductsAdapter(Context context, ArrayList<Product> products) {
        super(context, products);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View retView;
        // Inflates only when no recycled row is offered; every value of a reused row is
        // overwritten below.
        if (convertView == null) {
            retView = LayoutInflater.from(getContext()).inflate(R.layout.subcard_product, parent, false);
        } else {
            retView = convertView;
        }

        Product product = getItem(position);
        SpannableStringBuilder subtitle = new SpannableStringBuilder();
        // Each part is added only when non-null and non-empty. The variant always starts with " ·
        // ", so a variant without a brand gives " · Red".
        if (product.brandTitle != null && !product.brandTitle.equals("")) {
            subtitle.append(product.brandTitle);
        }
        if (product.variantTitle != null && !product.variantTitle.equals("")) {
            subtitle.append(" · ").append(product.variantTitle);
        }
        if (product.articleCode != null && !product.articleCode.equals("")) {
            appendAttr(subtitle, getContext().getString(R.string.order_detail_product_ac), product.articleCode);
        }
        if (product.ean != null && !product.ean.equals("")) {
            appendAttr(subtitle, getContext().getString(R.string.order_detail_product_bc), product.ean);
        }
        if (product.sku != null && !product.sku.equals("")) {
            appendAttr(subtitle, getContext().getString(R.string.order_detail_product_sku), product.sku);
        }

        // A quantity of 3 reads "3×".
        String quantity = product.quantity + "×";

        ((TextView) retView.findViewById(R.id.subcard_product_title)).setText(product.productTitle);
        ((TextView) retView.findViewById(R.id.subcard_product_subtitle)).setText(subtitle);
        ((TextView) retView.findViewById(R.id.subcard_product_quantity)).setText(quantity);
        // A missing price is passed as null to setString, so a reused row never keeps the last
        // product's price; the total price below works the same way.
        if (product.basePrice != null) {
            OrderUtils.setPrice(getContext(),
                    retView.findViewById(R.id.subcard_product_price),
                    product.basePrice.price, getStore().getShopInfo().currency);
        } else {
            OrderUtils.setString(getContext(), retView.findViewById(R.id.subcard_product_price), null);
        }
        if (product.price != null) {
            OrderUtils.setPrice(getContext(),
                    retView.findViewById(R.id.subcard_product_total_price),
                    product.price.price, getStore().getShopInfo().currency);
        } else {
            OrderUtils.setString(getContext(), retView.findViewById(R.id.subcard_product_total_price), null);
        }

        return retView;
    }

    /**
     * Appends " · " and the label in the default colour, then the value under a colour span.
     * Because start is taken after the label, label L and value V colour only V.
     */
    private void appendAttr(SpannableStringBuilder subtitle, String title, String value) {
        int color = ContextCompat.getColor(getContext(), R.color.order_detail_product_main);
        subtitle.append(" · ").append(title);
        int start = subtitle.length();
        subtitle.append(value);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge out of the span, so
        // the next " · " stays uncoloured.
        subtitle.setSpan(new ForegroundColorSpan(color), start, subtitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
