/*
 * Base for background provisioning tasks: an AsyncTask that keeps the caller's Context and a
 * message string for subclasses to set and read.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;
import android.os.AsyncTask;

public abstract class ProvisioningTask<ReturnType, Payload, Callback> extends AsyncTask<Payload, Object, ReturnType> {

    protected Context context;
    protected String message;

    public ProvisioningTask(Context context) {
        this.context = context;
    }

    protected void setMessage(String message) {
        this.message = message;
    }
}
