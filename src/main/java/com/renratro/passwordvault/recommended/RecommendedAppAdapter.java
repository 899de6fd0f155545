/*
 * Backs a RecyclerView of recommended apps. loadApps starts a LoadAppsTask, which writes apps and
 * ignoredPackages directly and refreshes the list; before that the adapter shows no rows.
 * removeApp drops an app and records its package in ignoredPackages, which callers read back
 * through getIgnoredPackages. Row taps go to the OnAppClickListener. It must be set before rows
 * are created, because each holder copies it when constructed.
 */
package com.renratro.passwordvault.recommended;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.activity.RecommendedAppActivity;
import com.renratro.passwordvault.ui.home.SelectionListener;
import com.renratro.passwordvault.ui.records.events.LoginInfoViewHolder;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

import org.json.JSONArray;

public class RecommendedAppAdapter extends RecyclerView.Adapter<RecommendedAppAdapter.RecommendedViewHolder> {

    private final LayoutInflater inflater;
    final Context context;
    /**
     * Null until the first load finishes, since only LoadAppsTask assigns it.
     */
    List<RecommendedAppActivity.ApplicationInfo> apps;
    JSONArray ignoredPackages;
    /**
     * Receives onRefresh when a load starts and onPositionChanged with the app count when it ends.
     */
    SelectionListener progressListener;
    private AsyncTask<Void, Void, List<RecommendedAppActivity.ApplicationInfo>> loadTask;
    private Logger logger = LoggerFactory.getLogger(RecommendedAppAdapter.class.getSimpleName());
    private OnAppClickListener clickListener;

    public RecommendedAppAdapter(Context context, SelectionListener progressListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.progressListener = progressListener;
    }

    public void cancelLoading() {
        // A cancelled AsyncTask skips onPostExecute, so apps and the list stay as they were.
        TaskUtils.cancel(loadTask);
    }

    public List<RecommendedAppActivity.ApplicationInfo> getApps() {
        return apps;
    }

    public JSONArray getIgnoredPackages() {
        return ignoredPackages;
    }

    public void loadApps() {
        // Skip if a load is still in progress
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadTask = new LoadAppsTask(this);
        loadTask.execute();
    }

    public void clearSelection() {
        if (apps == null) {
            return;
        }
        for (RecommendedAppActivity.ApplicationInfo info : apps) {
            info.isSelected = false;
        }
        // A full refresh makes every bound row run bind again and re-read isSelected.
        notifyDataSetChanged();
    }

    public void setOnAppClickListener(OnAppClickListener l) {
        this.clickListener = l;
    }

    @Override
    public RecommendedAppAdapter.RecommendedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recommended_app_item, parent, false);
        // Each holder captures the click listener now. A listener set later reaches only holders
        // created after that.
        return new RecommendedViewHolder(view, clickListener);
    }

    public void removeApp(String packageName) {
        // Needs a finished load, because apps and ignoredPackages are null before one. Only the
        // first matching package is removed, and the break stops the loop before the shrunken list
        // is indexed past its end.
        int length = apps.size();
        for (int i = 0; i < length; i++) {
            if (apps.get(i).packageName.equals(packageName)) {
                apps.remove(i);
                ignoredPackages.put(packageName);
                // Notifying a single item lets the list animate the removal instead of rebinding
                // every row.
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecommendedAppAdapter.RecommendedViewHolder holder, int position) {
        RecommendedAppActivity.ApplicationInfo info = apps.get(position);
        holder.text.setText(info.appName);
        try {
            holder.icon.setImageDrawable(info.appIcon);
        } catch (NullPointerException ex) {
            logger.error("Cannot set icon for app '" + info.appName + "': ", ex);
            holder.icon.setBackgroundColor(context.getResources().getColor(R.color.greyNormal));
        }
        // The tag carries the app entry to the holder's onClick.
        holder.itemView.setTag(info);
        if (info != null) {
            holder.bind(info, position);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero rows before the first load assigns apps.
        return apps != null ? apps.size() : 0;
    }

    public interface OnAppClickListener {
        void onAppClick(RecommendedAppActivity.ApplicationInfo info, int position);
    }

    static class RecommendedViewHolder extends LoginInfoViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView text;
        private OnAppClickListener clickListener;

        public RecommendedViewHolder(View itemView, OnAppClickListener l) {
            super(itemView);
            icon = itemView.findViewById(R.id.recommended_icon);
            text = itemView.findViewById(R.id.recommended_text);
            clickListener = l;
            // Without a listener, rows get no click handler and taps on them do nothing.
            if (clickListener != null) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Views whose tag is not an app entry are ignored. getAdapterPosition() gives the
            // row's current position, which can differ from the bound position after removeApp.
            if (tag != null && tag instanceof RecommendedAppActivity.ApplicationInfo) {
                if (clickListener != null) {
                    clickListener.onAppClick((RecommendedAppActivity.ApplicationInfo) tag, getAdapterPosition());
                }
            }
        }

        @Override
        protected void bind(LoginInfo recommendedApp, int position) {
            // isSelected, which clearSelection resets, sets the row's selected state.
            itemView.setSelected(recommendedApp.isSelected);
            itemView.setTag(recommendedApp);
        }
    }
}
