package com.renratro.android.lib.common.configuration;

/**
 * Another name of the object registry {@link AppConfiguration}: the same objects.
 */
public class ObjectRegistry extends AppConfiguration {
    private static final ObjectRegistry instance = new ObjectRegistry();

    public static ObjectRegistry getInstance() {
        return instance;
    }
}
