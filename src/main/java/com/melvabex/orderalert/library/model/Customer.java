package com.melvabex.orderalert.library.model;

/**
 * The customer who placed an order.
 */
public class Customer {
    public String name;
    public String phone;
    public String email;
    public boolean newCustomer;
}
