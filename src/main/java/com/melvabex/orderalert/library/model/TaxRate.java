package com.melvabex.orderalert.library.model;

/**
 * A tax rate (a fraction, 0.21 for 21%) and the amount it adds.
 */
public class TaxRate {
    public String name;
    public Float rate;
    public float amount;
}
