/*
 * First breach-check onboarding screen: it lists the catalog's services in a three-column grid and
 * reports the chosen one to nextListener. Each grid cell carries its ServiceItem as the view tag,
 * which the shared click listener reads back, and a separate image picks the catalog's "Other"
 * entry. A skip button, shown only when the setting allows, advances without a choice, and back
 * finishes the activity.
 */
package com.renratro.passwordvault.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.ui.adapter.models.ServiceItem;
import com.renratro.passwordvault.util.ServiceCatalog;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

public class BreachServicesFragment extends BaseStepFragment {

    /**
     * Shared catalog instance, taken in the constructor and used both for the grid list and for
     * the "Other" lookup.
     */
    private ServiceCatalog serviceRegistry;

    public BreachServicesFragment() {
        serviceRegistry = ServiceCatalog.getInstance();
    }

    @SuppressLint ("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_breach_services_newonboarding, null);

        ServicesAdapter adapter = new ServicesAdapter(serviceRegistry.getServices(), v -> {
            // Clicks on views whose tag is not a ServiceItem are ignored.
            if (v.getTag() instanceof ServiceItem) {
                ServiceItem service = (ServiceItem) v.getTag();
                AnalyticsEvent.OnboardingBreachCheckChoose.create()
                        .withAppName(service.serviceName)
                        .dispatch();
                onServiceSelected(service);
            }
        });
        RecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
        // Three cells per row.
        recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerview.setAdapter(adapter);
        rootView.findViewById(R.id.image_other).setOnClickListener(v -> {
            AnalyticsEvent.OnboardingBreachCheckOther.create().dispatch();
            onServiceSelected(serviceRegistry.getService("Other"));
        });

        View skipButton = rootView.findViewById(R.id.button_skip);
        skipButton.setVisibility(VaultSettings.showBreachServicesSkipButton.get() ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(v -> {
            AnalyticsEvent.OnboardingBreachCheckSkip.create().dispatch();
            nextListener.onEvent(stepNumber);
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        VaultSettings.lastOnboardingScreen.set(32);
    }

    @Override
    public void navigateBack() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Passes the chosen item to the listener together with this step's number.
     */
    void onServiceSelected(ServiceItem serviceItem) {
        nextListener.onEvent(stepNumber, serviceItem);
    }

    @Override
    public int getStepId() {
        return 2;
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView imageView;

        /**
         * The listener is attached to the whole cell, and only when one is given.
         */
        ServiceViewHolder(View view, View.OnClickListener clickListener) {
            super(view);
            nameView = view.findViewById(R.id.service_name);
            imageView = view.findViewById(R.id.image);
            if (clickListener != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Binds catalog items to grid cells; getItem maps positions outside the list to null, and
     * getItemViewType turns a null item into view type 1, which onCreateViewHolder inflates with
     * the footer layout.
     */
    static class ServicesAdapter extends RecyclerView.Adapter<ServiceViewHolder> {

        private List<ServiceItem> items;
        private View.OnClickListener clickListener;

        ServicesAdapter(List<ServiceItem> items, View.OnClickListener clickListener) {
            this.items = items;
            this.clickListener = clickListener;
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            ServiceItem item = getItem(position);
            // A null item leaves the holder unbound.
            if (item == null) {
                return;
            }
            // The tag is what the fragment's click listener reads to learn which service was
            // tapped.
            holder.itemView.setTag(item);
            holder.nameView.setText(item.serviceName);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);

            //remote image, no url, so use local
            if (TextUtils.isEmpty(item.imageUrl)) {
                holder.imageView.setImageResource(item.defaultImageId);
            } else {
                // no image loader here, so show the local icon instead of a recycled one
                holder.imageView.setImageResource(item.defaultImageId);
            }
        }

        /**
         * Returns null for NO_POSITION, for a null or empty list, or for an index at or past the
         * end; for example position 5 in a five-item list gives null.
         */
        ServiceItem getItem(int position) {
            return (position == RecyclerView.NO_POSITION || items == null ||
                    position >= items.size() || items.isEmpty()) ? null : items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 1 : super.getItemViewType(position);
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    viewType == 1 ? R.layout.footer_breach_service_newonboarding : R.layout.item_breach_service_newonboarding, null);
            return new ServiceViewHolder(view, clickListener);
        }

        @Override
        public int getItemCount() {
            // A null list reports zero items.
            return items == null ? 0 : items.size();
        }
    }
}
