/*
 * Loads AppItem entries through AppUtils off the main thread and sorts them. On the main thread it
 * feeds them as suggestions to the add-login screen's name field, then attaches an
 * AccountNameTextWatcher. That watcher calls matchesSelectedAccount to decide whether a chosen
 * login record still fits the typed name.
 */
package com.renratro.passwordvault.ui.activity;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.ui.home.AppItem;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LoadApplicationsTask extends AsyncTask<Void, Void, List<AppItem>> {
    
    final AddNewLoginAccountActivity activity;

    LoadApplicationsTask(AddNewLoginAccountActivity activity) {
        this.activity = activity;
    }
    

    @Override
    protected List<AppItem> doInBackground(Void... params) {
        List<AppItem> items = new ArrayList<>();
        AppUtils.loadAppsInto(activity.getBaseContext(), items);
        // Sorting uses AppItem's natural ordering, so the suggestions appear in that order.
        Collections.sort(items);
        return items;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<AppItem> result) {
        super.onPostExecute(result);
        populateAdapter(result);
        attachTextWatcher();
        
    }

    private void populateAdapter(List<AppItem> result) {
        ArrayAdapter<AppItem> adapter = new ArrayAdapter<>(activity.activityContext, R.layout.dropdown, result);
        // Suggestions appear only after two characters have been typed.
        activity.nameEditText.setThreshold(2);
        activity.nameEditText.setAdapter(adapter);
    }

    private void attachTextWatcher() {
        // In edit mode no watcher is attached, so name edits do not redraw the icon or clear the
        // record.
        if (!activity.isEditMode()) {
            // The old watcher is removed first, so repeated runs of this task leave a single
            // watcher on the field.
            activity.nameEditText
                    .removeTextChangedListener(activity.textWatcher);
            activity.textWatcher = new AccountNameTextWatcher(this);
            activity.nameEditText
                    .addTextChangedListener(activity.textWatcher);
        }
    }
    
    /**
     * Returns true when either string contains the other. Label "Gmail" matches text "Gm" and text
     * "Gmail work", but not "Gmx". Callers must check that loginRecord is non-null first.
     */
    boolean matchesSelectedAccount() {
        String text = activity.nameEditText.getText().toString();
        return activity.loginRecord.label.contains(text) || text.contains(activity.loginRecord.label);
    }
}
