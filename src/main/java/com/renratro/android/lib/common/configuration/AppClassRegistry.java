package com.renratro.android.lib.common.configuration;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The factory: classes registered by name, and new instances of them. ServiceLocator and
 * ObjectFactory are other names of it.
 */
public class AppClassRegistry {
    private static final AppClassRegistry instance = new AppClassRegistry();
    private static final Map<String, Class<?>> classes = new ConcurrentHashMap<String, Class<?>>();

    public static AppClassRegistry getInstance() {
        return instance;
    }

    public void register(String name, Class<?> clazz) {
        classes.put(name, clazz);
    }

    /**
     * A new instance made with the no-arg constructor, or null when nothing is registered.
     */
    public Object get(String name) {
        return newInstance(name, new Class[0]);
    }

    /**
     * A new instance made with the constructor of the given parameter types, or null when nothing
     * is registered under the name.
     */
    public Object newInstance(String name, Class<?>[] types, Object... args) {
        Class<?> clazz = classes.get(name);
        if (clazz == null) {
            return null;
        }
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + name, e);
        }
    }
}
