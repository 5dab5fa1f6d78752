package com.melvabex.orderalert.library.model;

/**
 * An amount in the shop's currency.
 */
public class Price {
    public float price;
}
