/*
 * Posts stored login page blacklist entries to the password manager service as one JSON array. The
 * base URL is read from app configuration once, in the constructor. uploadBlacklist adds the
 * blacklist path and hands the list to BlacklistBodyWriter, which writes each entry, already a
 * JSON string, between brackets produced by a Gson JsonWriter.
 */
package com.renratro.passwordvault.loginpage;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.rest.RequestBodyWriter;
import com.renratro.android.lib.common.http.rest.SuccessResponseHandler;
import com.renratro.passwordvault.http.AuthenticatedRestClient;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class BlacklistUploader extends AuthenticatedRestClient
{
    private String serviceUrl;

    public BlacklistUploader(Context context)
    {
        super(context, true);
        // The "PasswordManagerServiceUrl" setting is read with a null default, and every upload
        // from this instance reuses it.
        this.serviceUrl = AppConfiguration2.getInstance().get("PasswordManagerServiceUrl", String.class, null);
    }

    public void uploadBlacklist(List<String> json) throws IOException
    {
        String url = serviceUrl + "/loginpages/blacklist";
        post(url, null, null, json, new BlacklistBodyWriter(), new SuccessResponseHandler());
    }

    private static class BlacklistBodyWriter implements RequestBodyWriter<List<String>>
    {
        @Override
        public void write(List<String> items, OutputStream os) throws IOException
        {
            // The raw entries and the JsonWriter brackets share this one UTF-8 writer, so they
            // come out in the order they are written.
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            JsonWriter writer = new JsonWriter(osw);
            writer.beginArray();
            // Flushing after beginArray sends the opening bracket out before any raw entry text is
            // written to the same stream.
            writer.flush();

            int size = items.size();
            for (int i = 0; i < size; i++)
            {
                // Items are already JSON, so they are written directly without escaping.
                String json = items.get(i);
                // The JsonWriter never sees the entries, so the separators are added by hand. For
                // example, {"id":"a"} and {"id":"b"} become [{"id":"a"},{"id":"b"}].
                if (i > 0)
                {
                    osw.write(",");
                }
                osw.write(json);
            }
            osw.flush();

            // For an empty list nothing is written between the brackets, so the body is [].
            writer.endArray();
            writer.flush();
        }

        @Override
        public String getContentType()
        {
            return "application/json";
        }
    }
}
