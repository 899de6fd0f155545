/*
 * REST client that adds the same three configuration headers as UnifiedAccountRestClient and also
 * handles the session token. By default requiresAuth is true for every URL, so each request gets
 * the id token from a UnifiedSessionProvider. A 401 or 403 clears that session, attaches the
 * header again and retries exactly once. Subclasses can change requiresAuth, attachSession or
 * refreshSession, while executeOnce stays final.
 */
package com.renratro.android.lib.provisioning;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.configuration.ServiceLocator;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.rest.RequestBodyWriter;
import com.renratro.android.lib.common.http.rest.RestClient;
import com.renratro.android.lib.common.util.HeaderUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class UnifiedRestClient extends RestClient
{
    public UnifiedRestClient(Context context)
    {
        super(context);
    }
    
    @Override
    protected <TReq, TRes> TRes execute(String method, String url, String contentType, List<Header> headers, 
        TReq request, RequestBodyWriter<TReq> writer, ResponseHandler<TRes> handler) throws IOException
    {
        if (headers == null)
        {
            headers = new ArrayList<Header>(1);
        }
        
        HeaderUtils.add(headers, new BasicHeader("X-Renratro-ApiKey", AppConfiguration2.getInstance().get(
                "UnifiedApiKey", String.class, null)));
        HeaderUtils.add(headers, new BasicHeader("X-Renratro-CarrierId", AppConfiguration2.getInstance().get(
                "UnifiedCarrierId", String.class, null)));
        HeaderUtils.add(headers, new BasicHeader("X-Renratro-AppName", AppConfiguration2.getInstance().get(
                "UnifiedAppName", String.class, null)));
        
        // A list passed in by the caller is added to in place before the retry logic runs.
        return executeWithRetry(method, url, contentType, headers, request, writer, handler);
    }
    
    protected <TReq, TRes> TRes executeWithRetry(String method, String url, String contentType, List<Header> headers,
        TReq request, RequestBodyWriter<TReq> writer, ResponseHandler<TRes> handler) throws IOException
    {
        TRes result;
        
        // if auth is not required then just run it through
        if (!requiresAuth(url))
        {
            result = executeOnce(method, url, contentType, headers, request, writer, handler);
        }
        else
        {
            // The header is added before the first attempt, and again after a refresh.
            attachSession(headers);
            
            try
            {
                result = executeOnce(method, url, contentType, headers, request, writer, handler);
            }
            catch (HttpStatusException ex)
            {
                // if we get an error 401 or 403
                if (ex.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED || ex.getStatus() == HttpURLConnection.HTTP_FORBIDDEN)
                {
                    // refresh the session
                    refreshSession();
                    
                    attachSession(headers);
                    
                    // retry the request
                    result = executeOnce(method, url, contentType, headers, request, writer, handler);
                }
                else
                {
                    // Statuses other than 401 and 403 are rethrown unchanged. The retry below is
                    // not guarded, so a second failure goes straight to the caller.
                    throw ex;
                }
            }
        }
        
        return result;
    }
    
    protected boolean requiresAuth(String url)
    {
        // Returning true sends every URL through the session path; a subclass can override this to
        // skip it.
        return true;
    }
    
    protected void attachSession(List<Header> headers) throws IOException
    {
        // A new provider is created through ServiceLocator on each call, using its Context
        // constructor.
        UnifiedSessionProvider sessionProvider = (UnifiedSessionProvider) ServiceLocator.getInstance().newInstance(
                "UnifiedSessionProvider", new Class<?>[] { Context.class }, context);
        sessionProvider.addIdTokenHeader(headers);
    }
    
    protected void refreshSession() throws IOException
    {
        UnifiedSessionProvider sessionProvider = (UnifiedSessionProvider) ServiceLocator.getInstance().newInstance(
                "UnifiedSessionProvider", new Class<?>[] { Context.class }, context);
        // Clearing the session is the whole refresh step; the next attachSession call asks a new
        // provider for the header.
        sessionProvider.clearSession();
    }
    
    protected final <TReq, TRes> TRes executeOnce(String method, String url, String contentType, List<Header> headers,
        TReq request, RequestBodyWriter<TReq> writer, ResponseHandler<TRes> handler) throws IOException
    {
        // Calling super directly skips this class's execute, which would add the headers again and
        // start another retry.
        return super.<TReq, TRes> execute(method, url, contentType, headers, request, writer, handler);
    }
    
    /**
     * One entry of the errors arrays in the response classes, holding a numeric code and a
     * message.
     */
    public final static class Error implements Serializable {
        private static final long serialVersionUID = 3203065725608201931L;
        
        public int code;
        public String message;
    }
}
