package com.melvabex.orderalert.library.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads any JSON value into a JsonString: a primitive as its plain text, anything else as JSON.
 */
public class JsonStringDeserializer implements JsonDeserializer<JsonString> {

    @Override
    public JsonString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new JsonString(json.isJsonPrimitive() ? json.getAsString() : json.toString());
    }
}
