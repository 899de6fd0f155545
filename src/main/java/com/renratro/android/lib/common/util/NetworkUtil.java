package com.renratro.android.lib.common.util;

/**
 * Another name of {@link NetworkUtils}.
 */
public class NetworkUtil extends NetworkUtils {
}
