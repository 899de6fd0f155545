/*
 * Serializes a provisioning payload as UTF-8 JSON into a request stream, using the payload class
 * given at construction as the declared type.
 */
package com.renratro.passwordvault.provisioning;

import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonWriter;

import app.gson.GsonFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class ProvisioningPayloadWriter extends JsonRequestBody {

    public ProvisioningPayloadWriter(Class<? extends ProvisioningPayload> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void write(Object payload, OutputStream out) throws IOException {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        // A fresh Gson is built for each write with a char[] adapter, so password character arrays
        // are emitted as one JSON string instead of an array of characters.
        GsonFactory.createGsonBuilder()
                .registerTypeAdapter(char[].class, new CharArraySerializer())
                .create()
                .toJson(payload, clazz, writer);
        // Flushing pushes buffered text from the OutputStreamWriter into the stream without
        // closing it.
        writer.flush();
    }

    private static class CharArraySerializer implements JsonSerializer<char[]> {
        @Override
        public JsonElement serialize(char[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(new String(src));
        }
    }
}
