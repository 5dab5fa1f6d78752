package com.melvabex.orderalert.library.model;

import java.util.List;

/**
 * The products of one order.
 */
public class Products {
    public List<Product> products;
}
