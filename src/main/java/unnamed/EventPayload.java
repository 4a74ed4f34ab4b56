/*
 * Builds a Bundle of event parameters once, in the constructor, from a description, component name
 * and component type; getBundle hands out that same Bundle.
 */
package unnamed;

import android.os.Bundle;

public class EventPayload {

    String componentName;
    String componentType;
    String description;
    String referrer;

    Bundle bundle = new Bundle();

    public EventPayload(String description, String componentName, String componentType){
        this.description = description;
        this.componentName = componentName;
        this.componentType = componentType;
        // Empty here, so populateBundle never adds kh_referrer when called from this constructor.
        this.referrer = "";

        populateBundle();
    }

    private void populateBundle() {
        // Description is added only when non-empty; component name and type are put
        // unconditionally.
        if(!AppUtils.isEmptyString(description))
            bundle.putString("kh_description_key", description);
        bundle.putString("kh_component_name", componentName);
        bundle.putString("kh_component_type", componentType);
        if(!AppUtils.isEmptyString(referrer))
            bundle.putString("kh_referrer", referrer);
    }

    public Bundle getBundle(){
        return bundle;
    }
}
