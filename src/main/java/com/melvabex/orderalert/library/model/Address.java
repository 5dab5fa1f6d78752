/*
 * Holds the parts of an address as public fields that Gson fills from the API's order JSON.
 */
package com.melvabex.orderalert.library.model;

/**
 * A billing or shipping address.
 */
public class Address {
    public String countryCode;
    public String name;
    public String street;
    public String postCode;
    public String city;
    public String region;
    public String countryTitle;
}
