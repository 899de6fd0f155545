/*
 * Shows the home screen's mixed list of headers, cards, status rows and login rows in a
 * RecyclerView. loadItems starts a DefaultLoginLoadTask off the UI thread, and LoadResultHandler
 * then replaces items, itemIds and recommendedCount and refreshes the view. Each item's integer
 * type picks the layout and view holder, and a type not listed falls back to a login row.
 * Listeners and flags are read when a holder is created or a load starts, so set them first.
 */
package com.renratro.passwordvault.ui.home;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.adapter.models.LoginItem;
import com.renratro.passwordvault.ui.adapter.models.LoginsItem;
import com.renratro.passwordvault.ui.adapter.models.LoginsWithIdItem;
import com.renratro.passwordvault.ui.adapter.models.IntegerListItem;
import com.renratro.passwordvault.ui.adapter.models.ModelItem;
import com.renratro.passwordvault.ui.adapter.models.SecondaryLoginsItem;
import com.renratro.passwordvault.ui.adapter.models.StatusItem;
import com.renratro.passwordvault.ui.records.events.BaseViewHolder;
import com.renratro.passwordvault.ui.records.events.BreachedViewHolder;
import com.renratro.passwordvault.ui.records.events.InboxScanViewHolder;
import com.renratro.passwordvault.ui.records.events.LoginRecordViewHolder;
import com.renratro.passwordvault.ui.records.events.PagerViewHolder;
import com.renratro.passwordvault.ui.records.events.PlaceholderViewHolder;
import com.renratro.passwordvault.ui.records.events.RecommendedViewHolder;
import com.renratro.passwordvault.ui.records.events.ReviewViewHolder;
import com.renratro.passwordvault.ui.records.events.SectionHeaderViewHolder;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.List;

public class LoginListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected Logger logger = LoggerFactory.getLogger(LoginListAdapter.class);
    protected final Context context;
    final SelectionListener listener;
    private final LayoutInflater inflater;
    /**
     * Null until the first load delivers a list; LoadResultHandler replaces it whole instead of
     * merging.
     */
    List<ModelItem> items;
    List<String> itemIds;
    private View.OnClickListener clickListener, editListener;
    private InboxScanViewHolder.OnInboxActionListener scanListener;
    private ReviewViewHolder.OnReviewClickListener incompleteListener;
    private View.OnClickListener tutorialAddListener, tutorialDismissListener, recommendedListener;
    private BreachedViewHolder.OnBreachedClickListener breachedListener;
    private boolean selectable;
    private boolean recommendedEnabled;
    private boolean recommendedAppsVisible;
    private boolean showBreached;
    /**
     * The most recent task; loadItems checks its status so that only one load runs at a time.
     */
    protected LoginLoadTask loadTask;
    /**
     * One handler per adapter, shared by every task this adapter starts.
     */
    protected final LoginLoadTask.LoadCallback loadCallback = new LoadResultHandler(this);
    /**
     * Passed to the task as its cached flag: when true and searchText is empty, the task builds
     * items without reading the store.
     */
    protected final boolean localOnly;
    protected LoginInfo selectedLogin;
    protected String searchText;
    /**
     * Set from the task's launchable-app count and read when the type 3 row is created and bound.
     */
    int recommendedCount;

    public LoginListAdapter(Context context, SelectionListener listener, boolean localOnly) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
        this.localOnly = localOnly;
        showBreached = true;
    }

    public void setShowBreached(boolean showBreached) {
        this.showBreached = showBreached;
    }

    public void setTutorialAddListener(final View.OnClickListener listener) {
        tutorialAddListener = listener;
    }

    public void setTutorialDismissListener(final View.OnClickListener listener) {
        tutorialDismissListener = listener;
    }

    public ModelItem getItem(int position) {
        // Returns null for NO_POSITION, before the first load and past the end, instead of
        // throwing.
        return position == RecyclerView.NO_POSITION || items == null
                || position >= items.size() || items.isEmpty() ? null : items.get(position);
    }

    public LoginInfo getSelectedLogin() {
        return selectedLogin;
    }

    public void setRecommendedCount(int count) {
        recommendedCount = count;
    }

    public void cancelLoad() {
        TaskUtils.cancelTask(loadTask);
    }

    public void setRecommendedListener(final View.OnClickListener listener) {
        recommendedListener = listener;
    }

    public void setRecommendedEnabled(final boolean enabled) {
        recommendedEnabled = enabled;
    }

    public void setRecommendedAppsVisible(final boolean visible) {
        recommendedAppsVisible = visible;
    }

    public ArrayList<String> getItemIds() {
        return (ArrayList<String>) itemIds;
    }

    /**
     * The position must be in range; itemIds is not changed here.
     */
    public void removeItem(int position) {
        if (items != null && !items.isEmpty()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void loadItems() {
        // A request made while a load is pending or running is dropped, not queued.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        // The current flags, search text and selected login are copied into the task, so later
        // changes take effect only on the next load.
        this.loadTask = new DefaultLoginLoadTask(context, loadCallback,
                localOnly, searchText, recommendedEnabled, showBreached, selectedLogin);

        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setEditListener(final View.OnClickListener listener) {
        editListener = listener;
    }

    public int findLastSectionIndex() {
        // Scans backward for the last type 1 item and returns -1 when items is null or nothing
        // matches.
        for(int i = items != null ? items.size() - 1 : -1; i >= 0; i--) {
            if(items.get(i).type == 1) {
                return i;
            }
        }

        return -1;
    }

    public void setScanListener(final InboxScanViewHolder.OnInboxActionListener listener) {
        this.scanListener = listener;
    }

    public void setClickListener(final View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setIncompleteListener(final ReviewViewHolder.OnReviewClickListener listener) {
        this.incompleteListener = listener;
    }

    public void setSelectable(final boolean select) {
        selectable = select;
    }

    public void setBreachedListener(final BreachedViewHolder.OnBreachedClickListener listener) {
        this.breachedListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v;
        switch(viewType) {
            case 2:
                v = inflater.inflate(R.layout.item_scanned_state, parent, false);
                return new InboxScanViewHolder(v, scanListener);
            case 3:
                v = inflater.inflate(R.layout.item_recommended_state, parent, false);
                // The count passed here is a snapshot; binding pushes the current value again.
                return new RecommendedViewHolder(v, recommendedCount, recommendedListener);
            case 4:
                v = inflater.inflate(R.layout.item_incomplete_state, parent, false);
                return new ReviewViewHolder(v, incompleteListener);
            case 5:
                v = inflater.inflate(R.layout.item_breached_state, parent, false);
                return new BreachedViewHolder(v, breachedListener);
            case 1:
                v = inflater.inflate(R.layout.item_empty_state_list_account, parent, false);
                return new PlaceholderViewHolder(v);
            // Both 304 and 302 use the section header layout; only 302 gets the incomplete-records
            // listener.
            case 304:
                v = inflater.inflate(R.layout.item_section_header, parent, false);
                return new SectionHeaderViewHolder(v, null);
            case 302:
                v = inflater.inflate(R.layout.item_section_header, parent, false);
                return new SectionHeaderViewHolder(v, incompleteListener);
            case 200:
                v = inflater.inflate(R.layout.item_tutorial_cards, parent, false);
                return new PagerViewHolder(v, tutorialAddListener, tutorialDismissListener);
            case 305:
                v = inflater.inflate(R.layout.item_empty_footer, parent, false);
                return new BaseViewHolder(v);
            default:
                // Types 101 and 102, and any type not listed above, become login rows.
                v = inflater.inflate(R.layout.view_login_info_item, parent, false);
                return new LoginRecordViewHolder(v, clickListener, editListener);
        }
    }

    /**
     * Works only when items are loaded and recommendations are enabled, and uses the first card
     * item in the list. An existing card item is updated or removed with its header. Otherwise both
     * are inserted at position 0 when there are cards. Returns true only on insert.
     */
    public boolean updateRecommended(final List<Integer> cards) {
        if (items != null && recommendedEnabled) {
            int index = 0;
            // When no card item exists, index ends at items.size() and getItem returns null.
            while (index < items.size() && !(items.get(index) instanceof IntegerListItem)) {
                index++;
            }
            final ModelItem item = getItem(index);
            final boolean hasCards = cards != null && !cards.isEmpty();
            if (item instanceof IntegerListItem) {

                if (hasCards) {
                    item.data = cards;
                    notifyItemChanged(index);
                } else {
                    // The cards' 304 header goes with them.
                    items.remove(index);
                    // Removing the cards first keeps index - 1 pointing at the header; the other
                    // order would shift the cards into that slot. Example: with the header at 0
                    // and the cards at 1, position 1 is removed, then 0, and the range (0, 2) is
                    // notified.
                    items.remove(index - 1);
                    notifyItemRangeRemoved(index - 1, 2);
                }
            } else if (hasCards) {
                final IntegerListItem item1 = new IntegerListItem(cards);
                // The header and cards go to the top even when other rows are already present.
                items.add(0, new StatusItem(304, 0));
                items.add(1, item1);
                notifyItemRangeInserted(0, 2);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Types 1 and 305, and any other type not listed, need no binding.
        switch(getItemViewType(position)) {
            case 101:
            case 102:
                final LoginRecordViewHolder recordViewHolder = (LoginRecordViewHolder) holder;
                final LoginInfo loginInfo = ((LoginItem)getItem(position)).data;
                recordViewHolder.bind(loginInfo, position);
                recordViewHolder.setTutorialSeen(selectable);
                // The selected login is matched by id, so each login shown must have a non-null id
                // while a selection is set.
                if (selectedLogin != null && loginInfo.id.equals(selectedLogin.id)) {
                    recordViewHolder.showDetails();
                } else {
                    recordViewHolder.hideDetails();
                }
                break;
            case 200:
                ((PagerViewHolder) holder).bindPages((IntegerListItem)getItem(position));
                break;
            case 4:
                final LoginsItem loginsItem = (LoginsItem) getItem(position);
                ((ReviewViewHolder)holder).bind(loginsItem);
                break;
            case 5:
                final LoginsWithIdItem breachedItem = (LoginsWithIdItem) getItem(position);
                ((BreachedViewHolder)holder).bind(breachedItem);
                break;
            case 2:
                final SecondaryLoginsItem loginItem = (SecondaryLoginsItem)getItem(position);
                ((InboxScanViewHolder)holder).bind(loginItem);
                break;
            case 3:
                ((RecommendedViewHolder)holder).setRecommendedCount(recommendedCount);
                break;
            case 304:
            case 302:
                StatusItem sStatus = (StatusItem)getItem(position);
                ((SectionHeaderViewHolder)holder).bind(sStatus);
                break;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Expects a position within items; getItem returns null otherwise and this call fails.
        return getItem(position).getType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectedLogin(final LoginInfo loginInfo) {
        selectedLogin = loginInfo;
    }

    public int findPositionById(final String id) {
        int index = 0;
        // Only type 100 items are matched, by their LoginInfo id, and items must already be
        // loaded.
        for (final ModelItem item : items) {
            if (item.type == 100) {
                final String itemId = ((LoginInfo)item.data).id;
                if (itemId != null && itemId.equals(id)) {
                    return index;
                }
            }
            index++;
        }

        // A missing id returns items.size(), not -1; with three unmatched items the result is 3.
        return index;
    }
}
