/*
 * Home screen listing the saved logins, behind the screen lock inherited from ScreenLockActivity.
 * onCreate sends one-time analytics, builds the list adapter and the three actions of the add
 * button, and may start a sync task. onResume and onUnlocked both lead to refreshUi, which reloads
 * the adapter. Between onResume and onPause the activity listens to the sync and credential-check
 * managers, and their callbacks are posted to the UI thread with runOnUiThread. Screens it starts
 * report back through onActivityResult by request code. A returned login id waits in
 * pendingLoginId until the list reports a position, and then the list scrolls to it.
 */
package com.renratro.passwordvault.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.Application;
import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.CategorizedLogins;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.autobreach.AutoBreachChecker;
import com.renratro.passwordvault.csid.CSIDCredentialCheckActivity;
import com.renratro.passwordvault.csid.CsidCheckListener;
import com.renratro.passwordvault.csid.CsidCheckManager;
import com.renratro.passwordvault.emailscanner.EmailScanActivity;
import com.renratro.passwordvault.emailscanner.ImportAccountsActivity;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.pushnotification.PushRegistrar;
import com.renratro.passwordvault.rating.PromptPolicy;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.ui.fragment.RatingDialogFragment;
import com.renratro.passwordvault.ui.helpers.LoginItemClickListener;
import com.renratro.passwordvault.ui.home.AccountSelectListener;
import com.renratro.passwordvault.ui.home.LoginListAdapter;
import com.renratro.passwordvault.ui.layoutmanager.RecyclerLinearLayoutManager;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.ui.views.ExpandableFabView;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.CardViewHelper;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.passwordvault.util.VerificationState;
import com.renratro.passwordvault.util.text.ToolbarFontUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ScreenLockActivity implements AccountSelectListener, SyncManager.SyncListener, CsidCheckListener
{
	Logger logger = LoggerFactory.getLogger(MainActivity.class);
	RecyclerView recyclerView;
	protected LoginListAdapter adapter;
	private CustomContentLoadingProgressBar loadingView;
	/**
	 * Id of a login just added or edited. onPositionChanged scrolls to it once and then clears it.
	 */
	private String pendingLoginId;
	private ExpandableFabView fab;
	/**
	 * onResume copies SyncManager.isSyncing() into this field, and StatusUpdater later sets it to
	 * whether the status was 0.
	 */
	boolean syncComplete;
	GestureDetector gestureDetector;
	/**
	 * Set by onRefresh so the progress bar is shown only once. Only onPause clears it.
	 */
	private boolean loading;
	/**
	 * Non-null from the moment showMigrationDialog shows the dialog. That method returns early
	 * while the field is set. onDestroy dismisses the dialog and clears the field.
	 */
	private Dialog migrationDialog;
	/**
	 * Holds the last sync task so startSync can tell whether one is still pending or running.
	 */
	private ProvisioningTask<Void, Void, Void> syncTask;
	private boolean mainScreenViewed;
	/**
	 * Cached in initViews and added by computeListHeight when measuring the list against the
	 * screen.
	 */
	private int statusBarHeight;

	/**
	 * Forwards to an Intent parceled under the "NextActivity" extra, if the launching intent
	 * carries one. It runs on first creation and on each new intent.
	 */
	private void launchNextActivity()
	{
		Intent intent = getIntent().getParcelableExtra("NextActivity");

		if (intent != null)
		{
			startActivity(intent);
		}
	}

	private void startSync()
	{
		// A task that is PENDING or RUNNING is left alone, so at most one runs at a time. A
		// FINISHED task is replaced, because an AsyncTask can execute only once.
		if (syncTask != null && syncTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			return;
		}

		syncTask = new EmailStatusLoadTask(this, this);
		syncTask.execute();
	}

	// Stretches the last list item so that the list fills the screen
	private void adjustLastItemHeight()
	{
		int lastIndex = adapter.findLastSectionIndex();

		if (lastIndex == RecyclerView.NO_POSITION)
		{
			return;
		}

		// getChildAt indexes the attached child views, and the adapter's last section index is
		// used directly as that child index.
		View lastChild = recyclerView.getChildAt(lastIndex);

		// When that child is not attached yet, the adapter reloads after 500 ms so the layout gets
		// another chance.
		if (lastChild == null)
		{
			new Handler().postDelayed(() ->
			{
				if (adapter != null)
				{
					adapter.loadItems();
				}
			}, 500);
		}
		else
		{
			final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
			// Example: a 2000 px screen with 1400 px of content gives diffHeight 600, so a 200 px
			// last child grows to 800 px. A negative difference means the list already overflows,
			// and nothing is changed.
			int diffHeight = screenHeight - computeListHeight(recyclerView, adapter.getItemCount());

			if (diffHeight >= 0)
			{
				final ViewGroup.LayoutParams layoutParams = lastChild.getLayoutParams();
				layoutParams.height = lastChild.getHeight() + diffHeight;
				lastChild.setLayoutParams(layoutParams);
				adapter.notifyItemChanged(lastIndex);
			}
		}
	}

	/**
	 * Sums the height plus top and bottom margins of up to childCount attached children. It then
	 * adds the action bar height, the status bar height and the list's own top margin. Example:
	 * three children of 300 px with 8 px margins give 948, and with a 168 px bar, a 72 px status
	 * bar and a 0 margin the total is 1188.
	 */
	private int computeListHeight(final RecyclerView recyclerView, final int childCount)
	{
		int totalHeight = 0;

		int limit = Math.min(recyclerView.getChildCount(), childCount);

		for (int i = 0; i < limit; i++)
		{
			View view = recyclerView.getChildAt(i);

			// RecyclerView.LayoutParams extends MarginLayoutParams, so this cast holds for the
			// list's children.
			ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
			totalHeight += view.getHeight() + params.topMargin + params.bottomMargin;
		}

		ActionBar actionBar = getSupportActionBar();
		return totalHeight + (actionBar != null ? actionBar.getHeight() : 0) + statusBarHeight + ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).topMargin;
	}

	private int getStatusBarHeight()
	{
		// getIdentifier returns 0 when the platform has no such dimen, and in that case the height
		// is taken as 0.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	private void initViews()
	{
		// recyclerView must be found before setupGestureDetector, which attaches a touch listener
		// to it.
		statusBarHeight = getStatusBarHeight();
		recyclerView = findViewById(R.id.activity_main_list);
		setupGestureDetector();

		loadingView = findViewById(R.id.loading_view);
		// The activity is passed to the adapter as the AccountSelectListener and SyncListener that
		// receive its callbacks.
		adapter = new LoginListAdapter(this, this, false);
		adapter.setRecommendedEnabled(true);
		adapter.setClickListener(new LoginItemClickListener(adapter, recyclerView));
		adapter.setEditListener(new MainLoginClickListener(this));
		adapter.setRecommendedAppsVisible(true);
		adapter.setRecommendedListener(v -> openRecommendedApps());
		adapter.setScanListener(new MainRecordCallbacks(this));
		adapter.setIncompleteListener(this::openIncompleteRecords);
		adapter.setBreachedListener(results ->
		{
			AnalyticsEvent.PasswordCheckFromBabyCard.create().dispatch();

			// When breach detection is unavailable, a dialog is shown instead, and its button
			// dismisses it and refreshes the list.
			if (BreachDetectionCheck.isBreachDetectionAvailable())
			{
				openCsidCheck(results);
			}
			else
			{
				Dialog dialog = DialogFactory.createInvalidSubscriberDialog(this, R.string.got_it, (dialog1, which) ->
				{
					dialog1.dismiss();
					refreshUi();
				});
				dialog.show();
			}
		});
		adapter.setTutorialAddListener(view -> openUpsell("com.renratro.android.password.vault.activity.action.Setup_Account_From_Carousel", "SetupCarouselCard"));
		adapter.setTutorialDismissListener(v -> openSetupAccount());

		recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

		// Change animations are turned off so that notifyItemChanged, as used in
		// adjustLastItemHeight, rebinds the row without a cross-fade.
		if (itemAnimator instanceof SimpleItemAnimator)
		{
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}

		fab = findViewById(R.id.fab_add);

		// The layout may lack the add button, so every use of fab elsewhere is null-checked except
		// fab.collapse() in onResume. Each action collapses the button before acting.
		if (fab != null)
		{
			fab.setManualClickListener(v ->
			{
				fab.collapse();
				AnalyticsEvent.AddFABRecordManual.create().dispatch();
				Intent intent = new Intent(this, AddNewLoginAccountActivity.class);
				intent.putExtra("com.renratro.android.password.vault.activity.extra.AddMethod", "manual");
				intent.putStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos", adapter.getItemIds());
				// Request code 3 is read back in onActivityResult, together with code 1 from
				// editing.
				startActivityForResult(intent, 3);
			});
			fab.setAsClickListener(v ->
			{
				fab.collapse();
				AnalyticsEvent.AddFABRecordApp.create().dispatch();
				openRecommendedApps();
			});
			fab.setEsClickListener(v ->
			{
				fab.collapse();

				// With email scan disabled, the button only collapses.
				if (!FeatureFlags.isEmailScanEnabled())
				{
					return;
				}

				AnalyticsEvent.AddFABRecordEmail.create().dispatch();

				// The tag holds the scanned logins placed there by onAccountSelected through
				// setEsTag. A null tag means no account data has arrived yet.
				Object tag = v.getTag();

				if (tag == null)
				{
					return;
				}

				List<LoginInfo> scannedLogins = (List<LoginInfo>) tag;

				// An empty scan result opens the import screen, and a non-empty one opens the scan
				// screen with those logins.
				if (scannedLogins.isEmpty())
				{
					openImportAccounts();
				}
				else
				{
					openEmailScan(scannedLogins);
				}
			});
		}
	}

	private void setupToolbar()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		TextView title = findViewById(R.id.toolbar_title);

		if (title != null)
		{
			// The title gets a left padding equal to the activity vertical margin, and the back
			// button is hidden on this screen.
			title.setPadding(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), 0, 0, 0);
		}

		ImageButton button = findViewById(R.id.toolbar_back_button);
		if (button != null)
		{
			button.setVisibility(View.GONE);
		}

		ToolbarFontUtils.applyToolbarFont(title, R.id.toolbar_title);
	}

	private void setupGestureDetector()
	{
		gestureDetector = new GestureDetector(this, new MainGestureListener(this));
		recyclerView.addOnItemTouchListener(new MainTouchListener(this));
	}

	@Override
	protected void onUnlocked()
	{
		super.onUnlocked();

		// The mainScreenViewed flag is shared with onResume, so MainScreenView is sent once per
		// activity instance, whichever callback runs first.
		if (!mainScreenViewed)
		{
			AnalyticsEvent.MainScreenView.create().dispatch();
			mainScreenViewed = true;
		}

		refreshUi();
	}

	protected void refreshUi()
	{
		if (adapter != null)
		{
			// List rows are made selectable only while the accessibility service is enabled, and
			// the items are then reloaded.
			adapter.setSelectable(AccessibilityUtils.isAccessibilityServiceEnabled());
			adapter.loadItems();
		}

		if (VaultSettings.showMigrationSetupCompleted.get())
		{
			showMigrationDialog();
		}

		// Rebuilds the options menu so onCreateOptionsMenu runs again.
		invalidateOptionsMenu();
	}

	/**
	 * Shows a dialog that informs the user that their accounts have been imported.
	 */
	void showMigrationDialog()
	{
		if (migrationDialog != null)
		{
			return;
		}

		// The dialog is not cancelable, so only the positive button handled by
		// MainDialogClickListener closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Autofill)
				.setPositiveButton(R.string.got_it, new MainDialogClickListener(this))
				.setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(this);

		// If no inflater is available, the same title and body are set as a plain dialog title and
		// message.
		if (inflater != null)
		{
			View layout = inflater.inflate(R.layout.custom_alert_dialog, null);
			((TextView) layout.findViewById(R.id.title_text)).setText(R.string.account_migration_completed_title);
			((TextView) layout.findViewById(R.id.message_text)).setText(R.string.account_migration_completed_body);

			builder.setView(layout);
		}
		else
		{
			builder.setTitle(R.string.account_migration_completed_title);
			builder.setMessage(R.string.account_migration_completed_body);
		}

		migrationDialog = builder.show();
	}

	void openRecommendedApps()
	{
		Intent intent = new Intent(this, RecommendedAppActivity.class);
		intent.putStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos", adapter.getItemIds());
		// Request code 10. The result carries the count of installed recommended apps and possibly
		// a new login.
		startActivityForResult(intent, 10);
	}

	void openImportAccounts()
	{
		Intent intent = new Intent(this, ImportAccountsActivity.class);
		startActivity(intent);
	}

	void openSetupAccount()
	{
		Intent intent = new Intent(this, SetupAccountActivity.class);
		intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 1 (edit) and 3 (manual add) read data without a null check when the result is OK.
		// The login id is kept for scrolling, and a rating prompt uses hasCompromisedResult, which
		// defaults to 0.
		if ((requestCode == 3 || requestCode == 1)
				&& resultCode == Activity.RESULT_OK)
		{
			LoginInfo loginInfo = data.getParcelableExtra("com.renratro.android.password.vault.activity.extra.LoginInfo");

			if (loginInfo != null)
			{
				pendingLoginId = loginInfo.id;
			}

			if (data.getBooleanExtra("hasCompletedRecords", false))
			{
				showRatingDialog("Added New Login", data.getIntExtra("hasCompromisedResult", 0));
			}
		}
		else if (requestCode == 10 && data != null)
		{
			// Code 10 is handled whenever data is present, OK or not. A count of 0 hides the
			// recommended-apps card, and any other value shows it.
			int installedApp = data.getIntExtra("com.renratro.android.password.vault.activity.extra.InstalledApplication", 0);

			adapter.setRecommendedCount(installedApp);

			if (installedApp == 0)
			{
				adapter.setRecommendedAppsVisible(false);
			}
			else
			{
				adapter.setRecommendedAppsVisible(true);
			}

			adapter.notifyDataSetChanged();

			if (resultCode == Activity.RESULT_OK)
			{
				LoginInfo loginInfo = data.getParcelableExtra("com.renratro.android.password.vault.activity.extra.LoginInfo");

				if (loginInfo != null)
				{
					pendingLoginId = loginInfo.id;
				}
			}
		}
		else if (requestCode == 21 && resultCode == Activity.RESULT_OK)
		{
			// Code 21 comes from the credential check. A breached result is passed on as -1,
			// otherwise as 1.
			showRatingDialog("Finished Breach Scan", data.getBooleanExtra("isBreached", false) ? -1 : 1);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The flag is set after the base class has handled the back press.
		Application.setBackPressed(true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When the base class redirects, all of the remaining setup is skipped.
		if (isRedirected())
		{
			return;
		}

		VaultSettings.lastOnboardingScreen.set(0);
		VaultSettings.enableSendPeopleProp.set(true);

		setContentView(R.layout.activity_main);

		setupToolbar();

		// The package names of launchable apps are sent as analytics only once, guarded by the
		// recommendedAppsSent setting.
		if (!VaultSettings.recommendedAppsSent.get())
		{
			List<ApplicationInfo> applicationInfos = AppUtils.getLaunchableApps(getApplicationContext(), AppUtils.loadStoredArray());
			List<String> appIdList = new ArrayList<>(applicationInfos.size());

			for (ApplicationInfo applicationInfo : applicationInfos)
			{
				appIdList.add(applicationInfo.packageName);
			}

			AnalyticsEvent.RecommendedAppsSend.create()
					.withAppId(appIdList)
					.dispatch();

			VaultSettings.recommendedAppsSent.set(true);
		}

		initViews();

		// This runs only on a fresh start and not after recreation from saved state, so push
		// registration and forwarding to the next activity are not repeated.
		if (savedInstanceState == null)
		{
			PushRegistrar.register(this);
			launchNextActivity();
		}

		if (VerificationState.isVerificationNeeded())
		{
			startSync();
		}

		// Breach checks are rescheduled on every creation that is not redirected.
		AutoBreachChecker.getInstance().rescheduleChecks();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_settings_items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The adapter load is cancelled, the migration dialog is dismissed and cleared, and the sync
	 * task is cancelled through TaskUtils.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (adapter != null)
		{
			adapter.cancelLoad();
		}

		if (migrationDialog != null)
		{
			migrationDialog.dismiss();
			migrationDialog = null;
		}

		TaskUtils.cancel(syncTask);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes launchNextActivity read the extras of the new intent rather than the old
		// one.
		setIntent(intent);
		launchNextActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each settings item sends its analytics event and starts its screen with its own request
		// code (7, 8, 6 or 9), and the base result is always returned.
		int itemId = item.getItemId();

		if (itemId == R.id.menu_send_feedback)
		{
			AnalyticsEvent.SettingsFeedbackClick.create().dispatch();
			startActivityForResult(new Intent(this, FeedbackActivity.class), 7);
		}
		else if (itemId == R.id.menu_about)
		{
			AnalyticsEvent.SettingsAboutClick.create().dispatch();
			startActivityForResult(new Intent(this, AboutActivity.class), 8);
		}
		else if (itemId == R.id.menu_account)
		{
			AnalyticsEvent.SettingsAccountClick.create().dispatch();
			startActivityForResult(new Intent(this, AccountActivity.class), 6);
		}
		else if (itemId == R.id.menu_legal_info)
		{
			AnalyticsEvent.SettingsLegalClick.create().dispatch();
			startActivityForResult(new Intent(this, LegalInfoActivity.class), 9);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Removes the listeners added in onResume, and lets the next onRefresh show the progress
		// bar again.
		CsidCheckManager.getInstance().removeListener(this);
		SyncManager.getInstance().removeListener(this);
		loading = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		syncComplete = SyncManager.getInstance().isSyncing();

		CsidCheckManager.getInstance().addListener(this);
		SyncManager.getInstance().addListener(this);

		// While the screen is still locked and a stored value exists, the method stops after
		// registering the listeners. onUnlocked then does the refresh.
		if (!unlocked && AccessibilityUtils.hasStoredValue())
		{
			return;
		}

		if (!mainScreenViewed)
		{
			AnalyticsEvent.MainScreenView.create().dispatch();
			mainScreenViewed = true;
		}

		refreshUi();
		AnalyticsEvent.sendAccessibilityEventIfNeeded();
		AnalyticsEvent.sendNotificationEventIfNeeded(this);
		fab.collapse();
	}

	protected void openCsidCheck(List<LoginInfo> loginInfos)
	{
		Intent intent = new Intent(this, CSIDCredentialCheckActivity.class);
		intent.putParcelableArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos", (ArrayList<LoginInfo>) loginInfos);
		// The mode flag is true when there are no logins to check, whether the list is null or
		// empty. The list must be an ArrayList for this cast.
		intent.putExtra("com.renratro.android.password.vault.activity.action.Csid_Mode", (loginInfos == null || loginInfos.isEmpty()));
		startActivityForResult(intent, 21);
	}

	@Override
	public void onRefresh()
	{
		// Shows the progress bar only once until loading is cleared.
		if (!loading)
		{
			loadingView.show();
			loading = true;
		}
	}

	@Override
	public void onPositionChanged(int position)
	{
		// Hides the progress bar and scrolls to the pending login once, then clears it so later
		// position updates do not scroll again.
		loadingView.hide();

		if (pendingLoginId != null)
		{
			recyclerView.smoothScrollToPosition(adapter.findPositionById(pendingLoginId));
			pendingLoginId = null;
		}
	}

	void openEmailScan(List<LoginInfo> scannedLogins)
	{
		Intent intent = new Intent(this, EmailScanActivity.class);
		intent.putParcelableArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos", (ArrayList<LoginInfo>) scannedLogins);
		startActivityForResult(intent, 15);
	}

	@Override
	public void onAccountSelected(final CategorizedLogins categorizedLogins, final int accountsCount)
	{
		if (fab != null)
		{
			// The app button shows only when accountsCount is positive, and the email-scan button
			// follows the feature flag.
			fab.setAsVisible(accountsCount > 0);
			fab.setEsVisible(FeatureFlags.isEmailScanEnabled());
		}

		if (fab != null && categorizedLogins != null)
		{
			fab.setEsTag(categorizedLogins.scannedLogins);
		}

		// The last item is stretched only when there are no categorized logins, or when both the
		// complete and partial groups are empty.
		if (categorizedLogins == null || (categorizedLogins.isCompleteEmpty() && categorizedLogins.isPartialEmpty()))
		{
			adjustLastItemHeight();
		}
	}

	@Override
	public void onFinished(final boolean status)
	{
		// The list is reloaded whatever the status is.
		runOnUiThread(() ->
		{
			if (adapter != null)
			{
				adapter.loadItems();
			}
		});
	}

	protected void openIncompleteRecords(List<LoginInfo> loginInfos)
	{
		Intent intent = new Intent(this, IncompleteRecordActivity.class);
		intent.putParcelableArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos", (ArrayList<LoginInfo>) loginInfos);
		startActivityForResult(intent, 17);
	}

	@Override
	public void onPushEvent(final String action)
	{
		super.onPushEvent(action);

		runOnUiThread(() ->
		{
			// Only an EMAIL_VERIFICATION push refreshes the recommended cards and the menu, and
			// other actions are left to the base class.
			if ("EMAIL_VERIFICATION".equals(action))
			{
				adapter.updateRecommended(CardViewHelper.getPendingCardIds());
				invalidateOptionsMenu();
			}
		});
	}

	protected void openEditAccount(LoginInfo loginInfo)
	{
		Intent intent = new Intent(this, EditLoginAccountActivity.class);
		intent.putExtra("com.renratro.android.password.vault.activity.extra.LoginInfo", loginInfo);
		intent.putStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos", adapter.getItemIds());
		// Request code 1. The returned LoginInfo id becomes pendingLoginId.
		startActivityForResult(intent, 1);
	}

	void openUpsell(String action, String source)
	{
		Intent upsellIntent = new Intent(this, UpsellActivity.class);
		upsellIntent.setAction(action);
		upsellIntent.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", source);
		startActivity(upsellIntent);
	}

	void showRatingDialog(String eventName, int breachStatus)
	{
		// Only show the rating dialog to premium users when a prompt is due
		AccountSession session = AccountSession.getInstance();

		// Returning early at each check keeps the prompt to premium users with a reminder due.
		if (!session.isPremium())
		{
			return;
		}

		boolean isReminderDue = PromptPolicy.isReminderDue();

		if (!isReminderDue)
		{
			return;
		}

		// The tag lookup keeps a second rating dialog from stacking on one already shown.
		// breachStatus is either hasCompromisedResult or -1/1 from the credential check.
		RatingDialogFragment dialogFragment = (RatingDialogFragment) getSupportFragmentManager().findFragmentByTag("rating-dialog");

		if (dialogFragment != null)
		{
			return;
		}

		RatingDialogFragment newDialogFragment = new RatingDialogFragment();
		newDialogFragment.setSource(eventName);
		newDialogFragment.setBreachStatus(breachStatus);
		newDialogFragment.show(getSupportFragmentManager(), "rating-dialog");
	}

	@Override
	public void onStatusChanged(final int status, StatusCode statusCode)
	{
		// The status is applied on the UI thread by StatusUpdater.
		runOnUiThread(new StatusUpdater(this, status));
	}

	@Override
	public void onError(StatusCode statusCode)
	{
		// On a sync error the list is simply reloaded.
		runOnUiThread(() ->
		{
			if (adapter != null)
			{
				adapter.loadItems();
			}
		});
	}

	/**
	 * This override and onProgress have empty bodies, so start and progress events change nothing
	 * on this screen.
	 */
	@Override
	public void onStarted()
	{

	}

	@Override
	public void onProgress(final int progress, final int total)
	{

	}
}
