/*
 * Gson factory that wraps the adapter of JsonResponse and its subclasses, so a reply that is not a
 * JSON object still becomes a response. Writing goes straight to the normal adapter. Reading is
 * lenient: it returns null for a JSON null and uses the normal adapter for an object. For anything
 * else it builds an empty instance whose message is the raw text and whose status is -1, which the
 * callbacks treat as a failure.
 */
package com.quavano.ui.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.quavano.ui.retrofit.respnse.JsonResponse;

import java.io.IOException;

public class JsonResponseAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> clz = type.getRawType();
        if (!JsonResponse.class.isAssignableFrom(clz)) {
            // Returning null lets Gson look for another factory for types that are not
            // JsonResponse.
            return null;
        }
        // getDelegateAdapter skips this factory, so the wrapped adapter is not wrapped a second
        // time.
        TypeAdapter<T> adapterDelegate = gson.getDelegateAdapter(this, type);
        return new JsonResponseAdapter<>(clz, adapterDelegate);
    }

    private static class JsonResponseAdapter<T> extends TypeAdapter<T> {
        private Class<? super T> clz;
        private TypeAdapter<T> delegateAdapter;

        JsonResponseAdapter(Class<? super T> clz, TypeAdapter<T> delegateAdapter) {
            this.clz = clz;
            this.delegateAdapter = delegateAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegateAdapter.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            in.setLenient(true);
            T obj = null;
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return obj;
            } else if (in.peek() == JsonToken.BEGIN_OBJECT) {
                obj = delegateAdapter.read(in);
            } else {
                // Non-object body: wrap the raw text as a failed response
                try {
                    // Needs an accessible no-argument constructor; if creation fails, the method
                    // returns null.
                    obj = (T) clz.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (obj == null) {
                    return null;
                }
                StringBuilder builder = new StringBuilder();
                // Each top-level token is appended with a trailing space, so a plain-text body Bad
                // request becomes "Bad request ".
                while (in.peek() != JsonToken.END_DOCUMENT) {
                    builder.append(in.nextString());
                    builder.append(" ");
                }
                ((JsonResponse) obj).setStatusMessage(builder.toString());
                ((JsonResponse) obj).setStatus(-1);
            }
            return obj;
        }
    }
}
