package com.melvabex.orderalert.library.model;

/**
 * An order's status code (for example "new", "processing", "cancelled", "returned") and its title.
 */
public class Status {
    public String status;
    public String title;
}
