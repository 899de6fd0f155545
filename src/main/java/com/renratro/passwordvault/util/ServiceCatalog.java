package com.renratro.passwordvault.util;

import android.content.Context;
import android.content.res.Resources;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.ui.adapter.models.ServiceItem;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton designed to give access to the list of ServiceItems
 */
public class ServiceCatalog {
    private List<ServiceItem> services = new ArrayList<>();
    /**
     * Created eagerly when the class loads. The field initializers run before the constructor, so
     * "AppContext" must already be registered in AppConfiguration or getResources throws.
     */
    private static ServiceCatalog instance = new ServiceCatalog();
    private Context context = (Context) AppConfiguration.getInstance().getValue("AppContext");
    private Resources resources = context.getResources();

    private ServiceCatalog() {
        populateServices();
    }

    public static ServiceCatalog getInstance() {
        if (instance == null) instance = new ServiceCatalog();
        return instance;
    }
    private void populateServices(){
        services.add(getService("Gmail"));
        services.add(getService("Facebook"));
        // special case: service name differs from the asset name
        services.add(buildService("Yahoo!", "Yahoo"));
        services.add(getService("Amazon"));
        services.add(getService("Twitter"));
        services.add(getService("LinkedIn"));
        services.add(getService("Netflix"));
        services.add(getService("eBay"));
        services.add(getService("Outlook"));
        services.add(getService("Uber"));
        services.add(getService("Instagram"));
        services.add(getService("Adobe"));
        services.add(getService("Dropbox"));
        services.add(getService("Evernote"));
        services.add(getService("Paypal"));
        // The list always ends with a null element, and callers of getServices must handle it.
        services.add(null);
    }
    public List<ServiceItem> getServices() {
        // Returns the live list; changes made by callers affect every user of the singleton.
        return this.services;
    }
    public ServiceItem getService(String name) {
        return buildService(name, name);
    }
    private ServiceItem buildService(String serviceName, String name) {
        ServiceItem item = new ServiceItem();
        item.serviceName = serviceName;
        item.name = name;
        // Only "Other" gets serviceId 1; every other service gets -1.
        item.serviceId = "Other".equals(serviceName) ? 1 : -1;
        // look up the service icon by the ic_<name> convention
        item.defaultImageId = resources.getIdentifier("ic_"+name.toLowerCase(), "drawable", context.getPackageName());
        if(item.defaultImageId == 0 ) item.defaultImageId = R.drawable.ic_app_launcher;
        // descriptions follow the info_<name> string resource convention
        int id = resources.getIdentifier("info_" + name.toLowerCase(), "string", context.getPackageName());
        // desc stays unset when there is no matching string.
        if(id > 0) item.desc = resources.getString(id);
        return item;
    }
}
