/*
 * Turns a CategorizedLogins result into the ordered ModelItem list the home adapter shows: an
 * optional 304 header with the pending card ids, an optional breached item, then a 302 header, all
 * partial and complete logins sorted together by name, and a 305 footer. With a null result or no
 * logins, a 302 header and an EmptyItem take the place of the list.
 */
package com.renratro.passwordvault.ui.home;

import android.content.Context;

import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.CategorizedLogins;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.adapter.models.EmptyItem;
import com.renratro.passwordvault.ui.adapter.models.IntegerListItem;
import com.renratro.passwordvault.ui.adapter.models.LoginItem;
import com.renratro.passwordvault.ui.adapter.models.LoginsWithIdItem;
import com.renratro.passwordvault.ui.adapter.models.ModelItem;
import com.renratro.passwordvault.ui.adapter.models.StatusItem;
import com.renratro.passwordvault.util.CardViewHelper;
import com.renratro.passwordvault.util.Comparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultLoginLoadTask extends LoginLoadTask {
    DefaultLoginLoadTask(Context context, LoadCallback loadCallback, boolean cached, String searchText,
            boolean recommended, boolean breached, LoginInfo selectedLogin) {

        super(context, loadCallback, cached, searchText, recommended, breached, selectedLogin);
    }

    @Override
    protected List<ModelItem> buildItems(CategorizedLogins result) {
        final List<ModelItem> items = new ArrayList<>();
        if (showRecommended) {
            List<Integer> cards = CardViewHelper.getPendingCardIds();

            // The 304 header goes directly before the card list;
            // LoginListAdapter.updateRecommended removes the item just before the cards together
            // with them.
            if (cards != null && !cards.isEmpty()) {
                items.add(new StatusItem(304, 0));
                items.add(new IntegerListItem(cards));
            }
        }

        // Shown only when enabled, breach detection is available and there are complete logins.
        if (showBreached && BreachDetectionCheck.isBreachDetectionAvailable() && result != null &&
                !result.isCompleteEmpty()) {
            // Carries the breached logins and the last password check time, even when the breached
            // list is empty.
            items.add(new LoginsWithIdItem(result.breachedLogins, VaultSettings.lastPasswordCheckTime.get()));
        }

        if (result != null) {
            // Partial and complete logins go into one list, so the sort below interleaves them by
            // name instead of grouping by category.
            List<LoginInfo> accounts = new ArrayList<>();
            if (!result.isPartialEmpty()) {
                accounts.addAll(result.partialLogins);
            }

            if (!result.isCompleteEmpty()) {
                accounts.addAll(result.completeLogins);
            }

            if (!accounts.isEmpty()) {
                items.add(new StatusItem(302, result.getCompleteCount(), result.partialLogins));
                Collections.sort(accounts, Comparators.LOGIN_NAME_COMPARATOR);
                for (LoginInfo loginInfo : accounts) {
                    // Complete records get view type 102 and all others 101; the adapter binds
                    // both as login rows.
                    items.add(new LoginItem(loginInfo.recordType == LoginInfo.TYPE_COMPLETE ? 102 : 101, loginInfo));
                }
                items.add(new StatusItem(305, 0, null));
            } else {
                items.add(new StatusItem(302, 0, null));
                items.add(new EmptyItem());
            }
        } else {
            // A null result comes from LoginLoadTask's early return, when there is no session key
            // or a cached load has no search text.
            items.add(new StatusItem(302, 0, null));
            items.add(new EmptyItem());
        }

        return items;
    }
}
