package com.renratro.passwordvault.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.persistence.filestore.StoreConfig;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.ui.activity.AutoFillActivity;
import com.renratro.passwordvault.ui.activity.EditLoginAccountActivity;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VaultAccessibilityServiceTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @After
    public void tearDown()
    {
        SessionManager.endSession();
    }

    private static AccessibilityNodeInfo node(String packageName, String text, boolean editable, boolean password)
    {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(packageName);
        node.setText(text);
        node.setEditable(editable);
        node.setPassword(password);
        return node;
    }

    /** A sign-in screen: an "Email" label, its field, and a password field. */
    private static AccessibilityNodeInfo[] loginScreen(String packageName)
    {
        AccessibilityNodeInfo root = node(packageName, null, false, false);
        AccessibilityNodeInfo label = node(packageName, "Email", false, false);
        AccessibilityNodeInfo username = node(packageName, null, true, false);
        AccessibilityNodeInfo password = node(packageName, null, true, true);
        ShadowAccessibilityNodeInfo shadow = shadowOf(root);
        shadow.addChild(label);
        shadow.addChild(username);
        shadow.addChild(password);
        return new AccessibilityNodeInfo[] { root, username, password };
    }

    private Notification awaitNotification() throws InterruptedException
    {
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++)
        {
            Thread.sleep(50);
        }
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    private static String setText(AccessibilityNodeInfo node)
    {
        for (Pair<Integer, Bundle> action : shadowOf(node).getPerformedActionsWithArgs())
        {
            if (action.first == AccessibilityNodeInfo.ACTION_SET_TEXT)
            {
                return String.valueOf(action.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
            }
        }
        return null;
    }

    @Test
    public void loginScreenIsOfferedAndTheChosenLoginFilled() throws Exception
    {
        AccessibilityNodeInfo[] screen = loginScreen("com.example.shop");
        VaultAccessibilityService service = Robolectric.setupService(VaultAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(screen[0]);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.shop");
        event.setClassName("com.example.shop.SignInActivity");

        service.onAccessibilityEvent(event);

        Notification offer = awaitNotification();
        assertNotNull(offer);
        Intent open = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(AutoFillActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.example.shop", open.getStringExtra("com.renratro.android.password.vault.activity.extra.PackageName"));
        Intent notLogin = shadowOf(offer.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.example.shop.SignInActivity", notLogin.getStringExtra("com.renratro.pwm.android.sprint.intent.event.extra.ActivityName"));

        // The vault's login for that app, offered by the screen the notification opens, and chosen.
        VaultSettings.appVersion.set("1");
        SessionManager.updateSession(new byte[32]);
        LoginInfo saved = new LoginInfo();
        saved.id = "login-1";
        saved.appName = "Example Shop";
        saved.displayName = "Example Shop";
        saved.username = "ann@example.com";
        saved.fuzzwrd = "s3cret";
        new LoginStore().addLogin(saved);
        AutoFillActivity picker = Robolectric.buildActivity(AutoFillActivity.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.activity_main_list);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();

        assertEquals("ann@example.com", setText(screen[1]));
        assertEquals("s3cret", setText(screen[2]));

        // One of the app's own screens in front takes the offer down.
        AccessibilityController.getInstance(context).refresh(null, 1);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void screenWithoutLoginFieldsIsNotOffered() throws Exception
    {
        AccessibilityNodeInfo root = node("com.example.news", null, false, false);
        shadowOf(root).addChild(node("com.example.news", "Search news", true, false));

        AccessibilityController.getInstance(context).refresh(root, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        assertNull(awaitNotification());
    }

    /** Bob types his login into the shop app and leaves it; waits until the vault has saved it. */
    private static void typeLogin() throws InterruptedException
    {
        VaultAccessibilityService service = Robolectric.setupService(VaultAccessibilityService.class);
        service.onAccessibilityEvent(typed("com.example.shop", "bob@example.com", false));
        service.onAccessibilityEvent(typed("com.example.shop", "hunter22", true));
        AccessibilityEvent left = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        left.setPackageName("com.example.shop");
        service.onAccessibilityEvent(left);

        // The vault saves it on a thread of its own.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread.getClass().getSimpleName().equals("SaveLoginTask"))
            {
                thread.join(10000);
            }
        }
    }

    @Test
    public void loginTypedIntoAnotherAppIsSaved() throws Exception
    {
        typeLogin();
        StoreConfig saved = new StoreConfig();
        saved.directory = "logininfo";
        saved.prefix = "autosaved";
        List<File> files = new ObjectFileStore<String>().findFiles(saved);
        assertEquals(1, files.size());
        String login = new ObjectFileStore<String>().loadFromFile(files.get(0));
        assertTrue(login.contains("bob@example.com"));
        assertTrue(login.contains("hunter22"));
    }

    @Test
    public void loginTypedWithTheVaultOpenCanBeEdited() throws Exception
    {
        SessionManager.updateSession(new byte[32]);
        typeLogin();
        LoginInfo login = new LoginInfoStore().getLoginsByType(SessionManager.getSessionKey(), LoginInfo.TYPE_COMPLETE).get(0);

        Intent edit = new Intent(context, EditLoginAccountActivity.class).putExtra("com.renratro.android.password.vault.activity.extra.LoginInfo", login);
        EditLoginAccountActivity editor = Robolectric.buildActivity(EditLoginAccountActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.view_login_account_password)).setText("hunter23");
        shadowOf(editor).clickMenuItem(R.id.menu_save);

        assertEquals("hunter23", new LoginInfoStore().getLoginsByType(SessionManager.getSessionKey(), LoginInfo.TYPE_COMPLETE).get(0).fuzzwrd);
    }

    private static AccessibilityEvent typed(String packageName, String text, boolean password)
    {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setPackageName(packageName);
        event.setPassword(password);
        event.getText().add(text);
        return event;
    }
}
