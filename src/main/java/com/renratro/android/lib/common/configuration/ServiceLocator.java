package com.renratro.android.lib.common.configuration;

/**
 * Another name of the factory {@link AppClassRegistry}: the same classes.
 */
public class ServiceLocator extends AppClassRegistry {
    private static final ServiceLocator instance = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return instance;
    }
}
