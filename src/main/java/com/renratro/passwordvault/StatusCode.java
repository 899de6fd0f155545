package com.renratro.passwordvault;

import com.renratro.pwm.android.sprint.R;

/**
 * The kind of outcome of a call: a title and message to show (0 when there is none) and the reason
 * reported to analytics.
 */
public enum StatusCode {
    OK(0, 0, "Ok"),
    OTHER_ERROR(R.string.status_other_error_title, R.string.status_other_error_message, "OtherError"),
    SERVER_ERROR(R.string.status_server_error_title, R.string.status_server_error_message, "ServerError"),
    NO_NETWORK(R.string.status_no_network_title, R.string.status_no_network_message, "NoNetwork"),
    UNSUPPORTED_SUBSCRIPTION(R.string.status_unsupported_subscription_title, R.string.status_unsupported_subscription_message, "UnsupportedSubscription"),
    LOGIN_INVALID(R.string.status_login_invalid_title, R.string.status_login_invalid_message, "LoginInvalid"),
    LOGIN_LIMIT(R.string.status_login_limit_title, R.string.status_login_limit_message, "LoginLimit"),
    LOGIN_NEAR_LOCKOUT(R.string.status_login_near_lockout_title, R.string.status_login_near_lockout_message, "LoginNearLockout"),
    LOGIN_LOCKOUT(R.string.status_login_lockout_title, R.string.status_login_lockout_message, "LoginLockout"),
    USERNAME_EXISTS(R.string.status_username_exists_title, R.string.status_username_exists_message, "UsernameExists"),
    DEVICE_EXISTS(R.string.status_device_exists_title, R.string.status_device_exists_message, "DeviceExists"),
    EMAIL_OTP_INVALID(R.string.status_code_invalid_title, R.string.status_email_otp_invalid_message, "EmailOtpInvalid"),
    EMAIL_OTP_LIMIT(R.string.status_code_limit_title, R.string.status_code_limit_message, "EmailOtpLimit"),
    MDN_OTP_INVALID(R.string.status_code_invalid_title, R.string.status_mdn_otp_invalid_message, "MdnOtpInvalid"),
    MDN_OTP_LIMIT(R.string.status_code_limit_title, R.string.status_code_limit_message, "MdnOtpLimit"),
    INVALID_VERIFICATION_CODE_LOCKOUT(R.string.status_code_limit_title, R.string.status_code_lockout_message, "InvalidVerificationCodeLockout"),
    EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN(R.string.status_email_other_mdn_title, R.string.status_email_other_mdn_message, "EmailAssociatedWithDifferentMdn");

    private final int titleId;
    private final int messageId;
    private final String analyticsEventProp;

    StatusCode(int titleId, int messageId, String analyticsEventProp) {
        this.titleId = titleId;
        this.messageId = messageId;
        this.analyticsEventProp = analyticsEventProp;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getAnalyticsEventProp() {
        return analyticsEventProp;
    }
}
