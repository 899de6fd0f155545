/*
 * Builds the request objects for account provisioning. An account payload holds the credentials, a
 * one-device list and the mdn. Each device carries an id derived by MdnUtil and app details taken
 * from resources and the package manager.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renratro.passwordvault.util.MdnUtil;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;

public final class ProvisioningPayloadFactory {
    public static AccountPayload createAccountPayload(Context context, String username, char[] password, String code, String mdn) {
        AccountPayload instance = new AccountPayload();
        instance.user = username;
        instance.password = password;
        instance.code = code;
        instance.devices = new ArrayList<>();
        // The username is passed as both the display name and the value converted to the device
        // id; the mdn argument is only stored on the payload.
        instance.devices.add(createDevice(context, username, username));
        instance.mdn = mdn;
        return instance;
    }

    public static ProvisioningPayload.AppDetails createAppDetails(Context context) {
        ProvisioningPayload.AppDetails instance = new ProvisioningPayload.AppDetails();
        instance.appType = context.getString(R.string.CarrierId);
        try {
            // The app version is the package versionCode as a decimal string. If the package
            // lookup fails, the stack trace is printed and appVersion is left unassigned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            instance.appVersion = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return instance;
    }

    public static ProvisioningPayload.Device createDevice(Context context, String name, String mdn) {
        ProvisioningPayload.Device instance = new ProvisioningPayload.Device();
        instance.duid = MdnUtil.toDuid(mdn);
        instance.displayName = name;
        instance.applicationDetails = createAppDetails(context);
        return instance;
    }
}
