package com.melvabex.orderalert.library.model;

/**
 * The signed-in shop as the API describes it.
 */
public class ShopInfo {
    public long id;
    public long platformId;
    public String email;
    public String eshopName;
    public Currency currency;

    @Override
    public String toString() {
        return "ShopInfo{id=" + id + ", platformId=" + platformId + ", eshopName=" + eshopName + "}";
    }
}
