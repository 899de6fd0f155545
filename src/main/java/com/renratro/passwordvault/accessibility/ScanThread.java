package com.renratro.passwordvault.accessibility;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.VaultSettings;
import com.google.gson.Gson;

/**
 * Works out, off the accessibility thread, whether a scanned screen is a login screen, records the
 * analysis and hands a login screen to the controller.
 */
class ScanThread extends Thread
{
    private final AccountFieldScanner scanner;

    ScanThread(AccountFieldScanner scanner)
    {
        this.scanner = scanner;
    }

    @Override
    public void run()
    {
        // hasDetectedLogin records the url keyword, so it runs before the analysis reads it.
        boolean loginDetected = scanner.hasDetectedLogin();
        if (!loginDetected)
        {
            return;
        }
        LoginAnalysisData data = new LoginAnalysisData();
        data.packageName = scanner.getPackageName();
        data.url = scanner.getUrl();
        data.passwordFieldPresent = scanner.hasPasswordNodes();
        data.usernameKeyword = scanner.getMatchedUsernameKeywords();
        data.usernameProperty = scanner.getMatchedUsernameProperties();
        data.urlKeyword = scanner.getMatchedKeyword();
        VaultSettings.loginScreenAnalysis.set(new Gson().toJson(data));

        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        AccessibilityController.getInstance(context).onLoginDetected(scanner);
    }
}
