/*
 * Lists the user's saved logins in a RecyclerView, followed by one extra add-account row.
 * loadLogins starts a background task built from the current search, filter and username settings,
 * and passes it this adapter. loginInfos is package-visible, and loaded is set through setLoaded.
 * Until loaded is true and the list is non-empty, the adapter shows only the add-account row.
 * Click listeners are attached when view holders are created, so they have to be set before rows
 * are first laid out.
 */
package com.renratro.passwordvault.ui.home;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.util.ColorUtil;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

public class LoginListAdapter2 extends RecyclerView.Adapter<LoginListAdapter2.BaseViewHolder> {

    private Logger logger = LoggerFactory.getLogger(LoginListAdapter2.class.getSimpleName());
    private final LayoutInflater inflater;
    private final SelectionListener callback;
    final Context context;
    private final boolean showAddAccount;
    private View.OnClickListener addAccountClickListener;
    /**
     * Package-visible so code outside this class can fill it; null until set.
     */
    List<LoginInfo> loginInfos;

    /**
     * Kept so that loadLogins can tell whether a load is still running and cancelLoading can stop
     * it.
     */
    private AsyncTask<Void, Void, LoginInfoStore.Result<List<LoginInfo>>> loadTask;

    private boolean loaded;
    private String searchQuery;
    private String filterText;
    private String username;

    private View.OnClickListener itemClickListener;

    /**
     * Returned as-is by getSelectedIds; this class never assigns it.
     */
    List<String> selectedIds;

    public LoginListAdapter2(Context context, SelectionListener callback, boolean showAddAccount) {
        this.context = context;

        this.inflater = LayoutInflater.from(this.context);
        this.callback = callback;
        this.showAddAccount = showAddAccount;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * An unloaded adapter counts as empty even when a list is present, so its rows stay hidden
     * until setLoaded(true).
     */
    protected boolean isEmptyState() {
        return !loaded || loginInfos == null || loginInfos.isEmpty();
    }

    public void loadLogins() {
        // At most one load runs at a time: a call while the previous task is pending or running is
        // ignored, and settings changed meanwhile take effect only on the next load.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        // Search query, filter text and username are passed as they stand now; setting them later
        // does not affect this task.
        loadTask = new IconFetchTask(this, context, callback, showAddAccount, searchQuery, filterText, username);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelLoading() {
        TaskUtils.cancelTask(loadTask);
    }

    public void setSearchQuery(String value) {
        searchQuery = value;
    }

    public void setUsername(String value) {
        username = value;
    }

    public LoginInfo getItem(int position) {
        // A negative or out-of-range position, or a missing list, yields null rather than
        // throwing.
        return loginInfos != null && loginInfos.size() > position && position >= 0 ? loginInfos.get(position) : null;
    }

    public void setAddAccountClickListener(View.OnClickListener listener) {
        addAccountClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        final int type = getItemViewType(position);
        // Type 1 is the add-account row, whose button listener was wired when its holder was
        // created.
        if (type == 1) {
            // Nothing to bind for the add account view
        } else {
            // Stores the adapter position on the row view, where the shared item click listener
            // can read it.
            holder.itemView.setTag(position);
            LoginInfo loginInfo = getItem(position);
            LoginItemViewHolder loginItemViewHolder = (LoginItemViewHolder) holder;
            loginItemViewHolder.bind(loginInfo);
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    @Override
    public int getItemCount() {
        // One extra row is always added for add-account: for example, 3 logins give 4 rows, and an
        // empty or unloaded state gives 1.
        return isEmptyState() ? 1 : loginInfos.size() + 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a login row; any other type gets the add-account layout.
        if (viewType == 0) {
            final View view = inflater.inflate(R.layout.view_login_with_item, parent, false);
            return new LoginItemViewHolder(view);
        }

        final View addAccount = inflater.inflate(R.layout.autofill_add_account, parent, false);
        return new AddAccountViewHolder(addAccount);
    }

    public class LoginItemViewHolder extends BaseViewHolder {
        protected TextView iconView;
        private TextView nameView;
        protected TextView usernameView;

        public LoginItemViewHolder(View itemView) {
            super(itemView);
            // The listener is read once here, so calling setItemClickListener after rows exist
            // does not update them.
            itemView.setOnClickListener(itemClickListener);
            this.iconView = itemView.findViewById(R.id.login_info_item_icon);
            this.nameView = itemView.findViewById(R.id.login_info_item_name);
            this.usernameView = itemView.findViewById(R.id.login_info_item_username);
        }

        /**
         * Binds the view with the model
         *
         * @param item The item model
         */
        public void bind(LoginInfo item) {
            if (item.icon != null) {
                try {
                    // If setting the icon throws a NullPointerException, the row falls back to a
                    // plain grey background.
                    iconView.setBackground(item.icon);
                } catch (NullPointerException e) {
                    logger.warn("Cannot set background icon for app '" + item.appName + "': ", e);
                    iconView.setBackgroundColor(iconView.getContext().getResources().getColor(R.color.greyNormal));
                }
                // Clears any initial letter left over from a recycled holder.
                iconView.setText("");
            } else {
                iconView.setBackgroundResource(R.drawable.oval_light_grey);
                // Requires a non-empty displayName, since charAt(0) reads its first character to
                // use as the placeholder letter.
                String firstLetter = String.valueOf(item.displayName.charAt(0)).toUpperCase();
                iconView.setText(firstLetter);
                ColorUtil.applyColorResource(iconView, item.colorScheme);
            }

            nameView.setText(item.displayName);
            usernameView.setText(item.username);
        }
    }

    public class AddAccountViewHolder extends BaseViewHolder {
        public AddAccountViewHolder(View itemView) {
            super(itemView);

            View button = itemView.findViewById(R.id.button_add_account);
            // If no listener was set before this holder was created, the button stays without a
            // click handler.
            if (addAccountClickListener != null) {
                button.setOnClickListener(addAccountClickListener);
            }
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Linear search by id; when no login matches it returns loginInfos.size(), for example 2 for a
     * two-item list, which is also the add-account row's position.
     */
    public int indexOfId(String id) {
        int i = 0;
        for (LoginInfo loginInfo : loginInfos) {
            if (loginInfo.id != null && loginInfo.id.equals(id)) {
                break;
            }
            i++;
        }
        return i;
    }


    @Override
    public int getItemViewType(int position) {
        // The first row is add-account when the list is empty, and the last row always is; with 3
        // logins, positions 0 to 2 are type 0 and position 3 is type 1.
        if ((position == 0 && isEmptyState()) || position == getItemCount() - 1) {
            // Add account view
            return 1;
        } else {
            return 0;
        }
    }
}
