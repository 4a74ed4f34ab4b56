/*
 * Collects string key/value pairs for an analytics event and copies them into a Bundle when build
 * is called. create makes a new builder and stores it in a static field. Setters write into this
 * builder's map and return the builder last made by create, so a chain started with create() keeps
 * adding to one map. Named setters use ParamKey constants as keys, while addParam takes any key.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Set;

public class EventBuilder {

    /**
     * One value per key: setting the same key twice keeps only the later value.
     */
    private HashMap<String, String> params = new HashMap<>();

    private static EventBuilder instance;

    /**
     * Held per builder, and build adds to it each time, so repeated build calls return the same
     * Bundle object.
     */
    private Bundle bundle = new Bundle();

    /**
     * Used as keys through toString, which for an enum gives the constant's name, e.g.
     * "kh_screen_name".
     */
    public enum ParamKey {
        kh_screen_name,
        kh_description_key,
        kh_debug_description_key,
        kh_parent_screen_name,
        kh_ui_element_name,
        kh_form_field_changed,
        kh_request_status,
        kh_device_connection_status,
        kh_command_name,
        kh_command_status,
        kh_battery_charge_level,
        kh_device_customer_id,
        kh_device_model_number,
        kh_device_serial_number,
        kh_new_customer_id,
        kh_new_model_number,
        kh_new_serial_number,
        kh_dob,
        kh_wallet_id,
        kh_name,
        kh_email,
        kh_gender,
        kh_user_mobile_number,
        kh_country_selected,
        kh_user_data,
        kh_status,
        kh_app_permission_id,
        kh_last_known_lat_long,
        kh_last_known_address,
        kh_watch_selected,
        kh_watch_color_selected,
        feedback_category,
        alarm,
        dnd,
        app_reminder,
        incoming_call_reminder,
        sms_reminder,
        sedentary_reminder,
        siesta
    }

    public static EventBuilder create(){
        instance = new EventBuilder();
        return instance;
    }

    public EventBuilder(){
    }

    /**
     * Accepts any key, so a name equal to a ParamKey constant replaces what the matching setter
     * stored.
     */
    public EventBuilder addParam(String name, String value){
        params.put(name, value);
        return instance;
    }

    public EventBuilder setScreenName(String screenName){
        params.put(ParamKey.kh_screen_name.toString(), screenName);
        return instance;
    }

    public EventBuilder setUiElementName(String uiElement){
        params.put(ParamKey.kh_ui_element_name.toString(), uiElement);
        return instance;
    }

    public EventBuilder setDescription(String desc){
        params.put(ParamKey.kh_description_key.toString(), desc);
        return instance;
    }

    public EventBuilder setDebugDescription(String debugDesc){
        params.put(ParamKey.kh_debug_description_key.toString(), debugDesc);
        return instance;
    }


    /**
     * Copies every map entry as a string value; keys already in the bundle are overwritten by the
     * map's current values.
     */
    public Bundle build(){
        Set<String> keys = params.keySet();
        for(String key : keys)
            bundle.putString(key, params.get(key));
        return bundle;
    }

    public EventBuilder setParentScreenName(String parentScreenName) {
        params.put(ParamKey.kh_parent_screen_name.toString(), parentScreenName);
        return instance;
    }
}
