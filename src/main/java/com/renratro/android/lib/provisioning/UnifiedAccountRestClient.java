/*
 * Builds nested account, customer, asset and application request bodies for the unified account
 * service, sends them through RestClient, and copies the returned IDs and tokens into
 * UnifiedAccountSetting. The execute override adds three configuration headers to every request
 * this client sends. authenticate is the full registration step: it sends stored IDs back, reads
 * the raw response so storeTokens can take the tokens from headers, and stores the IDs that later
 * calls read. checkEmailStatus and verifyEmail read the customer ID and id token that authenticate
 * stores. authenticateSso and updateApplication go through UnifiedRestClient, which attaches a
 * session token and retries once on 401 or 403.
 */
package com.renratro.android.lib.provisioning;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.gson.GsonFactory;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.HttpExecutor;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.android.lib.common.http.rest.RawResponseHandler;
import com.renratro.android.lib.common.http.rest.RawResponseHandler.RawResponse;
import com.renratro.android.lib.common.http.rest.RequestBodyWriter;
import com.renratro.android.lib.common.http.rest.RestClient;
import com.renratro.android.lib.common.util.AppUtils;
import com.renratro.android.lib.common.util.DeviceUtils;
import com.renratro.android.lib.common.util.HeaderUtils;
import com.renratro.android.lib.common.util.UtcDateFormat;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends RestClient without session handling, so a 401 or 403 from any method here reaches the
 * caller as an HttpStatusException.
 */
public class UnifiedAccountRestClient extends RestClient
{
    /**
     * Shared by all instances; used only to log a failed advertising ID lookup.
     */
    private static final Logger logger = LoggerFactory.getLogger(UnifiedAccountRestClient.class);
    
    public UnifiedAccountRestClient(Context context)
    {
        super(context);
    }
    
    public UnifiedAccountRestClient(Context context, HttpExecutor executor)
    {
        super(context, executor);
    }
    
    /**
     * Sends the full device and application profile. On success it stores the returned tokens and
     * the account, customer, asset and application IDs. IDs already in settings are sent back, so
     * the stored records are the ones the request refers to. config.applicationParams,
     * assetParams, customerParams and accountParams must be non-null, since each is checked with
     * isEmpty() before use.
     */
    public AuthenticateResponse authenticate(ProvisioningConfig config) throws IOException
    {
        String androidId;
        String phoneNumber;
        String assetId;
        
        // Read before the request is built, so a device that authenticated before sends back the
        // asset ID it was given last time.
        assetId = UnifiedAccountSetting.AssetId.getValue();
        // ANDROID_ID is sent as the asset's assetIdentifier field, through the SerializedName on
        // Asset.androidId.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        
        // The device number is read only when config.phoneNumber is null or empty.
        phoneNumber = config.phoneNumber;
        
        if (TextUtils.isEmpty(phoneNumber))
        {
            phoneNumber = DeviceUtils.getPhoneNumber(context);
        }
        
        Application application = new Application();
        application.applicationId = UnifiedAccountSetting.ApplicationId.getValue();
        application.packageName = context.getPackageName();
        application.version = AppUtils.getVersionName(context);
        application.versionCode = Integer.toString(AppUtils.getVersionCode(context));
        application.handshakeToken = config.handshakeToken;
        // An empty map leaves extras null instead of sending an empty params object; the same
        // pattern is used for assetParams, customerParams and accountParams below.
        if (!config.applicationParams.isEmpty())
        {
            application.extras = config.applicationParams;
        }
        
        Asset asset = new Asset();
        asset.assetId = assetId;
        asset.androidId = androidId;
        // May be null, because fetchAdvertisingId returns null when the lookup throws.
        asset.advertiserId = fetchAdvertisingId(context);
        asset.imei = DeviceUtils.getImei(context);
        asset.phoneNumber = phoneNumber;
        asset.displayName = config.displayName;
        asset.make = Build.MANUFACTURER;
        asset.model = Build.MODEL;
        asset.os = "Android";
        asset.osVersion = Build.VERSION.RELEASE;
        asset.osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
        asset.locale = Locale.getDefault().toString();
        asset.application = application;
        if (!config.assetParams.isEmpty())
        {
            asset.extras = config.assetParams;
        }
        
        Customer customer = new Customer();
        customer.customerId = UnifiedAccountSetting.CustomerId.getValue();
        customer.identification = config.identification;
        customer.password = config.password;
        customer.asset = asset;
        if (!config.customerParams.isEmpty())
        {
            customer.extras = config.customerParams;
        }
        
        Account account = new Account();
        account.accountId = UnifiedAccountSetting.AccountId.getValue();
        account.customer = customer;
        if (!config.accountParams.isEmpty())
        {
            account.extras = config.accountParams;
        }
        
        AuthenticateRequest request = new AuthenticateRequest();
        request.account = account;
        
        // The URL comes from app configuration with a null default; forgotUsername,
        // validateForgotUsernameOtp, authenticateSso and requestOtp use the same key.
        String url = AppConfiguration2.getInstance().get("UnifiedAuthenticateUrl", String.class, null);
        JsonRequestBody<AuthenticateRequest> writer = new JsonRequestBody<AuthenticateRequest>();
        writer.type = AuthenticateRequest.class;
        // A raw handler is used instead of a JSON handler because the tokens arrive in response
        // headers, which storeTokens needs along with the body.
        ResponseHandler<RawResponse> handler = new RawResponseHandler();
        List<Header> headers = new ArrayList<Header>();
        // The request type comes from config.requestType, so one call can carry different request
        // types. requestType must be non-null.
        headers.add(new BasicHeader("X-Renratro-RequestType", config.requestType.toString()));
        Gson gson = GsonFactory.createGsonBuilder().create();
        
        AuthenticateResponse result;
        RawResponse response;
        try
        {
            // Goes through this class's execute, so the API key, carrier and app name headers are
            // added but no session token is attached.
            response = post(url, null, headers, request, writer, handler);
            // The body bytes are decoded with the platform default charset before Gson parses
            // them.
            String json = new String(response.body);
            result = gson.fromJson(json, AuthenticateResponse.class);
        }
        catch (HttpStatusException ex)
        {
            // On an HTTP error the exception carries the RawResponse from the raw handler; it is
            // parsed so the rethrown exception carries a typed AuthenticateResponse with errors
            // and retryParams. Other IOExceptions pass through unchanged.
            RawResponse errorResponse = (RawResponse) ex.getBody();
            String json = new String(errorResponse.body);
            AuthenticateResponse body = gson.fromJson(json, AuthenticateResponse.class);
            
            throw new HttpStatusException(errorResponse.status, body);
        }
        
        // Runs only after a successful post; tokens are stored before the IDs.
        storeTokens(response);
        
        // Assumes the response contains all four nested levels, account through application; a
        // missing level stops the method before any ID is stored, though the tokens are already
        // saved.
        Account responseAccount = result.account;
        Customer responseCustomer = responseAccount.customer;
        Asset responseAsset = responseCustomer.asset;
        Application responseApplication = responseAsset.application;
        
        // Each setValue overwrites the stored value, so the next authenticate or authenticateSso
        // sends these IDs back.
        UnifiedAccountSetting.AccountId.setValue(responseAccount.accountId);
        UnifiedAccountSetting.NewAccount.setValue(responseAccount.newAccount);
        UnifiedAccountSetting.CustomerId.setValue(responseCustomer.customerId);
        UnifiedAccountSetting.AssetId.setValue(responseAsset.assetId);
        UnifiedAccountSetting.NewAsset.setValue(responseAsset.newAsset);
        UnifiedAccountSetting.ReportingId.setValue(responseAsset.reportingId);
        UnifiedAccountSetting.ApplicationId.setValue(responseApplication.applicationId);
        UnifiedAccountSetting.NewApplication.setValue(responseApplication.newApplication);
        UnifiedAccountSetting.Contract.setValue(responseAccount.contract);
        
        return result;
    }

    /**
     * Uses the authenticate URL, and only the request type header marks this as a username lookup.
     * An empty Application is still included, and nothing from the response is stored.
     */
    public AuthenticateResponse forgotUsername(ProvisioningCredentials credentials) throws IOException
    {
        Application application = new Application();
        
        Asset asset = new Asset();
        asset.phoneNumber = credentials.phoneNumber;
        asset.application = application;
        
        Customer customer = new Customer();
        customer.identification = credentials.identification;
        customer.asset = asset;
        
        Account account = new Account();
        account.customer = customer;
        
        AuthenticateRequest request = new AuthenticateRequest();
        request.account = account;
        
        String url = AppConfiguration2.getInstance().get("UnifiedAuthenticateUrl", String.class, null);
        JsonRequestBody<AuthenticateRequest> bodyWriter = new JsonRequestBody<AuthenticateRequest>();
        bodyWriter.type = AuthenticateRequest.class;
        // Unlike authenticate, the body is decoded straight into AuthenticateResponse, since no
        // headers are read.
        JsonResponseHandler<AuthenticateResponse> responseHandler = new JsonResponseHandler<AuthenticateResponse>();
        responseHandler.type = AuthenticateResponse.class;
        List<Header> headers = new ArrayList<Header>();
        // The request type is fixed here, unlike authenticate, where it comes from the config.
        headers.add(new BasicHeader("X-Renratro-RequestType", "FORGOT_USERNAME"));
        
        AuthenticateResponse result = post(url, null, headers, request, bodyWriter, responseHandler);
        
        return result;
    }

    /**
     * Uses the same URL and nesting as forgotUsername, under a different request type.
     * result.customerParams must be non-null.
     */
    public AuthenticateResponse validateForgotUsernameOtp(ProvisioningResult result) throws IOException
    {
        Application application = new Application();
        
        Asset asset = new Asset();
        asset.phoneNumber = result.phoneNumber;
        asset.application = application;
        
        Customer customer = new Customer();
        customer.identification = result.identification;
        customer.asset = asset;
        // Extras are attached only when non-empty, leaving params absent for an empty map.
        if (!result.customerParams.isEmpty())
        {
            customer.extras = result.customerParams;
        }
        
        Account account = new Account();
        account.customer = customer;
        
        AuthenticateRequest request = new AuthenticateRequest();
        request.account = account;
        
        String url = AppConfiguration2.getInstance().get("UnifiedAuthenticateUrl", String.class, null);
        JsonRequestBody<AuthenticateRequest> bodyWriter = new JsonRequestBody<AuthenticateRequest>();
        bodyWriter.type = AuthenticateRequest.class;
        JsonResponseHandler<AuthenticateResponse> responseHandler = new JsonResponseHandler<AuthenticateResponse>();
        responseHandler.type = AuthenticateResponse.class;
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("X-Renratro-RequestType", "FORGOT_USERNAME_OTP_VALIDATE"));
        
        AuthenticateResponse returnValue = post(url, null, headers, request, bodyWriter, responseHandler);
        
        return returnValue;
    }

    /**
     * Signs in with requestData's credentials and handshake token, sending the stored account,
     * customer and asset IDs but no device details. It sends a PUT through UnifiedRestClient, so
     * the session id token is attached and a 401 or 403 leads to one session refresh and retry. It
     * stores the returned IDs, reporting ID and contract, but not the new flags or any tokens.
     * requestData.applicationParams must be non-null.
     */
    public AuthenticateResponse authenticateSso(ProvisioningRequestData requestData) throws IOException
    {
        Application application = new Application();
        application.packageName = context.getPackageName();
        application.version = AppUtils.getVersionName(context);
        application.versionCode = Integer.toString(AppUtils.getVersionCode(context));
        application.handshakeToken = requestData.handshakeToken;
        if (!requestData.applicationParams.isEmpty())
        {
            application.extras = requestData.applicationParams;
        }
        
        Asset asset = new Asset();
        asset.assetId = UnifiedAccountSetting.AssetId.getValue();
        asset.application = application;
        
        Customer customer = new Customer();
        customer.customerId = UnifiedAccountSetting.CustomerId.getValue();
        customer.identification = requestData.identification;
        customer.password = requestData.password;
        customer.asset = asset;
        
        Account account = new Account();
        account.accountId = UnifiedAccountSetting.AccountId.getValue();
        account.customer = customer;
        
        AuthenticateRequest request = new AuthenticateRequest();
        request.account = account;
        
        String url = AppConfiguration2.getInstance().get("UnifiedAuthenticateUrl", String.class, null);
        JsonRequestBody<AuthenticateRequest> bodyWriter = new JsonRequestBody<AuthenticateRequest>();
        bodyWriter.type = AuthenticateRequest.class;
        JsonResponseHandler<AuthenticateResponse> responseHandler = new JsonResponseHandler<AuthenticateResponse>();
        responseHandler.type = AuthenticateResponse.class;
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("X-Renratro-RequestType", "SSO"));
        
        // A separate client is created for each call so the request takes UnifiedRestClient's
        // session and retry path instead of this class's execute.
        UnifiedRestClient client = new UnifiedRestClient(context);
        AuthenticateResponse result = client.put(url, null, headers, request, bodyWriter, responseHandler);
        
        Account responseAccount = result.account;
        Customer responseCustomer = responseAccount.customer;
        Asset responseAsset = responseCustomer.asset;
        Application responseApplication = responseAsset.application;
        
        UnifiedAccountSetting.AccountId.setValue(responseAccount.accountId);
        UnifiedAccountSetting.CustomerId.setValue(responseCustomer.customerId);
        UnifiedAccountSetting.AssetId.setValue(responseAsset.assetId);
        UnifiedAccountSetting.ReportingId.setValue(responseAsset.reportingId);
        UnifiedAccountSetting.ApplicationId.setValue(responseApplication.applicationId);
        UnifiedAccountSetting.Contract.setValue(responseAccount.contract);
        
        return result;
    }

    /**
     * Sends the current version name, version code and handshake token for the stored application
     * ID as a PATCH through UnifiedRestClient. Nothing from the response is stored.
     * requestInfo.applicationParams must be non-null.
     */
    public ApplicationUpdateResponse updateApplication(ProvisioningRequestInfo requestInfo) throws IOException
    {
        Application application = new Application();
        application.applicationId = UnifiedAccountSetting.ApplicationId.getValue();
        application.version = AppUtils.getVersionName(context);
        application.versionCode = Integer.toString(AppUtils.getVersionCode(context));
        application.handshakeToken = requestInfo.handshakeToken;
        if (!requestInfo.applicationParams.isEmpty())
        {
            application.extras = requestInfo.applicationParams;
        }
        
        JsonObject object = new JsonObject();
        Gson gson = GsonFactory.createGsonBuilder().create();
        // Wrapping the tree under an "application" key gives a body of the form {"application":
        // {...}}, with extras under "params".
        object.add("application", gson.toJsonTree(application));
        
        String url = AppConfiguration2.getInstance().get("UnifiedApplicationUpdateUrl", String.class, null);
        // The configured value is a format template: the stored application ID replaces its %s, so
        // a template ending in "/%s" with ID "a1" ends in "/a1".
        url = String.format(url, (String) UnifiedAccountSetting.ApplicationId.getValue());
        JsonRequestBody<JsonObject> writer = new JsonRequestBody<JsonObject>();
        writer.type = JsonObject.class;
        JsonResponseHandler<ApplicationUpdateResponse> responseHandler = new JsonResponseHandler<ApplicationUpdateResponse>();
        responseHandler.type = ApplicationUpdateResponse.class;
        
        UnifiedRestClient client = new UnifiedRestClient(context);
        // Headers are null here; UnifiedRestClient.execute creates the list before adding its
        // headers.
        ApplicationUpdateResponse result = client.patch(url, null, null, object, writer, responseHandler);
        
        return result;
    }

    /**
     * Sends a GET to the email verification URL with the stored customer ID appended after a
     * slash. The stored id token is set by hand, and the request goes through this class, so there
     * is no refresh or retry on 401 or 403.
     */
    public CheckEmailStatusResponse checkEmailStatus(ProvisioningToken token) throws IOException
    {
        String customerId = UnifiedAccountSetting.CustomerId.getValue();
        
        String url = AppConfiguration2.getInstance().get("UnifiedEmailVerificationUrl", String.class, null);
        // For example, a base of "x/verify" and customer ID "42" gives "x/verify/42".
        url = String.format("%s/%s", url, customerId);
        JsonResponseHandler<CheckEmailStatusResponse> handler = new JsonResponseHandler<CheckEmailStatusResponse>();
        handler.type = CheckEmailStatusResponse.class;
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("X-Renratro-IdToken", UnifiedAccountSetting.IdToken.getValue()));
        
        CheckEmailStatusResponse result;
        try
        {
            result = get(url, null, headers, handler);
        }
        catch (HttpStatusException ex)
        {
            // The cast assumes the JSON handler put a decoded CheckEmailStatusResponse in the
            // exception; the status is kept as it was.
            CheckEmailStatusResponse body = (CheckEmailStatusResponse) ex.getBody();
            
            throw new HttpStatusException(ex.getStatus(), body);
        }
        
        return result;
    }

    /**
     * Posts the emailed code to the same customer URL as checkEmailStatus, with the stored id
     * token. Failures arrive as HttpStatusException carrying a VerifyEmailResponse.
     */
    public VerifyEmailResponse verifyEmail(VerificationCodeRequest request) throws IOException
    {
        String url = AppConfiguration2.getInstance().get("UnifiedEmailVerificationUrl", String.class, null);
        url = String.format("%s/%s", url, (String) UnifiedAccountSetting.CustomerId.getValue());
        JsonRequestBody<VerificationCodeRequest> writer = new JsonRequestBody<VerificationCodeRequest>();
        writer.type = VerificationCodeRequest.class;
        JsonResponseHandler<VerifyEmailResponse> handler = new JsonResponseHandler<VerifyEmailResponse>();
        handler.type = VerifyEmailResponse.class;
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("X-Renratro-IdToken", UnifiedAccountSetting.IdToken.getValue()));
        
        // The stored id token is sent as is; an expired token is not refreshed here.
        return post(url, null, headers, request, writer, handler);
    }

    /**
     * Asks the server to send an OTP to extras.phoneNumber. The success body is ignored: a call
     * that does not throw is reported as success = true. Failures arrive as HttpStatusException
     * carrying an OtpResponse. extras.assetParams must be non-null.
     */
    public OtpResponse requestOtp(ProvisioningExtras extras) throws IOException
    {
        // The Android ID and advertising ID are sent with the phone number so the server can tie
        // the OTP to this device.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String advertiserId = fetchAdvertisingId(context);
        String packageName = context.getPackageName();
        
        Application application = new Application();
        application.packageName = packageName;
        
        Asset asset = new Asset();
        asset.phoneNumber = extras.phoneNumber;
        asset.androidId = androidId;
        asset.advertiserId = advertiserId;
        asset.application = application;
        if (!extras.assetParams.isEmpty())
        {
            asset.extras = extras.assetParams;
        }
        
        Customer customer = new Customer();
        customer.asset = asset;
        
        Account account = new Account();
        account.customer = customer;
        
        AuthenticateRequest request = new AuthenticateRequest();
        request.account = account;
        
        String url = AppConfiguration2.getInstance().get("UnifiedAuthenticateUrl", String.class, null);
        JsonRequestBody<AuthenticateRequest> writer = new JsonRequestBody<AuthenticateRequest>();
        writer.type = AuthenticateRequest.class;
        // The raw handler is used only so the error body can be parsed below; a success body is
        // never read.
        ResponseHandler handler = new RawResponseHandler();
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("X-Renratro-RequestType", "MDN_OTP"));
        
        try
        {
            post(url, null, headers, request, writer, handler);
        }
        catch (HttpStatusException ex)
        {
            // The error body bytes are parsed as an OtpResponse, whose errors array is filled and
            // whose success stays false.
            RawResponse response = (RawResponse) ex.getBody();
            String json = new String(response.body);
            Gson gson = GsonFactory.createGsonBuilder().create();
            OtpResponse body = gson.fromJson(json, OtpResponse.class);
            
            throw new HttpStatusException(response.status, body);
        }
        
        OtpResponse result = new OtpResponse();
        result.success = true;
        
        return result;
    }

    /**
     * Reads the id and refresh tokens and their expiry headers from a successful authenticate
     * response. Each expiry text is parsed by UtcDateFormat into epoch milliseconds. All four
     * values are read and parsed before any is stored, so a failure while parsing leaves the
     * stored tokens unchanged.
     */
    private void storeTokens(RawResponse response)
    {
        UtcDateFormat dateFormat = new UtcDateFormat();
        
        String idToken = HeaderUtils.getHeader(response.headers, "X-Renratro-IdToken");
        String idTokenExpiresText = HeaderUtils.getHeader(response.headers, "X-Renratro-IdTokenExpires");
        long idTokenExpires = dateFormat.parse(idTokenExpiresText).getTime();
        
        String refreshToken = HeaderUtils.getHeader(response.headers, "X-Renratro-RefreshToken");
        String refreshTokenExpiresText = HeaderUtils.getHeader(response.headers, "X-Renratro-RefreshTokenExpires");
        long refreshTokenExpires = dateFormat.parse(refreshTokenExpiresText).getTime();
        
        UnifiedAccountSetting.IdToken.setValue(idToken);
        UnifiedAccountSetting.IdTokenExpiration.setValue(idTokenExpires);
        UnifiedAccountSetting.RefreshToken.setValue(refreshToken);
        UnifiedAccountSetting.RefreshTokenExpiration.setValue(refreshTokenExpires);
    }
    
    /**
     * Adds the API key, carrier ID and app name from configuration to every request sent by this
     * client, then calls RestClient.execute directly. A list passed in by the caller is added to
     * in place. A null list is replaced by a new one, which is why callers such as
     * updateApplication may pass null.
     */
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
        
        return super.execute(method, url, contentType, headers, request, writer, handler);
    }
    
    /**
     * Asks the Google Play services advertising ID client for the ID. Any exception is logged and
     * turns into a null result, so a device without the service still gets through authenticate
     * and requestOtp.
     */
    private String fetchAdvertisingId(Context context)
    {
        String value = null;
        
        try
        {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            value = info.getId();
        }
        catch (Exception ex)
        {
            logger.error("error fetching the advertising id", ex);
        }
        
        return value;
    }
    
    /**
     * Serialized into requests and filled from responses. newApplication is read only from the
     * authenticate response.
     */
    public static class Application implements Serializable {
        private static final long serialVersionUID = 6311713299635963136L;
        
        public String applicationId;
        public String packageName;
        public String version;
        public String versionCode;
        public String handshakeToken;
        public boolean newApplication;
        
        /**
         * Gson reads and writes this map under the JSON key "params"; the other three model
         * classes do the same.
         */
        @SerializedName("params")
        public Map<String, Object> extras;
    }
    
    /**
     * Three fields use different JSON names: androidId is "assetIdentifier", imei is
     * "mobileEquipmentId" and reportingId is "universalId".
     */
    public static class Asset implements Serializable {
        private static final long serialVersionUID = -1700456815791750262L;
        
        @SerializedName("assetIdentifier")
        public String androidId;
        @SerializedName("mobileEquipmentId")
        public String imei;
        public String advertiserId;
        public String assetId;
        public String phoneNumber;
        public String displayName;
        public String make;
        public String model;
        public String os;
        public String osVersion;
        public String osVersionCode;
        public String locale;
        @SerializedName("universalId")
        public String reportingId;
        public boolean newAsset;
        public Application application;
        
        @SerializedName("params")
        public Map<String, Object> extras;
    }
    
    /**
     * The customer credentials travel inside this object, next to the asset and its application.
     */
    public static class Customer implements Serializable {
        private static final long serialVersionUID = 5347635746056774888L;
        
        public String identification;
        public String password;
        public String customerId;
        
        public Asset asset;
        
        /**
         * Gson applies this serialize=false rule only when the builder excludes fields that have
         * no Expose annotation.
         */
        @Expose(serialize = false)
        public boolean newCustomer;
        
        @SerializedName("params")
        public Map<String, Object> extras;
    }
    
    /**
     * Top of the request tree. authenticate and authenticateSso store the contract returned here
     * in UnifiedAccountSetting.
     */
    public static class Account implements Serializable {
        private static final long serialVersionUID = -3447495869575629403L;
        
        public String accountId;
        public boolean newAccount;
        
        public Customer customer;
        
        public UnifiedAccountContract contract;
        
        @SerializedName("params")
        public Map<String, Object> extras;
    }
    
    /**
     * Filled from JSON in AuthenticateResponse and VerifyEmailResponse; expTimeInSec is a number
     * of seconds.
     */
    public static class RetryParams implements Serializable {
        private static final long serialVersionUID = 7677259459559791370L;
        
        public int remaining;
        public int max;
        public int expTimeInSec;
    }
    
    /**
     * Private wrapper, so every request body built here has the form {"account": {...}}.
     */
    private static final class AuthenticateRequest implements Serializable {
        private static final long serialVersionUID = -3070464368338262596L;
        
        public Account account;
    }

    /**
     * On success, account holds the server's IDs. On an HTTP error from authenticate, errors and
     * retryParams are filled from the error body.
     */
    public static final class AuthenticateResponse implements Serializable
    {
        private static final long serialVersionUID = 6061405565327738435L;
        
        public Account account;
        public UnifiedRestClient.Error[] errors;
        public RetryParams retryParams;
    }
    
    /**
     * success is set locally, only when requestOtp's post returns without throwing; errors comes
     * only from a parsed error body.
     */
    public static final class OtpResponse implements Serializable {
        private static final long serialVersionUID = -4525495469147493864L;
        
        public boolean success;
        public UnifiedRestClient.Error[] errors;
    }
    
    /**
     * Response shape with a success flag and error list, in the same pattern as OtpResponse.
     */
    public static final class ValidateUserResponse implements Serializable {
        private static final long serialVersionUID = 5951106986345180285L;
        
        public boolean success;
        public UnifiedRestClient.Error[] errors;
    }
    
    public static final class AssociateSubscriberResponse implements Serializable {
        private static final long serialVersionUID = 3193925808403765573L;
        
        public boolean success;
        public UnifiedRestClient.Error[] errors;
    }
    
    /**
     * Response shape for an asset update: the updated asset or an error list.
     */
    public static final class AssetUpdateResponse implements Serializable {
        private static final long serialVersionUID = 7229917771198706048L;
        
        public Asset asset;
        public UnifiedRestClient.Error[] errors;
    }
    
    /**
     * Decoded from the PATCH response in updateApplication; it is returned without being stored.
     */
    public static final class ApplicationUpdateResponse implements Serializable {
        private static final long serialVersionUID = 6891250838169279774L;
        
        public Application application;
        public UnifiedRestClient.Error[] errors;
    }
    
    /**
     * Decoded on success and, through the JSON handler, on error, where checkEmailStatus rethrows
     * it with the same status.
     */
    public static final class CheckEmailStatusResponse implements Serializable {
        private static final long serialVersionUID = 1727594888736236420L;
        
        public boolean verified;
        public UnifiedRestClient.Error[] errors;
    }
    
    /**
     * retryParams comes with a failed verification, in the same shape as AuthenticateResponse.
     */
    public static final class VerifyEmailResponse implements Serializable {
        private static final long serialVersionUID = -5538037327128775636L;
        
        public boolean verified;
        public UnifiedRestClient.Error[] errors;
        public RetryParams retryParams;
    }
}
