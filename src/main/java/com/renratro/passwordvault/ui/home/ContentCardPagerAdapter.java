/*
 * Shows a swipeable row of promotional cards, one page per integer card id, and sends a tap on
 * each card to the matching screen or callback. The pager calls instantiateItem to inflate a fresh
 * page, and bindCard fills it with header, message, icon and button label chosen by the id.
 * bindCard also tags the page with that id, and onClick later reads the tag back to pick the
 * action. The id list and the two optional click listeners are set from outside, and the context
 * given at construction both inflates pages and starts activities.
 */
package com.renratro.passwordvault.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.emailscanner.ImportAccountsActivity;
import com.renratro.passwordvault.fingerprint.FingerprintSetupActivity;
import com.renratro.passwordvault.ui.activity.EmailVerificationUpSellActivity;
import com.renratro.passwordvault.ui.activity.SmartLoginAnimatedTutorial;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

public class ContentCardPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Ordered card ids, one page per entry; may be null, in which case the pager shows no pages.
     */
    private List<Integer> cardIds;

    /**
     * Optional; when null, a tap on the add-account card only dispatches its analytics event.
     */
    private View.OnClickListener setupAccountListener;
    private View.OnClickListener keyphraseListener;
    private Context context;

    /**
     * The list is held by reference, so later changes to it show up once the pager is told to
     * refresh.
     */
    public ContentCardPagerAdapter(Context context, List<Integer> cardIds) {
        inflater = LayoutInflater.from(context);
        this.cardIds = cardIds;
        this.context = context;
    }

    /**
     * Replacing the list does not notify the pager; a data-set change still has to be triggered,
     * and because getItemPosition returns POSITION_NONE every page is then rebuilt.
     */
    public void setCardIds(List<Integer> cardIds) {
        this.cardIds = cardIds;
    }

    public void setKeyphraseListener(View.OnClickListener listener) {
        this.keyphraseListener = listener;
    }

    /**
     * Returns 0 when no list is set, which matches none of the card constants; an out-of-range
     * position still throws from List.get.
     */
    public int getCardId(int position) {
        return this.cardIds == null ? 0 : this.cardIds.get(position);
    }

    @Override
    public void onClick(View v) {
        // The tag is the card id that bindCard stored on both the page and its button, so a tap on
        // either lands here with the same id.
        int id = (Integer) v.getTag();
        switch (id) {
            // The autofill card dispatches two analytics events, one before and one after starting
            // the tutorial screen.
            case ContentCardCalculator.CARD_ACCESSIBILITY:
                AnalyticsEvent.AutofillContentCardClick.create().dispatch();
                Intent accIntent = new Intent(this.context, SmartLoginAnimatedTutorial.class);
                this.context.startActivity(accIntent);
                AnalyticsEvent.AccessibilityCardNext.create().dispatch();
                break;

            // Email verification starts its screen without dispatching any analytics event.
            case ContentCardPagerAdapter.ContentCardCalculator.CARD_EMAIL_VERIFICATION:
                Intent emailIntent = new Intent(this.context, EmailVerificationUpSellActivity.class);
                this.context.startActivity(emailIntent);
                break;

            case ContentCardPagerAdapter.ContentCardCalculator.CARD_EMAIL_SCAN:
                AnalyticsEvent.EmailScanContentCardClick.create().dispatch();
                Intent scanIntent = new Intent(this.context, ImportAccountsActivity.class);
                this.context.startActivity(scanIntent);
                break;

            case ContentCardPagerAdapter.ContentCardCalculator.CARD_FINGERPRINT:
                AnalyticsEvent.FingerPrintCardContentCardClick.create().dispatch();
                Intent fingerprintIntent = new Intent(this.context, FingerprintSetupActivity.class);
                this.context.startActivity(fingerprintIntent);
                break;

            // The add-account and keyphrase cards start no screen themselves; they defer to
            // listeners set from outside and pass the tapped view along.
            case ContentCardPagerAdapter.ContentCardCalculator.CARD_ADD_ACCOUNT:
                AnalyticsEvent.SetupAccountContentCardClick.create().dispatch();
                if (setupAccountListener != null) {
                    setupAccountListener.onClick(v);
                }
                break;

            case ContentCardPagerAdapter.ContentCardCalculator.CARD_KEYPHRASE:
                if (this.keyphraseListener != null) {
                    this.keyphraseListener.onClick(v);
                }
                break;
        }
    }

    public void setSetupAccountListener(View.OnClickListener listener) {
        setupAccountListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page is inflated fresh each time rather than reused, so a per-card tweak such as the
        // fingerprint card's message gravity cannot carry over into another card.
        View view = inflater.inflate(R.layout.item_card, container, false);
        container.addView(view);
        bindCard(position, view);
        // The view itself is the key object, which is why isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView from instantiateItem; the object is the page view returned there.
        container.removeView((View) object);
    }

    /**
     * Looks up the card id for this position; an id outside the six constants keeps the layout's
     * default text and icon but still gets the click tag.
     */
    private void bindCard(int position, View view) {
        int id = cardIds.get(position);
        TextView header = (TextView) view.findViewById(R.id.text_header);
        TextView message = (TextView) view.findViewById(R.id.text_msg);
        ImageView iconImage = (ImageView) view.findViewById(R.id.icImage);
        Button button = (Button) view.findViewById(R.id.button_activate);

        // Set the on click listeners and tags
        view.setOnClickListener(this);
        // The adapter handles both clicks itself, so tapping anywhere on the card does the same as
        // tapping its button.
        button.setOnClickListener(this);
        view.setTag(id);
        button.setTag(id);

        switch (id) {
            case ContentCardCalculator.CARD_ACCESSIBILITY:
                header.setText(R.string.content_card_title_autofill);
                message.setText(R.string.content_card_msg_autofill);
                iconImage.setImageResource(R.drawable.accessibility);
                button.setText(R.string.content_card_btn_autofill);
                break;

            case ContentCardCalculator.CARD_EMAIL_VERIFICATION:
                header.setText(R.string.content_card_title_secure_account);
                message.setText(R.string.content_card_msg_secure_account);
                iconImage.setImageResource(R.drawable.cardsecureyouracct);
                button.setText(R.string.content_card_btn_secure_account);
                break;

            case ContentCardCalculator.CARD_EMAIL_SCAN:
                header.setText(R.string.content_card_title_email_scan);
                message.setText(R.string.content_card_msg_email_scan);
                iconImage.setImageResource(R.drawable.ic_import_accounts);
                button.setText(R.string.content_card_btn_email_scan);
                break;

            case ContentCardCalculator.CARD_FINGERPRINT:
                header.setText(R.string.content_card_title_setup_fingerprint);
                message.setText(R.string.content_card_msg_setup_fingerprint);
                // Only this card changes the message gravity, aligning it to the start edge
                // instead of the layout default.
                message.setGravity(Gravity.START);
                iconImage.setImageResource(R.drawable.setupfingerprint);
                button.setText(R.string.content_card_btn_setup_fingerprint);
                break;

            case ContentCardCalculator.CARD_ADD_ACCOUNT:
                header.setText(R.string.content_card_title_setup_account);
                message.setText(R.string.content_card_msg_setup_account);
                iconImage.setImageResource(R.drawable.ic_create_account);
                button.setText(R.string.content_card_btn_setup_account);
                break;

            case ContentCardCalculator.CARD_KEYPHRASE:
                // Unlike the other cards, the keyphrase card uses literal text rather than string
                // resources and reuses the secure-account icon.
                header.setText("Setup Keyphrase");
                message.setText("Setup");
                iconImage.setImageResource(R.drawable.cardsecureyouracct);
                button.setText("Create New Vault");
                break;
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, matching getCardId's null handling.
        return cardIds != null ? cardIds.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and re-create all pages on each
        // data-set change, so a replaced or reordered card list is redrawn in full.
        return POSITION_NONE;
    }


    /**
     * Holds only the card id constants, 201 to 206, which both tag pages and select their content
     * and actions.
     */
    public static class ContentCardCalculator {

        public static final int CARD_ACCESSIBILITY = 201;
        public static final int CARD_EMAIL_VERIFICATION = 202;
        public static final int CARD_EMAIL_SCAN = 203;
        public static final int CARD_FINGERPRINT = 204;
        public static final int CARD_ADD_ACCOUNT = 205;
        public static final int CARD_KEYPHRASE = 206;
    }

}
