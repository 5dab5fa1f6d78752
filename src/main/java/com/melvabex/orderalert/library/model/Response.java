package com.melvabex.orderalert.library.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Envelope of every API answer: a success flag, the payload and the server's messages.
 */
public class Response<T> {
    public boolean success;
    public T data;
    public List<String> messages = new ArrayList<>();
}
