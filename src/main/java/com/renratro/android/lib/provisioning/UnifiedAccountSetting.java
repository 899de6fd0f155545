/*
 * Gives each stored account value its own enum constant. Each constant is backed by a
 * PreferenceSetting over one shared VersionedSharedPreferences file, and getValue and setValue
 * pass straight through to that handler. Contract also has a converter that turns the contract
 * into JSON text and back. The shared preferences are created by the first constructor to run,
 * while the enum class is being initialised.
 */
package com.renratro.android.lib.provisioning;

import android.content.Context;
import android.content.SharedPreferences;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.persistence.VersionedSharedPreferences;
import com.renratro.android.lib.common.settings.PreferenceSetting;
import com.renratro.android.lib.common.settings.SettingConverter;
import com.google.gson.Gson;

/**
 * The unified account's ids, tokens and contract, as the last sign-in or refresh stored them.
 */
public enum UnifiedAccountSetting {
    AccountId(null),
    ApplicationId(null),
    AssetId(null),
    CustomerId(null),
    ReportingId(null),
    IdToken(null),
    RefreshToken(null),
    /**
     * Expirations in epoch milliseconds; 0 when none is stored.
     */
    IdTokenExpiration(0L),
    RefreshTokenExpiration(0L),
    NewAccount(false),
    NewAsset(false),
    NewApplication(false),
    /**
     * Stored as JSON.
     */
    Contract(null, new ContractConverter());

    /**
     * This field must keep having no initialiser. Enum static fields are initialised after the
     * constants, so "= null" would discard the instance the constructors already created and
     * shared.
     */
    private static SharedPreferences sSharedPreferences;
    private final PreferenceSetting mEnumHandler;

    /**
     * Constants without a converter have their values handled by PreferenceSetting as they are.
     */
    UnifiedAccountSetting(Object aDefaultValue) {
        this(aDefaultValue, null);
    }

    /**
     * Runs when the enum class initialises, so "AppContext" must be registered before any constant
     * is first used.
     */
    UnifiedAccountSetting(Object aDefaultValue, SettingConverter aConverter) {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        mEnumHandler = new PreferenceSetting(context, getSharedPreferences(), this, aDefaultValue, aConverter);
    }

    private static SharedPreferences getSharedPreferences() {
        if (sSharedPreferences == null) {
            Context context = (Context) AppConfiguration.getInstance().get("AppContext");
            sSharedPreferences = new VersionedSharedPreferences(context, "unified_account_settings");
        }
        return sSharedPreferences;
    }

    /**
     * The cast is unchecked, and the type comes from the call site. For example, assigning
     * IdTokenExpiration.getValue() to a String throws ClassCastException where the result is
     * assigned.
     */
    public <T> T getValue() {
        return (T) mEnumHandler.getValue();
    }

    public void setValue(Object aValue) {
        mEnumHandler.setValue(aValue);
    }

    private static final class ContractConverter implements SettingConverter<UnifiedAccountContract> {
        @Override
        public Object serialize(Context context, UnifiedAccountContract value) {
            // A null contract becomes the text "null", which deserialize passes to fromJson and
            // gets back as null.
            return new Gson().toJson(value);
        }

        @Override
        public UnifiedAccountContract deserialize(Context context, Object value) {
            // The stored value is expected to be the JSON String that serialize produced; any
            // other type fails the cast.
            return value == null ? null : new Gson().fromJson((String) value, UnifiedAccountContract.class);
        }
    }
}
