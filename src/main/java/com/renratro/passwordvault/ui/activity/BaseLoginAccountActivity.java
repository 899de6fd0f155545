/*
 * Base screen for entering a login record (name, username, password and URL). Each field is
 * checked when it loses focus and all four again on save, then saving is handed to the subclass's
 * saveLogin. onCreate sets the layout, calls setupContent, loads the clear icon, then wires the
 * toolbar and the fields. The four validity flags are shared state: the validate methods write
 * them and allFieldsValid reads them. The editor action key walks focus from name to username to
 * password to URL, and the last step saves. The class also shows the icon of the app named by
 * packageName, a self-closing saved dialog, breach-check dialogs and username suggestions. It
 * starts no verify task while a previous one is unfinished and cancels it on pause.
 */
package com.renratro.passwordvault.ui.activity;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.csid.ConfirmDialog;
import com.renratro.passwordvault.csid.CsidDialogs;
import com.renratro.passwordvault.csid.DialogListener;
import com.renratro.passwordvault.csid.ProcessingDialog;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.ui.views.ClearableEditText;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.CallExpertHelper;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.IconUtils;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.NetworkUtils;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public abstract class BaseLoginAccountActivity extends ScreenLockActivity implements TextView.OnEditorActionListener, View.OnFocusChangeListener
{
   /**
    * Built on the first showSavedDialog call and reused afterwards; onPause dismisses it and
    * clears this field once the activity is finishing.
    */
   private AppCompatDialog savedDialog;
   /**
    * Last verify task started; startVerifyTask checks its status before starting another, and
    * onPause cancels it.
    */
   private AsyncTask accountLoadTask;
   /**
    * Package whose launcher icon setAppIconBackground tries to show; a null or empty value leaves
    * the icon view untouched.
    */
   protected String packageName;
   protected String url;
   //State to keep tabs on validity of each field
   protected boolean nameValid, usernameValid, passwordValid, urlValid, passwordVisible;
   /* User interface */
   protected TextInputLayout nameLayout, usernameLayout, passwordLayout, urlLayout;
   protected AutoCompleteTextView nameEditText;
   protected AutoCompleteTextView usernameEditText;
   protected ClearableEditText passwordEditText;
   protected EditText urlEditText;
   protected TextView accountIcon;
   /**
    * Loaded in onCreate before initViews; shown at the end of the username field while that field
    * has focus and text.
    */
   private Drawable clearDrawable;
   private View techSupportTitle;
   private View askExpert;
   private View askExpertIcon;
   /**
    * Package-private; initViews hides it at first and setCsidWarningVisible toggles it.
    */
   View csidWarning;

   private Logger logger;

   public BaseLoginAccountActivity()
   {
      this.logger = LoggerFactory.getLogger(BaseLoginAccountActivity.class.getSimpleName());
   }

   protected void initToolbar()
   {
      ((TextView)this.findViewById(R.id.toolbar_title)).setText(getToolbarTitle());
      final ImageButton imageButton = (ImageButton)this.findViewById(R.id.toolbar_back_button);
      // The back button closes through a CloseClickListener bound to this activity.
      imageButton.setOnClickListener(new CloseClickListener(this));
   }

   protected abstract String getToolbarTitle();

   protected abstract void saveLogin();

   protected void initViews()
   {
      this.nameLayout = (TextInputLayout)this.findViewById(R.id.view_parent_login_account_name);
      this.usernameLayout = (TextInputLayout)this.findViewById(R.id.view_parent_login_account_username);
      this.passwordLayout = (TextInputLayout)this.findViewById(R.id.view_parent_login_account_password);
      this.urlLayout = (TextInputLayout)this.findViewById(R.id.view_parent_login_account_url);
      this.csidWarning = this.findViewById(R.id.csid_warning);
      this.techSupportTitle = this.findViewById(R.id.tech_support_title);
      this.askExpert = this.findViewById(R.id.ask_expert);
      this.askExpertIcon = this.findViewById(R.id.ask_expert_icon);
      // The tech support views start hidden, and only setCsidWarningVisible shows them.
      this.techSupportTitle.setVisibility(View.GONE);
      this.askExpert.setVisibility(View.GONE);
      this.askExpertIcon.setVisibility(View.GONE);

      final boolean techSupportSupported = this.getResources().getBoolean(R.bool.TechCoachSupported);
      if (techSupportSupported)
      {
         // The ask expert click is wired only when the TechCoachSupported resource is true.
         this.askExpert.setOnClickListener(v -> CallExpertHelper.showCallExpertDialog(this));
      }
      this.csidWarning.setVisibility(View.GONE);
      this.accountIcon = (TextView)this.findViewById(R.id.icAccount);
      this.usernameEditText = (AutoCompleteTextView)this.findViewById(R.id.view_login_account_username);
      this.passwordEditText = (ClearableEditText)this.findViewById(R.id.view_login_account_password);
      this.urlEditText = (EditText)this.findViewById(R.id.view_login_account_url);
      this.nameEditText = (AutoCompleteTextView)this.findViewById(R.id.view_login_account_name);
      this.passwordEditText.addTextChangedListener(new PasswordTextWatcher(this));
      this.findViewById(R.id.button_show_password).setOnClickListener(view -> {
         // A null transformation shows the password as plain text, and a new
         // PasswordTransformationMethod masks it again; the button's selected state follows the
         // visibility flag.
         if (this.passwordVisible)
         {
            this.passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
         }
         else
         {
            this.passwordEditText.setTransformationMethod(null);
         }
         this.passwordVisible = !this.passwordVisible;
         view.setSelected(this.passwordVisible);
      });
      this.nameEditText.addTextChangedListener(new NameTextWatcher(this));
      // This activity handles the editor actions and focus changes of all four fields, telling
      // them apart by reference in onEditorAction and onFocusChange.
      this.nameEditText.setOnEditorActionListener(this);
      this.usernameEditText.setOnEditorActionListener(this);
      this.passwordEditText.setOnEditorActionListener(this);
      this.urlEditText.setOnEditorActionListener(this);
      this.nameEditText.setOnFocusChangeListener(this);
      this.usernameEditText.setOnFocusChangeListener(this);
      this.passwordEditText.setOnFocusChangeListener(this);
      this.urlEditText.setOnFocusChangeListener(this);
   }

   protected boolean setAppIconBackground()
   {
      // Returns true only when the icon was found and set. A blank package name, an app that is
      // not installed (NameNotFoundException) or a NullPointerException while setting the icon all
      // return false.
      if (!TextUtils.isEmpty(this.packageName))
      {
         // Attempt to set the app background to the app's icon
         String fallbackName;
         fallbackName = "";
         ApplicationInfo ic;
         PackageManager packageManager;
         Drawable icon;
         ic = null;
         try
         {
            packageManager = this.getPackageManager();
            ic = packageManager.getApplicationInfo(this.packageName, 0);
            icon = packageManager.getApplicationIcon(ic);
            // On API 26 and above, adaptive icons are passed through IconUtils.convertAdaptiveIcon
            // before use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon instanceof AdaptiveIconDrawable)
            {
               icon = IconUtils.convertAdaptiveIcon(this, (AdaptiveIconDrawable)icon);
            }
            // Clearing the text leaves only the icon visible in the TextView.
            this.accountIcon.setText("");
            this.accountIcon.setBackground(icon);
            return true;
         }
         catch (PackageManager.NameNotFoundException cant_find_the_specified_package)
         {
            return false;
         }
         catch (NullPointerException cant_set_the_icon_background_given_drawable)
         {

            // Logs the app info name when it was loaded, otherwise the fallback name, and shows a
            // grey background in place of the icon.
            logger.error("Cannot set background icon for app '" + (ic != null ? ic.name : fallbackName) + "': ", cant_set_the_icon_background_given_drawable);
            this.accountIcon.setBackgroundColor(getResources().getColor(R.color.greyNormal));
            return false;
         }
      }
      return false;
   }

   protected boolean allFieldsValid()
   {
      // Each flag holds the result of the last run of its validate method, not the current text of
      // the field.
      if (this.nameValid && this.usernameValid && this.passwordValid && this.urlValid)
      {
         return true;
      }
      return false;
   }

   protected abstract void setupContent();

   protected void showSavedDialog()
   {
      // The dialog is not cancelable, so it closes only through the timed dismiss below or in
      // onPause. Dismissing it finishes the activity through the dismiss listener.
      if (this.savedDialog == null)
      {
         this.savedDialog = DialogFactory.createSuccessDialog(this, this.getString(R.string.new_login_saved));
         this.savedDialog.setOnDismissListener(dialogInterface -> finish());
         this.savedDialog.setCancelable(false);
      }
      this.savedDialog.show();
      // After 2000 ms the dialog is dismissed if this field still holds it, which triggers
      // finish(); the null check covers onPause having already cleared it.
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
         if (this.savedDialog != null)
         {
            this.savedDialog.dismiss();
         }
      }, 2000);
   }

   void startVerifyTask()
   {
      // Do not start a new task while the previous one has not finished yet.
      if (this.accountLoadTask != null && (
              this.accountLoadTask.getStatus() == AsyncTask.Status.PENDING || this.accountLoadTask.getStatus() != AsyncTask.Status.FINISHED))
      {
         return;
      }
      // The task is kept so the status check above and the cancel in onPause can reach it.
      this.accountLoadTask = new AccountLoadTask(this).execute();
   }

   protected void validateName()
   {
      // Trimming writes the text back, so "  Bank " becomes "Bank", while a name made only of
      // spaces becomes empty and is marked invalid.
      this.nameEditText.setText(this.nameEditText.getText().toString().trim());
      if (this.nameEditText.length() == 0)
      {
         this.nameValid = false;
         setLayoutError(this.nameLayout, this.getString(R.string.error_account_name_invalid));
      }
      else
      {
         this.nameValid = true;
         setLayoutError(this.nameLayout, null);
      }
   }

   protected void validatePassword()
   {
      // The password is trimmed and written back, then always marked valid; an empty field only
      // has its error display turned off.
      this.passwordEditText.setText(this.passwordEditText.getText().toString().trim());
      if (this.passwordEditText.length() == 0)
      {
         this.passwordLayout.setErrorEnabled(false);
      }
      this.passwordValid = true;
      setLayoutError(this.passwordLayout, null);
   }

   protected void validateUrl()
   {
      // An empty URL is accepted; any other text must pass AppUtils.isValidUrl.
      if (this.urlEditText.length() == 0 || AppUtils.isValidUrl(this.urlEditText.getText().toString()))
      {
         this.urlValid = true;
         setLayoutError(this.urlLayout, null);
      }
      else
      {
         this.urlValid = false;
         setLayoutError(this.urlLayout, this.getString(R.string.error_url_invalid));
      }
   }

   protected void validateUsername()
   {
      this.usernameEditText.setText(this.usernameEditText.getText().toString().trim());
      // After trimming, only inner whitespace can remain. " bob " becomes "bob" and is valid,
      // while "bob smith" is rejected. An empty username is valid.
      if (this.usernameEditText.length() == 0 || !StringUtils.containsWhitespace(this.usernameEditText.getText()))
      {
         this.usernameValid = true;
         setLayoutError(this.usernameLayout, null);
      }
      else
      {
         this.usernameValid = false;
         setLayoutError(this.usernameLayout, this.getString(R.string.error_username_contains_space));
      }
   }

   protected void setUsernameClearIcon(boolean z)
   {
      // When true, clearDrawable is placed at the end of the field; when false, every compound
      // drawable is removed.
      if (z)
      {
         this.usernameEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.clearDrawable, null);
      }
      else
      {
         this.usernameEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      }
   }

   void setCsidWarningVisible(boolean visible)
   {
      this.csidWarning.setVisibility(visible ? View.VISIBLE : View.GONE);

      final boolean techSupportSupported = this.getResources().getBoolean(R.bool.TechCoachSupported);
      // The tech support views are only ever shown here, never hidden, and only when
      // TechCoachSupported is true and breach detection is available.
      if (techSupportSupported && BreachDetectionCheck.isBreachDetectionAvailable())
      {
         this.techSupportTitle.setVisibility(View.VISIBLE);
         this.askExpert.setVisibility(View.VISIBLE);
         this.askExpertIcon.setVisibility(View.VISIBLE);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // A redirected launch returns before the layout is set, so none of the view fields get
      // assigned.
      if (this.isRedirected())
      {
         return;
      }
      this.setContentView(R.layout.activity_add_new_login_account);
      final Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
      this.setSupportActionBar(toolbar);
      // setupContent runs before initToolbar and initViews, so the view fields are still null
      // while it runs.
      this.setupContent();
      this.clearDrawable = this.getDrawable(R.drawable.ic_close_grey);
      this.initToolbar();
      this.initViews();
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu)
   {
      this.getMenuInflater().inflate(R.menu.menu_save_delete, menu);

      // Tint the icons of all visible menu items
      final int size = menu.size();
      for (int iter = 0; iter < size; iter++)
      {
         final MenuItem menuItem = menu.getItem(iter);
         if (!menuItem.isVisible())
         {
            continue;
         }
         final Drawable drawable = menuItem.getIcon();
         if (drawable != null)
         {
            // mutate() gives this drawable its own state, so the tint and the alpha set in
            // onPrepareOptionsMenu do not reach other uses of the same icon resource.
            drawable.mutate();
            drawable.setColorFilter(this.getResources().getColor(R.color.toolbarButtonTint), PorterDuff.Mode.SRC_ATOP);
         }
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
   {
      // Each editor action moves focus to the next field with the cursor at its end. On the URL
      // field only the URL is re-validated before saveLogin; the other flags keep the values set
      // when those fields lost focus.
      if (this.nameEditText == textView)
      {
         this.usernameEditText.requestFocus();
         this.usernameEditText.setSelection(this.usernameEditText.length());
      }
      else if (this.usernameEditText == textView)
      {
         this.passwordEditText.requestFocus();
         this.passwordEditText.setSelection(this.passwordEditText.length());
      }
      else if (this.passwordEditText == textView)
      {
         this.urlEditText.requestFocus();
         this.urlEditText.setSelection(this.urlEditText.length());
      }
      else if (this.urlEditText == textView)
      {
         this.validateUrl();
         this.saveLogin();
      }
      // Returning true consumes the action in every case, including a view that matched no branch.
      return true;
   }

   @Override
   public void onFocusChange(View v, boolean hasFocus)
   {
      // Each field is validated when it loses focus, never while it gains it.
      if (this.nameEditText == v)
      {
         if (!hasFocus)
         {
            this.validateName();
         }
      }
      else if (this.usernameEditText == v)
      {
         // The clear icon shows only while the username has focus and holds text.
         this.setUsernameClearIcon(hasFocus && this.usernameEditText.getText().length() > 0);
         if (!hasFocus)
         {
            this.validateUsername();
         }
      }
      else if (v == this.passwordEditText)
      {
         if (!hasFocus)
         {
            this.validatePassword();
         }
      }
      else if (this.urlEditText == v)
      {
         if (!hasFocus)
         {
            this.validateUrl();
         }
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (item.getItemId() == R.id.menu_save)
      {
         // Saving from the menu re-validates all four fields first, so saveLogin can rely on
         // allFieldsValid reflecting the current text.
         this.validateName();
         this.validateUsername();
         this.validatePassword();
         this.validateUrl();
         this.saveLogin();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      KeyboardUtils.hideKeyboard(this);
      // The verify task is handed to TaskUtils for cancelling on every pause, not only when
      // finishing.
      TaskUtils.cancelTask(this.accountLoadTask);
      // Dismiss the saved dialog when finishing.
      if (this.isFinishing() && this.savedDialog != null)
      {
         this.savedDialog.dismiss();
         this.savedDialog = null;
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(final Menu menu)
   {
      final MenuItem menuItem = menu.findItem(R.id.menu_save);
      // Save is enabled only while the name has text. The icon alpha goes to 255 when enabled and
      // 100 when disabled, and changes only when the enabled state flips.
      if (!TextUtils.isEmpty(this.nameEditText.getText()))
      {
         if (!menuItem.isEnabled())
         {
            menuItem.setEnabled(true);
            menuItem.getIcon().setAlpha(255);
         }
      }
      else
      {
         if (menuItem.isEnabled())
         {
            menuItem.setEnabled(false);
            menuItem.getIcon().setAlpha(100);
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   void showCsidConfirmDialog(final DialogListener listener, final LoginInfo loginInfo)
   {
      // Shown as a non-cancelable fragment tagged CsidConfirmDialog, with the listener and login
      // info handed to it before show.
      final ConfirmDialog dialog = new ConfirmDialog();
      dialog.setLoginInfo(loginInfo);
      dialog.setListener(listener);
      dialog.setCancelable(false);
      dialog.show(this.getSupportFragmentManager(), "CsidConfirmDialog");
   }

   void showCsidProcessingDialog(final DialogListener listener, final LoginInfo loginInfo)
   {
      // Without a network connection, a no-connectivity dialog is shown instead; its button
      // reports onDismissed(0) to the listener before closing. Otherwise a ProcessingDialog
      // fragment gets the login info and listener.
      if (!NetworkUtils.isNetworkConnected(this))
      {
         final Dialog dialog = CsidDialogs.showNoConnectivityDialog(this, (dialog1, which) -> {
            listener.onDismissed(0);
            dialog1.dismiss();
         });
         dialog.show();
         dialog.setCancelable(false);
      }
      else
      {
         final ProcessingDialog processingDialog = new ProcessingDialog();
         processingDialog.setLoginInfo(loginInfo);
         processingDialog.setListener(listener);
         processingDialog.show(this.getSupportFragmentManager(), "CsidProcessingDialog");
         processingDialog.setCancelable(false);
      }
   }

   protected boolean isBreachCheckNeeded(String password)
   {
      // A blank password never needs a check. Otherwise breach detection must be available and at
      // least one of the scan or alert flags must be on.
      if ((!BreachDetectionCheck.isBreachDetectionAvailable()) || TextUtils.isEmpty(password))
      {
         return false;
      }
      return (FeatureFlags.isBreachScanEnabled() || FeatureFlags.isBreachAlertEnabled());
   }

   void setSuggestions(List<String> suggestions, boolean startVerify)
   {

      // Update username suggestions
      if (suggestions != null)
      {
         final ArrayAdapter<String> usernameAdapter = new ArrayAdapter<>(this, R.layout.dropdown, suggestions);
         this.usernameEditText.setThreshold(2);
         this.usernameEditText.setAdapter(usernameAdapter);
      }
      else if (startVerify)
      {
         this.startVerifyTask();
      }
   }

   protected void setLayoutError(TextInputLayout layout, String errorMsg)
   {
      // A null or empty message clears the error; any other text is shown under the field.
      if (!TextUtils.isEmpty(errorMsg))
      {
         layout.setError(errorMsg);
      }
      else
      {
         layout.setError(null);
      }
   }

}
