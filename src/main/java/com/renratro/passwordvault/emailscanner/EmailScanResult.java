/*
 * Holds one login found in a message, adding sender, recipient and subject to the LoginInfo
 * fields. Equality is by app name and username, both ignoring case, and hashCode lowercases the
 * same fields so equal results hash alike; EmailScanner relies on this equality to drop
 * duplicates.
 */
package com.renratro.passwordvault.emailscanner;

import android.text.TextUtils;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.util.ColorUtil;

/**
 * Representation of an app name and username combination found by scanning the user's email.
 */
public class EmailScanResult extends LoginInfo {

    String emailFrom;
    String emailedTo;
    String subject;
    boolean isRecordExisted;

    /**
     * Both null counts as a match; a null on only one side, or a different name ignoring case,
     * does not.
     */
    private boolean isUserNameMatched(EmailScanResult other) {
        if (username == null && other.username == null) {
            return true;
        } else if (username == null) {
            return false;
        } else {
            if (!username.equalsIgnoreCase(other.username)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Copies a stored login into a result and recomputes its color from the app name; the email
     * fields stay null.
     */
    static EmailScanResult toEmailScanResult(LoginInfo e) {
        EmailScanResult result = new EmailScanResult();
        result.id = e.id;
        result.displayName = e.displayName;
        result.username = e.username;
        result.fuzzwrd = e.fuzzwrd;
        result.url = e.url;
        result.appName = e.appName;
        result.packageName = e.packageName;
        result.scannedFromId = e.scannedFromId;
        result.recordType = e.recordType;
        result.colorScheme = ColorUtil.getColorForName(result.appName);
        result.signatures = e.signatures;

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof EmailScanResult)) {
            return false;
        }

        EmailScanResult other = (EmailScanResult) o;
        // A null app name makes the result unequal to everything, itself included.
        if (appName == null || !appName.equalsIgnoreCase(other.appName)) {
            return false;
        } else if (!isUserNameMatched(other)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the app name as the display name and derives the color from it.
     */
    void finalizeData() {
        displayName = appName;
        colorScheme = ColorUtil.getColorForName(appName);
    }

    public String getEmailInformation() {
        StringBuilder sb = new StringBuilder();
        // A null or empty subject gives the fixed "not available" text.
        if (!TextUtils.isEmpty(this.subject)) {
            sb.append("Subject: ").append(subject);
        } else {
            sb.append("Subject is not available");
        }

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // The superclass hash is used only when appName is null.
        int result = super.hashCode();
        // Usernames are compared ignoring case, so they are hashed in lower case
        int usernameHash = (username != null ? username.toLowerCase().hashCode() : "null".hashCode());
        return (appName != null ? appName.toLowerCase().hashCode() : result) + usernameHash;
    }

    @Override
    public String toString() {
        return "AppName: " + appName +
                "\nUsername/Email: " + username +
                "\nSubject: " + subject +
                "\n\nUrl: " + url +
                "\n\nTo: " + emailedTo +
                "\n\nFrom: " + emailFrom;
    }
}
