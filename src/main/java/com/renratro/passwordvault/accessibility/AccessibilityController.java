package com.renratro.passwordvault.accessibility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.app.NotificationCompat;

import com.renratro.passwordvault.loginpage.NotALoginPageActivity;
import com.renratro.passwordvault.ui.activity.AutoFillActivity;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.pwm.android.sprint.R;

/**
 * Scans the screen in front for login fields and offers the vault's logins for a login screen in a
 * notification. A null screen means one of the app's own screens is in front: the offer is taken
 * down.
 */
public class AccessibilityController
{
    private static final int NOTIFICATION_ID = 30;
    private static AccessibilityController instance;

    private Context context;
    private String activityName;

    public static synchronized AccessibilityController getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AccessibilityController();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void refresh(AccessibilityNodeInfo root, int source)
    {
        if (root == null)
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        AccountFieldScanner.ownPackageName = context.getPackageName();
        new AccountFieldScanner(root, context).scan();
    }

    public void checkAccessibility(AccessibilityNodeInfo root, int source)
    {
        refresh(root, source);
    }

    public void handleEvent(AccessibilityNodeInfo root, int source)
    {
        refresh(root, source);
    }

    /**
     * The activity of another app that is in front, reported with the "not a login page" entry.
     */
    void setActivityName(String activityName)
    {
        this.activityName = activityName;
    }

    void onLoginDetected(AccountFieldScanner scanner)
    {
        AutoFillManager.getInstance().setLoginScreen(scanner);

        String packageName = scanner.getPackageName();
        String url = scanner.getUrl();
        Intent fill = new Intent(context, AutoFillActivity.class);
        fill.putExtra("com.renratro.android.password.vault.activity.extra.Url", url);
        fill.putExtra("com.renratro.android.password.vault.activity.extra.PackageName", packageName);
        fill.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent notLogin = new Intent(context, NotALoginPageActivity.class);
        if (url != null)
        {
            notLogin.putExtra("com.renratro.pwm.android.sprint.intent.event.extra.Url", url);
        }
        else
        {
            notLogin.putExtra("com.renratro.pwm.android.sprint.intent.event.extra.PackageName", packageName);
            notLogin.putExtra("com.renratro.pwm.android.sprint.intent.event.extra.ActivityName", activityName);
        }
        notLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "id_general")
                .setSmallIcon(R.drawable.autofill)
                .setContentTitle(context.getString(R.string.autofill_notification_title))
                .setContentText(AppUtils.resolveName(context, packageName, url))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, fill, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, context.getString(R.string.not_a_login_page),
                        PendingIntent.getActivity(context, 1, notLogin, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
