package com.renratro.android.lib.common.configuration;

/**
 * Another name of the factory {@link AppClassRegistry}: the same classes.
 */
public class ObjectFactory extends AppClassRegistry {
    private static final ObjectFactory instance = new ObjectFactory();

    public static ObjectFactory getInstance() {
        return instance;
    }

    public Object create(String name, Class<?>[] types, Object... args) {
        return newInstance(name, types, args);
    }
}
