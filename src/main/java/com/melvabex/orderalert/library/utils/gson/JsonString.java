package com.melvabex.orderalert.library.utils.gson;

/**
 * A JSON value kept as its text, whatever its JSON type.
 */
public class JsonString {
    public final String value;

    public JsonString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
