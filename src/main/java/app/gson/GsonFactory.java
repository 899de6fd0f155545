/*
 * Returns a new GsonBuilder each call, with Base64 byte arrays, formatted dates, per-direction
 * skipping driven by @Expose and HTML escaping turned off. Callers may add settings before
 * create().
 */
package app.gson;

import com.google.gson.GsonBuilder;

import java.util.Date;

public class GsonFactory {
    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(byte[].class, new ByteArrayJsonAdapter())
                .registerTypeAdapter(Date.class, new DateJsonAdapter())
                .addSerializationExclusionStrategy(new SerializeExclusionStrategy())
                .addDeserializationExclusionStrategy(new DeserializeExclusionStrategy())
                .disableHtmlEscaping();
    }
}
