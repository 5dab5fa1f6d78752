/*
 * Holds one product line of an order; quantity is an Integer, so it stays null when the answer
 * leaves it out.
 */
package com.melvabex.orderalert.library.model;

/**
 * One product line of an order.
 */
public class Product {
    public String productTitle;
    public String brandTitle;
    public String variantTitle;
    public String articleCode;
    public String ean;
    public String sku;
    public Integer quantity;
    public Price basePrice;
    public Price price;
}
