/*
 * Holds one order as Gson reads it from the API: customer, both addresses, total, source, payment
 * and shipping lines and tax rates.
 */
package com.melvabex.orderalert.library.model;

import java.util.Date;
import java.util.List;

/**
 * One order of the shop.
 */
public class Order {
    public String id;
    public String number;
    public Date created;
    public Date updated;
    public Customer customer;
    public Address billingAddress;
    public Address shippingAddress;
    public Price price;
    public String source;
    public List<ExpenseItem> paymentItems;
    public List<ExpenseItem> shippingItems;
    public List<TaxRate> taxRates;
}
