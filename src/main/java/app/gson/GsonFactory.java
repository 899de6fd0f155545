package app.gson;

import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Each call returns a fresh builder, so callers may add settings without affecting one another.
 */
public class GsonFactory {
    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder()
                .a(byte[].class, new ByteArrayJsonAdapter())
                .a(Date.class, new DateJsonAdapter())
                .b(new SerializeExclusionStrategy())
                .a(new DeserializeExclusionStrategy())
                .b();
    }
}
