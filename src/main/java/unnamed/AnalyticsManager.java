/*
 * Keeps one process-wide FirebaseAnalytics handle and tags it with the current user's id, phone
 * number and session value read from Prefs. init must run before getAnalytics returns a non-null
 * handle. updateUserProperties calls init itself while the handle is still null; otherwise it
 * rewrites the same user fields.
 */
package unnamed;

import android.content.Context;

import lanvivel.commons.model.server.UserDataModel;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager {

    /**
     * Static, so every caller of getInstance shares the one handle that init assigned.
     */
    private static FirebaseAnalytics  analytics;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Created when the class loads, so getInstance never returns null even though this line
     * follows it.
     */
    private static AnalyticsManager instance = new AnalyticsManager();

    public void init(Context context){
        analytics = FirebaseAnalytics.getInstance(context);
        if(analytics==null)
            return;
        UserDataModel userDataModel = Prefs.getUserData(context);
        if(userDataModel!=null) {
            analytics.setUserId(userDataModel.getId());
            analytics.setUserProperty("kh_user_phone_number",userDataModel.getMobileNumber());
            analytics.setUserProperty("kh_user_session_id",userDataModel.getSessionOrCode());
        } else {
            analytics.setUserProperty("kh_user_phone_number","not-registered-yet");
        }
    }

    private static final String TAG = AnalyticsManager.class.getSimpleName();

    private AnalyticsManager(){
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public void updateUserProperties(Context context){
        if(analytics==null)
            init(context);
        else {
            // Unlike init, a missing user here sets nothing, so values set earlier are not
            // overwritten.
            UserDataModel userDataModel = Prefs.getUserData(context);
            if(userDataModel!=null) {
                analytics.setUserId(userDataModel.getId());
                analytics.setUserProperty("kh_user_phone_number",userDataModel.getMobileNumber());
                analytics.setUserProperty("kh_user_session_id",userDataModel.getSessionOrCode());
            }
        }
    }
}
