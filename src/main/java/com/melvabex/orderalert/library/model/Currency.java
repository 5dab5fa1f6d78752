package com.melvabex.orderalert.library.model;

/**
 * The shop's currency: its ISO code and the symbol shown before amounts.
 */
public class Currency {
    public String code;
    public String symbol;
}
