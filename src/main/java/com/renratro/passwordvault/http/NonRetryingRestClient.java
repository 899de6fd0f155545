/*
 * RestClient backed by a RetryingHttpClient created with public-key pin checking switched off.
 */
package com.renratro.passwordvault.http;

import android.content.Context;

import com.renratro.android.lib.common.http.rest.RestClient;

public class NonRetryingRestClient extends RestClient {
    public NonRetryingRestClient(Context context) {
        super(context, new RetryingHttpClient(false));
    }
}
