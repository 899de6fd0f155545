package com.renratro.android.lib.common.configuration;

/**
 * Another name of the service-class registry {@link ClassRegistry}: the same classes.
 */
public class ServiceConfiguration extends ClassRegistry {
    private static final ServiceConfiguration instance = new ServiceConfiguration();

    public static ServiceConfiguration getInstance() {
        return instance;
    }
}
