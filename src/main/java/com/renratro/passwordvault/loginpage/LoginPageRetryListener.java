package com.renratro.passwordvault.loginpage;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryProcessor;

/**
 * Enqueues a run that uploads the stored files and hands the HttpRetry on, so that a failed run
 * reschedules it.
 */
public class LoginPageRetryListener implements HttpRetryProcessor
{
    @Override
    public void process(HttpRetry httpRetry)
    {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        Intent intent = new Intent(context, LoginPageService.class);
        intent.putExtra("com.renratro.pwm.android.sprint.intent.event.extra.HttpRetry", httpRetry);
        LoginPageService.enqueue(context, intent);
    }
}
