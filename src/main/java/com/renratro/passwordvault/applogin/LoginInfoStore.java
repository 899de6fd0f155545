/*
 * Keeps logins in an encrypted repository and holds new logins as plain JSON files until a session
 * key is available. saveLogin writes a pending file when there is no key; with a key it merges
 * pending logins into the repository. Every query goes through loadLogins. That call decrypts the
 * repository, merges pending files that are not duplicates, dispatches one analytics event per
 * merged login and deletes the files. The public getters then filter or group the merged list and
 * collect distinct usernames.
 */
package com.renratro.passwordvault.applogin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.persistence.filestore.StoreConfig;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.util.ColorUtil;
import com.renratro.passwordvault.util.SessionManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginInfoStore
{
	private LoginStore repository;
	private ObjectFileStore<String> stringStore;
	/**
	 * Identifies the pending auto-saved files by their directory and name prefix.
	 */
	private StoreConfig storeKey;

	public LoginInfoStore()
	{
		repository = new LoginStore();
        stringStore = new ObjectFileStore<String>();
		storeKey = createStoreKey();
	}

	void saveLogin(LoginInfo loginInfo)
	{
		// see if we have that key in memory or not.
		byte[] sessionKey = SessionManager.getSessionKey();
        // The duplicate check here only covers pending files; duplicates already in the repository
        // are removed later in mergeAutoSaved.
        List<File> existingLogins = stringStore.findFiles(storeKey);
        List<LoginInfo> savedLogins = readSavedFiles(existingLogins);
		// Cases: a duplicate of a pending login is not added. A new login without a key becomes
		// its own file and the method returns. A new login with a key joins the pending list for
		// merging.
		if (!isDuplicate(loginInfo, savedLogins))
		{
			if(sessionKey == null)
			{
				// no session key yet, save the login off to its own file.
				Gson gson = new Gson();
				stringStore.saveObject(storeKey, gson.toJson(loginInfo));
				return;
			}
			savedLogins.add(loginInfo);
		}
		// Runs even when the new login was a duplicate, so any pending files are flushed into the
		// repository whenever a key is present.
		if(sessionKey != null && savedLogins.size() > 0) // can merge
			mergeAutoSaved(sessionKey, existingLogins, savedLogins);
	}

	private StoreConfig createStoreKey()
	{
		StoreConfig key = new StoreConfig();
		key.directory = "logininfo";
		key.prefix = "autosaved";
		return key;
	}

	public void clearAutoSaved()
	{
		// Deletes pending logins without merging them into the repository.
		if (stringStore != null && storeKey != null)
		{
			List<File> existingLogins = stringStore.findFiles(storeKey);
			for(File f: existingLogins)
				f.delete();
		}
	}
	

	private void applyDefaults(LoginInfo loginInfo)
	{
		// Recomputed on every load, so any stored colorScheme is replaced by the color derived
		// from the display name.
		loginInfo.colorScheme = ColorUtil.getColorForName(loginInfo.displayName);
		loginInfo.recordType = LoginInfo.getInitialType(loginInfo);
		// Signatures are captured only when the flag is on, none are stored yet and a package name
		// exists. If the package is not installed, signatures stay null.
		if(FeatureFlags.isSignatureCaptureEnabled() 
				&& loginInfo.signatures == null && !TextUtils.isEmpty(loginInfo.packageName))
		{
			Context context = (Context) AppConfiguration.getInstance().get("AppContext");
			
			try
			{
				loginInfo.signatures = context.getPackageManager()
						.getPackageInfo(loginInfo.packageName, PackageManager.GET_SIGNATURES)
						.signatures;
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
	}
	
	public void saveLoginAsync(LoginInfo loginInfo)
	{
		// Each call starts a new thread, so saveLogin runs off the caller's thread.
		new SaveLoginTask(this, loginInfo).start();
	}

	public List<LoginInfo> getFilteredLogins(byte[] sessionKey, LoginFilter.Builder builder)
	{
		List<LoginInfo> logins = loadLogins(sessionKey);
		// A null builder returns every loaded login unfiltered.
		return (builder != null) ? builder.filterLogins(logins) : logins;
	}

	public List<LoginInfo> getLoginsByType(byte[] sessionKey, int loginType)
	{
		List<LoginInfo> logins = loadLogins(sessionKey);
		return new LoginFilter.Builder().withRecordType(loginType).filterLogins(logins);
	}

	public int getStoredCount()
	{
		// Counts through the repository directly and does not trigger the merge that the load
		// methods perform.
		return repository.countBreachRecords();
	}

	public CategorizedLogins getCategorizedLogins(byte[] sessionKey)
	{
		List<LoginInfo> logins = loadLogins(sessionKey);
		// A builder with no criteria only sorts logins by type, but record types outside the known
		// three are still dropped.
		CategorizedLogins result = new LoginFilter.Builder().groupLogins(logins);

        result.usernames = collectUsernames(logins);

		return result;
	}

    public CategorizedLogins getFilteredCategorizedLogins(byte[] sessionKey, LoginFilter.Builder lb)
    {
        List<LoginInfo> logins = loadLogins(sessionKey);
        // usernames comes from every loaded login, not only those that passed the builder's
        // filter.
        CategorizedLogins result = (lb == null) ? LoginFilter.groupLogins(logins, null) : lb.groupLogins(logins);

		result.usernames = collectUsernames(logins);

        return result;
    }

    public Result<List<LoginInfo>> getLoginsWithUsernames(byte[] sessionKey, String packageOrAppName, String packageSignature)
    {
        List<LoginInfo> logins = loadLogins(sessionKey);

        // The second argument is used as the match package. Only complete logins whose name or
        // package signature matches are kept.
        List<LoginInfo> filteredLogins = new LoginFilter.Builder().withMatchNameAndPackage(packageOrAppName, packageSignature).withRecordType(LoginInfo.TYPE_COMPLETE).filterLogins(logins);
        List<String> usernames = collectUsernames(logins);

        return new Result<>(filteredLogins, usernames);
    }

	private List<LoginInfo> loadLogins(byte[] sessionKey)
	{
        List<File> existingLogins = stringStore.findFiles(storeKey);
		List<LoginInfo> savedLogins = readSavedFiles(existingLogins);
		// Loading has side effects: pending files are merged into the repository and deleted.
		return mergeAutoSaved(sessionKey, existingLogins, savedLogins);
	}

	private List<LoginInfo> decryptLogins(byte[] sessionKey, List<EncryptedLogin> encrypted)
	{
		List<LoginInfo> decrypted = new ArrayList<>(encrypted.size());
		for (EncryptedLogin loginInfo : encrypted)
		{
            // Records that fail to decode are dropped. The ones that decode get defaults applied
            // before they are returned.
            LoginInfo login = LoginInfoCodec.decodeLoginInfo(loginInfo, sessionKey);
			if(login != null)
			{
				applyDefaults(login);
				decrypted.add(login);
			}
		}

        return decrypted;
    }


    private List<String> collectUsernames(List<LoginInfo> logins)
    {
        ArrayList<String> usernames = new ArrayList<>();
        
        for (LoginInfo loginInfo : logins)
        {
            // Keeps first-seen order and removes duplicates with a linear contains check; a null
            // username can appear once.
            if (!usernames.contains(loginInfo.username))
            {
                usernames.add(loginInfo.username);
            }
        }
        
        return usernames;
    }

	private List<LoginInfo> readSavedFiles(List<File> existingLogins)
	{
		List<LoginInfo> decrypted = new ArrayList<>(existingLogins.size());
		Gson gson = new Gson();
		for (File f : existingLogins)
		{
			// read the auto-saved login from its file.
			String buff = stringStore.loadFromFile(f);
			LoginInfo info = gson.fromJson(buff, LoginInfo.class);
			// Files whose JSON yields null are skipped, but they stay in existingLogins and are
			// deleted with the rest.
			if (info == null)
				continue;
			applyDefaults(info);
			decrypted.add(info);
		}
		return decrypted;
	}
	
	private List<LoginInfo> mergeAutoSaved(byte[] sessionKey, List<File> existingLogins,
			List<LoginInfo> decrypted)
	{

		// Steps: decrypt the repository, drop pending logins that duplicate a stored one, then
		// encrypt and merge the rest and delete every pending file. Example: 3 pending, 1 already
		// stored, gives 2 merged, 2 events, and a result of the stored logins plus 2.
		List<EncryptedLogin> encryptedRecords = repository.getNonDeletedLogins();
		
		List<LoginInfo> loginInfos = decryptLogins(sessionKey, encryptedRecords);

		// Returns before the delete loop, so pending files that produced no login remain on disk.
		if(decrypted.size() == 0)
            return loginInfos;
        
        List<LoginInfo> mergeInfos = new ArrayList<>();
		for (LoginInfo f : decrypted)
		{
			if (!isDuplicate(f, loginInfos))
				mergeInfos.add(f);
		}
		if(mergeInfos.size() > 0)
		{
			encryptedRecords = encryptLogins(sessionKey, mergeInfos);
			repository.mergeLogins(encryptedRecords, false);
			for(LoginInfo i : mergeInfos)
				AnalyticsEvent.LoginRecordAdd.create()
					.withLoginInfo(i)
					.withAddMethod("automatic")
					.dispatch();
			// The returned list includes the newly merged logins, so callers see them without
			// reloading.
			loginInfos.addAll(mergeInfos);
		}
		// remove the existing files.
		for (File f : existingLogins)
		{
			f.delete();
		}
        return loginInfos;
	}

	private List<EncryptedLogin> encryptLogins(byte[] sessionKey, List<LoginInfo> loginInfos)
	{
		String appVersion = VaultSettings.appVersion.get();
		List<EncryptedLogin> ret = new ArrayList<>(loginInfos.size());
		for (LoginInfo loginInfo : loginInfos)
		{
            EncryptedLogin encrypted = new EncryptedLogin();
            encrypted.lId = loginInfo.id;
            encrypted.data = LoginInfoCodec.encodeLoginInfo(loginInfo, sessionKey);
            // Creation and modification times share one timestamp, and the current app version is
            // stamped on each record.
            encrypted.cdt = System.currentTimeMillis();
            encrypted.mdt = encrypted.cdt;
			encrypted.vId = appVersion;
			ret.add(encrypted);
		}
        return ret;
	}

    private boolean isDuplicate(LoginInfo loginInfo, List<LoginInfo> logins)
    {
        // A duplicate has a matching app and the same username. If appName is empty the app check
        // is off. If both appName and username are empty, any non-empty list counts as a
        // duplicate.
        List<LoginInfo> filtered =
                new LoginFilter.Builder().withMatchNameAndPackage(loginInfo.appName, loginInfo.packageName).withUsername(loginInfo.username).filterLogins(logins);

		return !filtered.isEmpty();
    }

    /**
     * Pairs a query result with the distinct usernames of all loaded logins.
     */
    public static class Result<T>
    {
        T value;
        List<String> usernames;

        public Result(T value, List<String> usernames)
        {
            this.value = value;
            this.usernames = usernames;
        }

        public List<String> getUsernames()
        {
            return usernames;
        }

        public T getValue()
        {
            return value;
        }
    }
}
