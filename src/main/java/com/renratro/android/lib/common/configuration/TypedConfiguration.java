package com.renratro.android.lib.common.configuration;

/**
 * Another name of the typed configuration {@link AppConfiguration2}: the same values.
 */
public class TypedConfiguration extends AppConfiguration2 {
    private static final TypedConfiguration instance = new TypedConfiguration();

    public static TypedConfiguration getInstance() {
        return instance;
    }
}
