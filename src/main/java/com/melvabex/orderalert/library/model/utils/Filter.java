package com.melvabex.orderalert.library.model.utils;

import java.io.Serializable;

/**
 * The day the stream shows: its date ("yyyy-MM-dd") and the name shown for it.
 */
public class Filter implements Serializable {
    public String name;
    public String date;

    public Filter(String name, String date) {
        this.name = name;
        this.date = date;
    }
}
