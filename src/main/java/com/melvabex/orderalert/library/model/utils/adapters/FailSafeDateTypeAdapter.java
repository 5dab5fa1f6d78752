/*
 * Wraps Gson's own Date adapter so that a date it cannot parse becomes null for that field while
 * the rest of the object still loads. FACTORY, once registered with a Gson, answers only for Date
 * and returns null for other types so Gson keeps looking; writing is passed straight through.
 */
package com.melvabex.orderalert.library.model.utils.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Reads dates with Gson's configured pattern, but gives null for a date it cannot read instead of
 * failing the whole response.
 */
public class FailSafeDateTypeAdapter extends TypeAdapter<Date> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != Date.class)
                return null;
            // getDelegateAdapter skips this factory, so the wrapper gets the adapter Gson would
            // use without it instead of wrapping itself without end.
            return (TypeAdapter<T>) new FailSafeDateTypeAdapter(gson.getDelegateAdapter(this, TypeToken.get(Date.class)));
        }
    };

    private final TypeAdapter<Date> mDelegate;

    private FailSafeDateTypeAdapter(TypeAdapter<Date> delegate) {
        mDelegate = delegate;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        mDelegate.write(out, value);
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        try {
            // Only JsonParseException, which includes JsonSyntaxException from a bad date string,
            // becomes null; an IOException from the reader still fails the read.
            return mDelegate.read(in);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
