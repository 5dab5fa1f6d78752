/*
 * Base list adapter for an order's product rows, with access to the current store.
 */
package com.melvabex.orderalert.library.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melvabex.orderalert.library.model.Product;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.StoreManager;

import java.util.ArrayList;

/**
 * Holds the products of an order; subclasses build the rows.
 */
public abstract class AProductsAdapter extends ArrayAdapter<Product> {

    public AProductsAdapter(Context context, ArrayList<Product> products) {
        // Resource 0 means the default row inflation cannot be used; subclasses must build each
        // row in getView.
        super(context, 0, products);
    }

    protected Store getStore() {
        // Looked up on every call, so it reflects a store switch; it can be null.
        return StoreManager.get().getCurrentStore(getContext());
    }
}
