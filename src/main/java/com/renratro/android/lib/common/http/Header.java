package com.renratro.android.lib.common.http;

/**
 * One HTTP header.
 */
public interface Header {
    String getName();

    String getValue();
}
