/*
 * Requests an email nonce from the password manager service. A lazily created singleton posts to a
 * configured URL, sending the email and, when one exists, the Firebase token as headers. HTTP
 * failures come back as StandardExceptions: 423 as a verification code lockout, 400 as an invalid
 * email OTP, and anything else through StandardException.from.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.ConfigurationManager;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.Header;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.http.AuthenticatedRestClient;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NonceClient extends AuthenticatedRestClient {

    private static NonceClient instance;

    private String nonceUrl;

    private NonceClient(Context context) {
        super(context, false);

        // Read once when the singleton is built; if the setting is missing, the field stays null.
        this.nonceUrl = ConfigurationManager.getInstance().getValue("PasswordManagerServiceNonceUrl", String.class, null);
    }


    /**
     * Synchronized so that concurrent first callers build a single instance, using the context
     * stored under "AppContext" in AppConfiguration.
     */
    public static synchronized NonceClient getInstance() {

        if (instance == null) {

            Context context = (Context) AppConfiguration.getInstance().get("AppContext");
            instance = new NonceClient(context);
        }

        return instance;
    }

    public LoginResult requestEmailNonce(String email) throws StandardException {

        try {
            List<Header> headers = new ArrayList<>();
            String token = FirebaseInstanceId.getInstance().getToken();

            // The dt header is left out entirely when there is no token, rather than sent empty.
            if (!TextUtils.isEmpty(token)) {
                headers.add(new BasicHeader("dt", token));
            }

            headers.add(new BasicHeader("email", email));

            post(nonceUrl, null, headers, null, null, null);

            return new LoginResult(context, null);

        } catch (IOException e) {

            // HTTP 423 (Locked) signals a verification code lockout.
            if (HttpErrorInfo.fromException(e).statusCode == 423) {
                throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, null, e);
            }

            // Reached only for statuses other than 423; toStandardException always throws.
            return toStandardException(e);
        }
    }

    private LoginResult toStandardException(IOException ex) throws StandardException {

        switch (HttpErrorInfo.fromException(ex).statusCode) {
            case 400:
                throw new StandardException(context, StatusCode.EMAIL_OTP_INVALID, null, ex);
            default:
                throw StandardException.from(context, ex);
        }
    }

}
