package com.melvabex.orderalert.library.model;

import java.util.List;

/**
 * The orders of one request.
 */
public class BaseOrders {
    public List<BaseOrder> orders;
}
