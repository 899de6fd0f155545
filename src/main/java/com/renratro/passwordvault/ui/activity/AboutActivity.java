/*
 * Shows the About screen on top of the screen-lock base activity. Once the base class allows the
 * screen to show, it inflates the layout and sets up the toolbar's title, close icon and font. It
 * then renders the version and FAQ text from HTML string resources.
 */
package com.renratro.passwordvault.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.text.ToolbarFontUtils;
import com.renratro.pwm.android.sprint.R;

public class AboutActivity extends ScreenLockActivity {

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) findViewById(R.id.toolbar_title);

        if (title != null) {
            title.setText(R.string.about);
        }

        ImageButton imageButton = (ImageButton) findViewById(R.id.toolbar_back_button);

        // Both the title and the back button are null-checked, so the layout may leave either out
        // without crashing.
        if (null != imageButton) {
            // set custom close icon for About Activity
            imageButton.setImageResource(R.drawable.close_button_selector);


            imageButton.setOnClickListener(new AboutFinishClickListener(this));
        }

        //Update toolbar font
        ToolbarFontUtils.applyToolbarFont(findViewById(R.id.app_name), R.id.app_name);
    }

    /**
     * The resources are parsed as HTML so their markup shows as styling. The autofill paragraph is
     * added to the raw string before parsing, only when that flag is on, and is formatted with the
     * app name.
     */
    private void populateVersionAndFaq() {
        TextView versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText(Html.fromHtml(getString(R.string.version, AppUtils.getVersionName(getApplicationContext()))));

        TextView faq = (TextView) findViewById(R.id.faq);
        String faqFullText = getString(R.string.faq_full_text);
        if (FeatureFlags.isAutofillEnabled()) {
            faqFullText += getString(R.string.faq_full_text_autofill, getString(R.string.app_name));
        }
        faq.setText(Html.fromHtml(faqFullText));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a redirect no layout is set, so returning here stops the view lookups below from
        // running.
        if (isRedirected()) {
            return;
        }
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();

        populateVersionAndFaq();
    }
}
