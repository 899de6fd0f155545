package com.renratro.android.lib.common.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service-class registry: service classes and retry processors by name.
 * ServiceConfiguration and ClassConfiguration are other names of it.
 */
public class ClassRegistry {
    private static final ClassRegistry instance = new ClassRegistry();
    private static final Map<String, Class<?>> services = new ConcurrentHashMap<String, Class<?>>();
    private static final Map<String, Object> processors = new ConcurrentHashMap<String, Object>();

    public static ClassRegistry getInstance() {
        return instance;
    }

    public void registerService(String name, Class<?> serviceClass) {
        services.put(name, serviceClass);
    }

    public Class<?> getServiceClass(String name) {
        return services.get(name);
    }

    public Class<?> lookupClass(String name) {
        return getServiceClass(name);
    }

    public void registerProcessor(String name, Object processor) {
        processors.put(name, processor);
    }

    /**
     * Null when nothing is registered under the name.
     */
    public Object getProcessor(String name) {
        return name == null ? null : processors.get(name);
    }
}
