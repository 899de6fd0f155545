package com.renratro.android.lib.common.configuration;

/**
 * Another name of the service-class registry {@link ClassRegistry}: the same classes.
 */
public class ClassConfiguration extends ClassRegistry {
    private static final ClassConfiguration instance = new ClassConfiguration();

    public static ClassConfiguration getInstance() {
        return instance;
    }
}
