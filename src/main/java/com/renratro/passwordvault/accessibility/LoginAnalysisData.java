package com.renratro.passwordvault.accessibility;

/**
 * What the last scan found on a login screen, stored as JSON in VaultSettings.loginScreenAnalysis.
 */
public class LoginAnalysisData
{
    public String packageName;
    public String url;
    public boolean passwordFieldPresent;
    public String usernameKeyword;
    public String usernameProperty;
    public String urlKeyword;
}
