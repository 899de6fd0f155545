/*
 * Keeps a thread-safe list of handler objects for each name. Callers register and remove handlers,
 * and readers such as the configuration-change code fetch copies of a list. The lists are
 * copy-on-write values in a concurrent map, and an object equal to one already in a list is not
 * added again.
 */
package com.renratro.android.lib.common.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named lists of handler objects, such as "NetworkChangedHandler". A handler registered by class
 * is made with its no-arg constructor.
 */
public class ConfigurationHandlers {
    private static final ConfigurationHandlers instance = new ConfigurationHandlers();
    private final Map<String, CopyOnWriteArrayList<Object>> handlers = new ConcurrentHashMap<String, CopyOnWriteArrayList<Object>>();

    public static ConfigurationHandlers getInstance() {
        return instance;
    }

    public void registerHandler(String name, Class<?> handlerClass) {
        try {
            // A new instance is made on each call. Two calls with the same class therefore add two
            // handlers, unless the class's equals makes its instances equal.
            register(name, handlerClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create handler " + handlerClass, e);
        }
    }

    public void registerHandler(String name, Object handler) {
        register(name, handler);
    }

    public void register(String name, Object handler) {
        CopyOnWriteArrayList<Object> list = handlers.get(name);
        // Calling putIfAbsent and then get again keeps a single list per name, even when two
        // threads register the first handler at the same time.
        if (list == null) {
            handlers.putIfAbsent(name, new CopyOnWriteArrayList<Object>());
            list = handlers.get(name);
        }
        list.addIfAbsent(handler);
    }

    public void unregisterHandler(String name, Object handler) {
        unregister(name, handler);
    }

    public void unregister(String name, Object handler) {
        CopyOnWriteArrayList<Object> list = handlers.get(name);
        if (list != null) {
            list.remove(handler);
        }
    }

    /**
     * Removes every handler of the given class.
     */
    public void unregister(String name, Class<?> handlerClass) {
        CopyOnWriteArrayList<Object> list = handlers.get(name);
        if (list != null) {
            // A CopyOnWriteArrayList iterator walks a snapshot, so removing inside the loop does
            // not throw. The class must match exactly, so subclass instances stay.
            for (Object handler : list) {
                if (handler.getClass() == handlerClass) {
                    list.remove(handler);
                }
            }
        }
    }

    /**
     * A snapshot of the handlers under the name; empty when there are none.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getHandlers(String name) {
        CopyOnWriteArrayList<Object> list = handlers.get(name);
        // The copy lets callers change or iterate the returned list without touching the registry.
        return list == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) (List<?>) list);
    }
}
