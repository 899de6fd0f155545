/*
 * Expandable row holder for one saved login that adds a details area with copy, edit,
 * show-password and take-me-there actions. bind puts the row position in the tags of the row and
 * input views and the LoginInfo in the tags of the action buttons, and onClick reads that
 * LoginInfo back. Take-me-there can pass through a smart-login tutorial dialog and a note dialog
 * before launchApp, which tries the installed app, then the URL, then the Play Store. Before a
 * launch the login is handed to AutoFillManager as pending, and it is cleared again if the launch
 * throws.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accessibility.AutoFillManager;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.activity.SmartLoginAnimatedTutorial;
import com.renratro.passwordvault.ui.helpers.PasswordVisibilityToggle;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.CallExpertHelper;
import com.renratro.pwm.android.sprint.R;

public class LoginRecordViewHolder extends LoginInfoViewHolder implements View.OnClickListener {
    /**
     * One listener instance serves both buttons of every smart-login dialog this holder shows.
     */
    private DialogInterface.OnClickListener dialogListener = new TutorialDialogListener(this);

    private View loginItemView;
    private View detailsView;

    private ImageView arrowIcon;
    private ImageView partialKeyIcon;
    private TextView  editTitle;

    private TextView     warningTitle;
    private View         askExpertButton;
    private boolean      techCoachSupported;
    private View         editRecordButton;
    private View         copyUsernameButton;
    private View         copyPasswordButton;
    private ImageButton  takeMeThereButton;
    private EditText     passwordInput;
    private ImageButton  showPasswordButton;
    private EditText     urlInput;
    private boolean      tutorialSeen;
    /**
     * Read once in the constructor, so a change to the flag reaches only holders created
     * afterwards.
     */
    private final boolean featureEnabled;

    private final PasswordVisibilityToggle showPasswordListener;

    public LoginRecordViewHolder(View v, View.OnClickListener loginListener, View.OnClickListener loginEditListener) {
        super(v);
        warningTitle = itemView.findViewById(R.id.warning_title);
        // The warning title and ask-expert button start hidden; showEditPasswordMode is what
        // reveals them.
        warningTitle.setVisibility(View.GONE);

        askExpertButton = itemView.findViewById(R.id.button_askExpert);
        askExpertButton.setVisibility(View.GONE);
        techCoachSupported = v.getContext().getResources().getBoolean(R.bool.TechCoachSupported);
        // The ask-expert handler is attached only when the TechCoachSupported resource is true,
        // the same condition showEditPasswordMode checks before showing the button.
        if (techCoachSupported) {
            askExpertButton.setOnClickListener(this);
        }
        featureEnabled = FeatureFlags.isBreachIndicatorEnabled();

        loginItemView = v.findViewById(R.id.view_login_info_item);
        detailsView = v.findViewById(R.id.view_login_info_item_details);

        arrowIcon = v.findViewById(R.id.ic_arrow);
        partialKeyIcon = v.findViewById(R.id.ic_partial_key);

        editRecordButton = v.findViewById(R.id.button_edit_record);
        editRecordButton.setVisibility(View.VISIBLE);
        editTitle = v.findViewById(R.id.button_edit_title);

        copyUsernameButton = v.findViewById(R.id.button_copy_username);
        copyUsernameButton.setOnClickListener(this);

        copyPasswordButton = v.findViewById(R.id.button_copy_password);
        copyPasswordButton.setOnClickListener(this);

        takeMeThereButton = v.findViewById(R.id.button_take_me_there);
        // When take-me-there is off, the button keeps its layout visibility and gets no handler
        // here.
        if (FeatureFlags.isTakeMeThereEnabled()) {
            takeMeThereButton.setVisibility(View.VISIBLE);
            takeMeThereButton.setOnClickListener(this);
        }

        passwordInput = v.findViewById(R.id.view_login_account_password);
        showPasswordButton = v.findViewById(R.id.button_show_password);
        // The toggle is kept in a field so hideDetails can ask it to hide the password.
        showPasswordListener = new ShowPasswordListener(this, passwordInput, showPasswordButton);
        showPasswordButton.setOnClickListener(showPasswordListener);

        urlInput = v.findViewById(R.id.view_login_account_url);

        // The outer login view and the edit button take caller-supplied listeners; a null leaves
        // them without one.
        if (loginListener != null) {
            loginItemView.setOnClickListener(loginListener);
        }

        if (loginEditListener != null) {
            editRecordButton.setOnClickListener(loginEditListener);
        }

        // Inputs start read-only: not focusable by key or touch and with no cursor.
        setFieldsEditable(false);
    }

    /**
     * Uses the context from LoginInfoViewHolder; reached through TutorialDialogListener when the
     * positive button is pressed.
     */
    final void openTutorial() {
        Intent intent = new Intent(context, SmartLoginAnimatedTutorial.class);
        context.startActivity(intent);
    }

    /**
     * The breach indicator shows only when the flag was on at construction and this login is
     * marked breached.
     */
    private boolean isFeatureEnabled(boolean loginIsBreached) {
        return featureEnabled && loginIsBreached;
    }

    /**
     * Collapsing also hides the password, and arrowIcon's selected state tracks whether the
     * details are open.
     */
    public void hideDetails() {
        detailsView.setVisibility(View.GONE);
        arrowIcon.setSelected(false);
        showPasswordListener.hidePassword();
    }

    public void showDetails() {
        detailsView.setVisibility(View.VISIBLE);
        arrowIcon.setSelected(true);
    }

    /**
     * Shown on a take-me-there tap while the tutorial is unseen; both buttons go to
     * dialogListener.
     */
    void showSmartLoginDialog() {
        AlertDialog.Builder smartLoginDialogAlert = new AlertDialog.Builder(context, R.style.Dialog_Info);
        smartLoginDialogAlert
                .setTitle(R.string.setup_smart_login_auto_fill)
                .setMessage(R.string.setup_smart_login_auto_fill_message)
                .setPositiveButton(R.string.setup, dialogListener)
                .setNegativeButton(R.string.cancel, dialogListener)
                .show();
    }

    /**
     * Switches the details to password-edit mode. The edit title changes, the copy buttons hide
     * and the warning appears; ask-expert is shown only when TechCoachSupported is true and breach
     * detection is available.
     */
    public void showEditPasswordMode() {
        editTitle.setText(R.string.csid_edit_password);
        copyUsernameButton.setVisibility(View.GONE);
        copyPasswordButton.setVisibility(View.GONE);
        warningTitle.setVisibility(View.VISIBLE);

        if (techCoachSupported && BreachDetectionCheck.isBreachDetectionAvailable()) {
            askExpertButton.setVisibility(View.VISIBLE);
        } else {
            askExpertButton.setVisibility(View.GONE);
        }
    }

    /**
     * Focusability, touch focus and cursor are set together on both inputs, so either all editing
     * affordances are on or all are off.
     */
    public void setFieldsEditable(boolean enabled) {
        passwordInput.setFocusable(enabled);
        urlInput.setFocusable(enabled);
        passwordInput.setFocusableInTouchMode(enabled);
        urlInput.setFocusableInTouchMode(enabled);
        passwordInput.setCursorVisible(enabled);
        urlInput.setCursorVisible(enabled);
    }

    /**
     * Read by onClick: while false, and with take-me-there enabled, a take-me-there tap shows the
     * smart-login dialog instead of launching.
     */
    public void setTutorialSeen(boolean b) {
        tutorialSeen = b;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The copy and take-me-there buttons carry the bound LoginInfo as their tag; the
        // ask-expert branch does not use it.
        LoginInfo loginInfo = (LoginInfo) v.getTag();
        if (id == R.id.button_askExpert) {
            AnalyticsEvent.LoginRecordAskExpert.create().dispatch();
            CallExpertHelper.showCallExpertDialog(context);
        } else if (id == R.id.button_copy_username) {
            // The clip labels are fixed text, and each copy shows its own toast and dispatches its
            // own analytics event for the login.
            copyToClipboard("Username/Email", loginInfo.username, R.string.notif_username_copied);
            AnalyticsEvent.LoginRecordCopyUserName.create()
                    .withLoginInfo(loginInfo).dispatch();
        } else if (id == R.id.button_copy_password) {
            copyToClipboard("Password", loginInfo.fuzzwrd, R.string.notif_password_copied);
            AnalyticsEvent.LoginRecordCopyPassword.create()
                    .withLoginInfo(loginInfo).dispatch();
        } else if (id == R.id.button_take_me_there) {
            // The checks run in this order: with no package and no URL, an error toast shows;
            // otherwise an unseen tutorial takes priority; otherwise takeMeThere runs.
            if (TextUtils.isEmpty(loginInfo.packageName) && TextUtils.isEmpty(loginInfo.url)) {
                Toast.makeText(context, R.string.error_no_url_app_provided, Toast.LENGTH_SHORT).show();
            } else if (!tutorialSeen && FeatureFlags.isTakeMeThereEnabled()) {
                showSmartLoginDialog();
            } else {
                takeMeThere(loginInfo);
            }
        }
    }

    /**
     * Decision order: an empty package opens the URL. A package with no launch intent opens the
     * URL if there is one, else the Play Store. A launch intent whose activity resolves and is
     * exported starts the app; an unresolved or non-exported activity falls back to the URL, then
     * the Play Store.
     */
    void launchApp(LoginInfo loginInfo) {
        if (TextUtils.isEmpty(loginInfo.packageName)) {
            openUrl(loginInfo);
        } else {
            PackageManager packageManager = context.getPackageManager();
            Intent appIntent = packageManager.getLaunchIntentForPackage(loginInfo.packageName);

            if (appIntent == null) {
                if (!TextUtils.isEmpty(loginInfo.url)) {
                    openUrl(loginInfo);
                } else {
                    AppUtils.openPlayStore(context, loginInfo.packageName);
                }
            } else {
                ActivityInfo activityInfo = appIntent.resolveActivityInfo(packageManager, appIntent.getFlags());

                if (activityInfo != null && activityInfo.exported) {
                    try {
                        // The pending login is registered before startActivity, so it is already
                        // set when the other app is started.
                        recordLaunch(loginInfo.username, loginInfo.fuzzwrd, loginInfo.appName, loginInfo.displayName,
                                loginInfo.packageName, loginInfo.signatures);
                        context.startActivity(appIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If starting the app throws, the pending login is cleared with all nulls
                        // before falling back to the URL.
                        recordLaunch(null, null, null, null, null, null);
                        openUrl(loginInfo);
                    }
                } else if (!TextUtils.isEmpty(loginInfo.url)) {
                    openUrl(loginInfo);
                } else {
                    AppUtils.openPlayStore(context, loginInfo.packageName);
                }
            }
        }
    }

    /**
     * With the note setting on, the note dialog takes over, and its continue button does the same
     * launch and analytics as the else branch.
     */
    void takeMeThere(LoginInfo loginInfo) {
        if (VaultSettings.takeMeThereNoteShow.get()) {
            showTakeMeThereDialog(context, loginInfo);
        } else {
            launchApp(loginInfo);
            AnalyticsEvent.LoginRecordLaunchApp.create()
                    .withLoginInfo(loginInfo).dispatch();
        }
    }

    private void openUrl(LoginInfo loginInfo) {
        String url = AppUtils.ensureHttps(loginInfo.url);
        // If the processed URL fails validation, the Play Store page for the package name is
        // opened instead of a browser.
        if (!AppUtils.isValidUrl(url)) {
            AppUtils.openPlayStore(context, loginInfo.packageName);
        } else {
            try {
                recordLaunch(loginInfo.username, loginInfo.fuzzwrd, loginInfo.appName, loginInfo.displayName,
                        loginInfo.packageName, loginInfo.signatures);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the Play Store opens first and the pending login is then cleared with
                // all nulls.
                AppUtils.openPlayStore(context, loginInfo.packageName);
                recordLaunch(null, null, null, null, null, null);
            }
        }
    }

    /**
     * label names the clip, and toastText is a string resource id shown as a short toast after
     * copying.
     */
    protected void copyToClipboard(String label, String text, int toastText) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bind(LoginInfo loginInfo, int position) {
        super.bind(loginInfo, position);

        // Row and input views get the adapter position while action buttons get the LoginInfo, so
        // each listener must read the tag type of the view it is attached to.
        itemView.setTag(position);
        loginItemView.setTag(position);

        showPasswordButton.setTag(loginInfo);
        editRecordButton.setTag(loginInfo);
        copyUsernameButton.setTag(loginInfo);
        copyPasswordButton.setTag(loginInfo);
        takeMeThereButton.setTag(loginInfo);
        passwordInput.setTag(position);
        urlInput.setTag(position);

        // An empty password shows the error text in the error color. The show button is hidden and
        // the transformation is removed so that text appears unmasked.
        boolean passwordEmpty = setTextOrError(passwordInput, loginInfo.fuzzwrd);
        if (passwordEmpty) {
            showPasswordButton.setVisibility(View.GONE);
            passwordInput.setTransformationMethod(null);
        } else {
            showPasswordButton.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the icon's space reserved when no breach is shown.
        partialKeyIcon.setVisibility(isFeatureEnabled(loginInfo.isBreached) ? View.VISIBLE : View.INVISIBLE);

        setTextOrError(urlInput, loginInfo.url);
    }

    /**
     * Returns true when the value was empty and the error placeholder was shown instead; for
     * example, a null URL gives true and the error text in the error color.
     */
    private boolean setTextOrError(TextView textView, String value) {
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
            textView.setTextColor(this.context.getResources().getColor(R.color.textInput));
            return false;
        } else {
            textView.setText(R.string.error_none);
            textView.setTextColor(this.context.getResources().getColor(R.color.textColorError));
            return true;
        }
    }

    private void showTakeMeThereDialog(Context context, final LoginInfo loginInfo) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the dialog builder attaches it through setView.
        View customView = inflater.inflate(R.layout.custom_alert_dialog, null);
        TextView dialogTitle = (TextView) customView.findViewById(R.id.title_text);
        dialogTitle.setText(R.string.take_me_there_note_title);

        TextView dialogMessage = (TextView) customView.findViewById(R.id.message_text);
        dialogMessage.setText(R.string.take_me_there_note_description);

        RelativeLayout dialogCheckRow = (RelativeLayout) customView.findViewById(R.id.checkbox_layout);
        // The checkbox row is made visible here, and BlacklistCheckListener writes the note
        // setting when the box is ticked.
        dialogCheckRow.setVisibility(View.VISIBLE);

        TextView dialogCheckNote = (TextView) customView.findViewById(R.id.checkbox_note);
        dialogCheckNote.setText(R.string.take_me_there_note_blacklist_text);

        CheckBox dialogCheckbox = (CheckBox) customView.findViewById(R.id.checkbox);
        dialogCheckbox.setOnClickListener(new BlacklistCheckListener(this));

        // Cancel only dismisses the dialog; continue launches the app and logs the event through
        // LaunchAppDialogListener.
        AlertDialog.Builder AppLaunchAlert = new AlertDialog.Builder(context);
        AppLaunchAlert
                .setView(customView)
                .setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DismissDialogListener(this))
                .setPositiveButton(R.string.continue_text, new LaunchAppDialogListener(this, loginInfo))
                .show();
    }

    /**
     * Hands the credentials and app identity to AutoFillManager as the pending login; the failure
     * paths pass all nulls to clear it.
     */
    private void recordLaunch(String username, String fuzzwrd, String appName, String displayName, String packageName, Signature[] signatures) {
        AutoFillManager.getInstance().setPendingLogin(username, fuzzwrd, appName, displayName, packageName, signatures);
    }
}
