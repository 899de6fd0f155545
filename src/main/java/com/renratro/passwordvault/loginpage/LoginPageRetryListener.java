package com.renratro.passwordvault.loginpage;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryProcessor;

/**
 * Ignores the HttpRetry it is given and enqueues a run with no extras, so only stored files are
 * uploaded.
 */
public class LoginPageRetryListener implements HttpRetryProcessor
{
    @Override
    public void process(HttpRetry httpRetry)
    {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        Intent intent = new Intent(context, LoginPageService.class);
        LoginPageService.enqueue(context, intent);
    }
}
