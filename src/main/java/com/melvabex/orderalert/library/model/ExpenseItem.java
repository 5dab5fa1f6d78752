package com.melvabex.orderalert.library.model;

import java.util.List;

/**
 * A payment or shipping line of an order, with its status (for example "paid" or "shipped").
 */
public class ExpenseItem {
    public String title;
    public Price price;
    public String status;
    public List<TaxRate> taxRates;
}
