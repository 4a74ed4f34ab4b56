/*
 * Keeps app state in key-value preferences through PreferenceUtils, with one save and get pair for
 * each CloveCommonPreferenceKey entry. Models are stored as JSON text, written and read back by a
 * shared Gson instance. Most getters parse that JSON and then either swallow parse errors and
 * return an empty model or list, or return null; a few let Gson exceptions reach the caller. Other
 * methods start data-retrieval services on short-lived threads and post referral data through
 * ApiClient. The alarm methods work out the next time a stored band alarm goes off and format it
 * for display.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import lanvivel.commons.model.entities.AppReferralModel;
import lanvivel.commons.model.entities.BuddiesMessageData;
import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkLocation;
import lanvivel.commons.model.server.BandSettingsModel;
import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.MyResponsibilitiesModel;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.model.server.fitnessmodel.FitnessAcceptedCloversGoalData;
import lanvivel.commons.model.server.fitnessmodel.FitnessCloverData;
import lanvivel.commons.model.server.fitnessmodel.FitnessData;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;
import lanvivel.commons.model.server.taymodels.TAUConnectionModel;
import lanvivel.commons.userdata.AngelNetworkRetrieveService;
import lanvivel.commons.userdata.MyInviteesRetrieveService;
import lanvivel.commons.userdata.MyNomineessRetrieveService;
import lanvivel.commons.userdata.MyResponsibilitiesRetrieveService;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Static access to stored flags, counters and JSON-serialized models under CloveCommonPreferenceKey keys.
 * Each getter supplies the default used when a key was never written.
 */
public class Prefs {

    /**
     * Tag set on both network requests built in this class, so those requests share one identifier
     * in the request queue.
     */
    private static final String logTag = "wf";
    /**
     * Shared by nearly all save and get methods; saveDualTimezone and getDualTimezone build their
     * own Gson instead. A Gson instance keeps no per-call state, so this static one can be used
     * from any thread.
     */
    static Gson gsonHelper = new Gson();

    /**
     * Writes the whole model as JSON and also copies its id and code into their own keys, so
     * getUserId and getUserCode can read them without parsing the model.
     */
    public static void saveUserData(Context context, UserDataModel userRegistrationResponseModel) {

        // With a null model Gson writes the text null, which getUserData later parses back to null
        // rather than to an object.
        PreferenceUtils.saveValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_DATA_MODEL_JSON,
                gsonHelper.toJson(userRegistrationResponseModel));
        if (userRegistrationResponseModel != null) {
            PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_ID, userRegistrationResponseModel.getId());
            PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_CODE, userRegistrationResponseModel.getCode());
        } else {
            // Clearing both keys stops them from still holding the id and code of a previous user
            // after the model is removed.
            PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_ID, "");
            PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_CODE, "");
        }
    }

    /**
     * Reads only the key written by saveUserData and never falls back to the stored model, so it
     * gives an empty string until saveUserData has run with a non-null model.
     */
    public static String getUserId(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_ID, "");
    }

    /**
     * Prefers the dedicated code key and falls back to the code inside the stored model when that
     * key is empty, for example when only the JSON was written. The fallback parses the stored
     * JSON twice, once for the null check and once for getCode.
     */
    public static String getUserCode(Context context) {
        if (AppUtils.isEmptyString(PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_CODE, ""))) {
            if (getUserData(context) != null) {
                return getUserData(context).getCode();
            } else {
                return "";
            }
        } else {
            return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_CODE, "");
        }
    }

    /**
     * Returns null when the key is empty or the JSON cannot be parsed. Parse exceptions are
     * swallowed here, so callers cannot tell a missing model from an unreadable one.
     */
    public static UserDataModel getUserData(Context context) {

        String userDataModelJson;

        UserDataModel userRegistrationResponseModel = null;

        userDataModelJson = PreferenceUtils.getValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_DATA_MODEL_JSON, "");

        if (!AppUtils.isEmptyString(userDataModelJson)) {
            try {
                userRegistrationResponseModel = gsonHelper.fromJson(userDataModelJson, UserDataModel.class);
            } catch (Exception e) {
            }
            // This return and the one below give the same variable, so every path ends with either
            // the parsed model or null.
            return userRegistrationResponseModel;
        }
        return userRegistrationResponseModel;
    }

    /**
     * Stores the list as a JSON array; a null list is written as the text null, which getNominees
     * turns into an empty list.
     */
    public static void saveNominees(Context context, ArrayList<MyNomineeModel> myNomineesList) {
        String json = gsonHelper.toJson(myNomineesList);
        PreferenceUtils.saveValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_NOMINEES_JSON, json);
    }

    /**
     * Never returns null: a missing key, a failed read, bad JSON or a stored null all end in a new
     * empty list.
     */
    public static ArrayList<MyNomineeModel> getNominees(Context context) {
        ArrayList<MyNomineeModel> myNomineeModelList = null;
        String json = null;
        try {
            json = PreferenceUtils.getValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_NOMINEES_JSON, "");
        } catch (Exception e) {
            // A read failure is only printed; json stays null and the method goes on to return an
            // empty list.
            e.printStackTrace();
        }
        if (!AppUtils.isEmptyString(json)) {
            try {
                // The anonymous TypeToken subclass carries the element type, so Gson builds
                // MyNomineeModel objects rather than generic maps. Gson fills a List type with an
                // ArrayList, which the assignment to an ArrayList variable relies on.
                myNomineeModelList = gsonHelper.fromJson(json,
                        new TypeToken<List<MyNomineeModel>>() {
                        }.getType());
            } catch (Exception e) {
            }
        }
        if (myNomineeModelList == null) {
            myNomineeModelList = new ArrayList<>();
        }
        return myNomineeModelList;
    }

    public static boolean isShareLocation(Context context) {
        // Defaults to true, so location sharing counts as on until false is stored.
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SHARE_LOCATION_STATE, true);
    }

    public static void saveAddress(Context context, String address) {
        PreferenceUtils.saveValue(context.getApplicationContext(), CloveCommonPreferenceKey.ADDRESS, address);
    }

    public static String getAddress(Context context) {
        return PreferenceUtils.getValue(context.getApplicationContext(), CloveCommonPreferenceKey.ADDRESS, "");
    }
    /**
     * Never returns null: a missing key or unparsable JSON yields a new, empty TAUConnectionModel.
     */
    public static TAUConnectionModel getTauConnectionData(Context context){

        TAUConnectionModel tauConnectionModel = null;
        String tauConnectionDataModel = PreferenceUtils.getValue(context.getApplicationContext(), CloveCommonPreferenceKey.TAU_CONNECTION_DATA_JSON, "");
        if(!AppUtils.isEmptyString(tauConnectionDataModel)){
            try{
                tauConnectionModel = gsonHelper.fromJson(tauConnectionDataModel , new TypeToken<TAUConnectionModel>(){
                }.getType());
            }catch (Exception e){

            }
        }
        if(tauConnectionModel == null){
            tauConnectionModel = new TAUConnectionModel();
        }
        return tauConnectionModel;
    }

    /**
     * Each counter pair below keeps one int under its own key and reads back 0 when nothing was
     * saved. None of them increments anything, so a caller must read, change and save the value
     * itself.
     */
    public static void saveTauNotificationCount(Context context, int count) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.TAU_NOTIFICATION_COUNT, count);
    }

    public static int getTauNotificationCount(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.TAU_NOTIFICATION_COUNT, 0);
    }

    public static void saveFitnessNotificationCount(Context context, int count) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.FITNESS_NOTIFICATION_COUNT, count);
    }

    public static int getFitnessNotificationCount(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.FITNESS_NOTIFICATION_COUNT, 0);
    }

    public static void saveSafetyNotificationCount(Context context, int count) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.SAFETY_NOTIFICATION_COUNT, count);
    }

    public static int getSafetyNotificationCount(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SAFETY_NOTIFICATION_COUNT, 0);
    }
    public static void saveSafetyCloverToNotificationCount(Context context, int count){
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.SAFETY_CLOVERTO_NOTIFICATION_COUNT, count);
    }
    public static int getSafetyCloverToNotificationCount(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SAFETY_CLOVERTO_NOTIFICATION_COUNT, 0);
    }

    /**
     * The service is started from a new thread rather than the caller's, and that thread ends as
     * soon as the start call returns. From Android O onward startForegroundService is used, which
     * obliges the started service to call startForeground shortly after it starts.
     */
    public static void startNomineeService(final Context context) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                    Intent servicetIntent = new Intent(context, MyNomineessRetrieveService.class);
                    // Below O, startService is used, since startForegroundService does not exist
                    // on those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(servicetIntent);
                    } else {
                        context.startService(servicetIntent);
                    }
            }
        });
        t.start();
    }

    /**
     * Starts a service by action name instead of by class, using the same thread and version check
     * as startNomineeService.
     */
    public static void startTauLogService(final Context context){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent servicetIntent = new Intent("TAULogRetrieveServiceIf");
                // setPackage limits the match to this app's own package; Android rejects service
                // intents that name neither a class nor a package.
                servicetIntent.setPackage(context.getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(servicetIntent);
                } else {
                    context.startService(servicetIntent);
                }
            }
        });
        t.start();

    }
    /**
     * Same pattern as startTauLogService, with a different action name.
     */
    public static void startConnectionListService(final Context context){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent servicetIntent = new Intent("ConnectionListRetrieveServiceIf");
                servicetIntent.setPackage(context.getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(servicetIntent);
                } else {
                    context.startService(servicetIntent);
                }
            }
        });
        t.start();

    }
    /**
     * Written as a JSON array under USER_ANGLENETWORK, the key that getAngelNetwork reads.
     */
    public static void saveAngelNetwork(Context context,ArrayList<AngelNetwork> angelNetworkList){
        String angelNetworkListJSonList = gsonHelper.toJson(angelNetworkList);
        PreferenceUtils.saveValue(context.getApplicationContext(),CloveCommonPreferenceKey.USER_ANGLENETWORK,angelNetworkListJSonList);
    }

    /**
     * Location entries go under ANGEL_NETWORK_LOCATION, apart from the network list, and the same
     * JSON array form is used.
     */
    public static void saveAngelNetworkLocation(Context context,ArrayList<AngelNetworkLocation> angelNetworkList){
        String angelNetworkListJSonList = gsonHelper.toJson(angelNetworkList);
        PreferenceUtils.saveValue(context.getApplicationContext(),CloveCommonPreferenceKey.ANGEL_NETWORK_LOCATION,angelNetworkListJSonList);
    }
    /**
     * Returns null when nothing is stored, but an empty list when the stored JSON fails to parse
     * or holds null, so callers must handle both null and empty.
     */
    public static ArrayList<AngelNetwork> getAngelNetwork(Context context){
        ArrayList<AngelNetwork> angelNetworkList = null;
        String angelNetworkListJsonString = PreferenceUtils.getValue(context.getApplicationContext(),CloveCommonPreferenceKey.USER_ANGLENETWORK,"");
        if(!AppUtils.isEmptyString(angelNetworkListJsonString)){
            try{
                angelNetworkList = gsonHelper.fromJson(angelNetworkListJsonString,new TypeToken<List<AngelNetwork>>(){}.getType());
            }catch (Exception e){

            }
            // This fallback sits inside the non-empty branch, so it applies only after a parse
            // attempt.
            if(angelNetworkList==null){
                angelNetworkList = new ArrayList<>();
            }
        }
        return angelNetworkList;
    }
    /**
     * Same thread-and-start pattern as startNomineeService, for AngelNetworkRetrieveService.
     */
    public static void startAngelNetworkService(final Context context) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent servicetIntent = new Intent(context, AngelNetworkRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(servicetIntent);
                } else {
                    context.startService(servicetIntent);
                }
            }
        });
        t.start();
    }

    /**
     * Every onboarding and wizard flag below defaults to false when it was never written, so a
     * fresh install reads each step as not done.
     */
    public static boolean isSignupDone(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_SIGNUP_DONE, false);
    }
    public static boolean isBtPairingDone(Context context) { return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_BT_PAIRING_DONE, false); }


    public static void setBtPairingDone(Context context, boolean isBtPairingDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_BT_PAIRING_DONE, isBtPairingDone);
    }
    /**
     * Stored as an int; getAppType reads 0 when none was saved.
     */
    public static void saveAppType(Context context, int appType) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.APP_TYPE, appType);
    }

    public static void setSignupDone(Context context, boolean isSignupDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_SIGNUP_DONE, isSignupDone);
    }

    public static boolean isSosWizardDone(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_SOS_WIZARD_DONE, false);
    }

    public static void setDndShown(Context context, boolean isDndShown) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_DND_SHOWN, isDndShown);
    }
    public static boolean isDndShown(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_DND_SHOWN, false);
    }

    public static void setConversationWizardDone(Context context, boolean isConversationWizardDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_CONVERSATION_WIZARD_DONE, isConversationWizardDone);
    }

    public static boolean isGuardianAdded(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_GUARDIAN_ADDED, false);
    }

    public static boolean isCloversAdded(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_CLOVERS_ADDED, false);
    }

    public static void setSosWizardDone(Context context, boolean isSosWizardDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_SOS_WIZARD_DONE, isSosWizardDone);
    }

    public static boolean isHelpWalkthroughDone(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_HELP_WALKTHROUGH_DONE, false);
    }

    public static int getAppType(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.APP_TYPE, 0);
    }

    public static void setHelpWalkthroughDone(Context context, boolean isHelpWalkthroughDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_HELP_WALKTHROUGH_DONE, isHelpWalkthroughDone);
    }

    public static void saveUserPhoneNo(Context context, String phoneNo) {
        PreferenceUtils.saveValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_PHONE_NO, phoneNo);
    }

    public static String getUserPhoneNo(Context context) {
        return PreferenceUtils.getValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_PHONE_NO, "");
    }

    /**
     * Saved as a JSON array under USER_RESPONSIBILITIES; a null list is stored as the text null.
     */
    public static void saveResponsibilities(Context context, ArrayList<MyResponsibilitiesModel> myResponsibilitiesList) {
        String json = gsonHelper.toJson(myResponsibilitiesList);
        PreferenceUtils.saveValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_RESPONSIBILITIES, json);
    }

    /**
     * Same thread-and-start pattern as startNomineeService, for MyResponsibilitiesRetrieveService.
     */
    public static void startResponsibilitiesService(final Context context) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent servicetIntent = new Intent(context, MyResponsibilitiesRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(servicetIntent);
                } else {
                    context.startService(servicetIntent);
                }
            }
        });
        t.start();
    }

    /**
     * Pairs with getInvitees, which turns a missing, unparsable or null value into an empty list.
     */
    public static void saveInvitees(Context context, ArrayList<MyInviteesModel> myInviteesList) {
        String json = gsonHelper.toJson(myInviteesList);
        PreferenceUtils.saveValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_INVITEES, json);
    }

    /**
     * Never returns null, by the same recovery steps as getNominees.
     */
    public static ArrayList<MyInviteesModel> getInvitees(Context context) {
        ArrayList<MyInviteesModel> myInviteesModelList = null;

        String json = PreferenceUtils.getValue(context.getApplicationContext(), CloveCommonPreferenceKey.USER_INVITEES, "");

        if (!AppUtils.isEmptyString(json)) {
            try {
                myInviteesModelList = gsonHelper.fromJson(json, new TypeToken<List<MyInviteesModel>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        if (myInviteesModelList == null)
            myInviteesModelList = new ArrayList<MyInviteesModel>();
        return myInviteesModelList;
    }

    /**
     * Same thread-and-start pattern as startNomineeService, for MyInviteesRetrieveService.
     */
    public static void startInviteesService(final Context context) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent servicetIntent = new Intent(context, MyInviteesRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(servicetIntent);
                } else {
                    context.startService(servicetIntent);
                }
            }
        });
        t.start();
    }

    /**
     * Written through the given context, while getFitnessClovers reads through
     * AppContext.getAppContext().
     */
    public static void saveFitnessClovers(Context context, ArrayList<FitnessCloverData> fitnessCloverDataArrayList) {
        String json = gsonHelper.toJson(fitnessCloverDataArrayList);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_FITNESS_CLOVERS_JSON, json);
    }

    /**
     * The context argument is not used for the read, which goes through
     * AppContext.getAppContext(). Returns null when nothing is stored or the JSON does not parse,
     * so callers must check for null.
     */
    public static ArrayList<FitnessCloverData> getFitnessClovers(Context context) {
        ArrayList<FitnessCloverData> fitnessCloverDataArrayList = null;

        String json = PreferenceUtils.getValue(AppContext.getAppContext(), CloveCommonPreferenceKey.USER_FITNESS_CLOVERS_JSON, "");

        if (!AppUtils.isEmptyString(json)) {
            try {
                fitnessCloverDataArrayList = gsonHelper.fromJson(json, new TypeToken<List<FitnessCloverData>>() {
                }.getType());
            } catch (Exception e) {
            }
        }

        return fitnessCloverDataArrayList;
    }

    /**
     * Uses a key apart from the plain clover list, though both hold arrays of FitnessCloverData.
     */
    public static void saveAcceptedFitnessClovers(Context context, ArrayList<FitnessCloverData> fitnessCloverDataArrayList) {
        String json = gsonHelper.toJson(fitnessCloverDataArrayList);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_FITNESS_ACCEPTED_CLOVERS_JSON, json);
    }

    /**
     * Same null-returning behaviour as getFitnessClovers, over the accepted-clovers key.
     */
    public static ArrayList<FitnessCloverData> getAcceptedFitnessClovers(Context context) {
        ArrayList<FitnessCloverData> fitnessCloverDataArrayList = null;

        String json = PreferenceUtils.getValue(AppContext.getAppContext(), CloveCommonPreferenceKey.USER_FITNESS_ACCEPTED_CLOVERS_JSON, "");

        if (!AppUtils.isEmptyString(json)) {
            try {
                fitnessCloverDataArrayList = gsonHelper.fromJson(json, new TypeToken<List<FitnessCloverData>>() {
                }.getType());
            } catch (Exception e) {
            }
        }

        return fitnessCloverDataArrayList;
    }

    public static void saveAcceptedCloversGoal(Context context, FitnessAcceptedCloversGoalData fitnessAcceptedCloversGoalData) {
        String json = gsonHelper.toJson(fitnessAcceptedCloversGoalData);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_ACCEPTED_CLOVERS_GOAL_JSON, json);
    }

    /**
     * Returns null when nothing is stored or parsing fails; no default object is built.
     */
    public static FitnessAcceptedCloversGoalData getAcceptedCloversGoal(Context context) {
        FitnessAcceptedCloversGoalData fitnessAcceptedCloversGoalData = null;

        String json = PreferenceUtils.getValue(AppContext.getAppContext(), CloveCommonPreferenceKey.USER_ACCEPTED_CLOVERS_GOAL_JSON, "");

        if (!AppUtils.isEmptyString(json)) {
            try {
                fitnessAcceptedCloversGoalData = gsonHelper.fromJson(json, new TypeToken<FitnessAcceptedCloversGoalData>() {
                }.getType());
            } catch (Exception e) {
            }
        }

        return fitnessAcceptedCloversGoalData;
    }

    /**
     * A single FitnessData object goes under FITNESS_SUMMARY, while saveFitnessGoalList stores a
     * whole list under FITNESS_GOAL_LIST.
     */
    public static void saveFitnessSummary(Context context, FitnessData fitnessData) {
        String json = gsonHelper.toJson(fitnessData);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.FITNESS_SUMMARY, json);
    }

    public static void saveFitnessGoalList(Context context, ArrayList<FitnessData> fitnessDataList) {
        String json = gsonHelper.toJson(fitnessDataList);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.FITNESS_GOAL_LIST, json);
    }

    /**
     * Defaults to false, so the check counts as not done until true is saved.
     */
    public static boolean isXiomiCheckDone(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_XIOMI_CHECK_DONE, false);
    }

    public static void setXiomiCheckDone(Context context, boolean mIsXiomiCheckDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_XIOMI_CHECK_DONE, mIsXiomiCheckDone);
    }

    public static void saveFitnessCheerCount(Context context, int count) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.FITNESS_CHEER_COUNT, count);
    }

    public static int getFitnessCheerCount(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.FITNESS_CHEER_COUNT, 0);
    }

    public static void saveTauAcceptRejectCount(Context context, int count) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.TAU_NOTIFICATION_ACCEPTREJECT_COUNT, count);
    }

    public static int getTauAcceptRejectCount(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.TAU_NOTIFICATION_ACCEPTREJECT_COUNT, 0);
    }

    public static void saveTauMessageCount(Context context, int count) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.TAU_MESSAGE_COUNT, count);
    }

    public static int getTauMessageCount(Context context){
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.TAU_MESSAGE_COUNT, 0);
    }

    public static void saveUserOtp(Context context, String otp) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_OTP, otp);
    }

    /**
     * Returns nothing and keeps the token as given; getAuthToken reads an empty string when none
     * was saved.
     */
    public static void saveAuthToken(Context context,String authToken){ PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.AUTH_TOKEN, authToken); }

    public static String getAuthToken(Context context){return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.AUTH_TOKEN, ""); }

    /**
     * Expects a JSON object with integer fields target and noOfSteps and copies them into a
     * two-entry map. Example: {"target":8000,"noOfSteps":4500} gives noOfSteps→4500 and
     * target→8000. Returns null when the key is empty, the text is not JSON, a field is missing,
     * or a field is not held as an Integer.
     */
    public static HashMap<String, Integer> getFitnessDataMap(Context context) {

        String angelNetworkListJsonString = PreferenceUtils.getValue(context.getApplicationContext(), CloveCommonPreferenceKey.FITNESS_DATA_HASHMAP, "");
        HashMap<String, Integer> hashMap=null;

        if (!AppUtils.isEmptyString(angelNetworkListJsonString)) {
            try {
                JSONObject hashObj = new JSONObject(angelNetworkListJsonString);
                // get returns an Object, and the (int) cast needs it to be an Integer; a value
                // parsed as a Double, such as 8000.5, throws ClassCastException, which the catch
                // below turns into a null result.
                int target = (int) hashObj.get("target");
                int noOfSteps = (int) hashObj.get("noOfSteps");
                // The map is made only after both reads succeed, so a half-filled map is never
                // returned.
                hashMap = new HashMap<>();
                hashMap.put("noOfSteps",noOfSteps);
                hashMap.put("target",target);
            } catch (Exception e) {

            }

        }
        return hashMap;
    }

    public static void saveLatLon(Context context, String lat, String lon, String time) {

        // Joins the three strings with "##" into one value: lat "1.5", lon "2.5" and time "t" give
        // "1.5##2.5##t". A part that itself contains "##" would split into more than three pieces
        // when read back, and a null argument appears as the text null.
        String latLon = lat + "##" +  lon + "##" + time;

        PreferenceUtils.saveValue(context.getApplicationContext(), CloveCommonPreferenceKey.LOCATION_LAT_LON, latLon);
    }

    public static void setMobileNoVerificationDone(Context context, boolean isMobileNoVerificationDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_MOBILE_NO_VERIFICATION_DONE, isMobileNoVerificationDone);
    }

    public static void setAppOnboardingDone(Context context, boolean isAppOnboardingDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_APP_ONBOARDING_DONE, isAppOnboardingDone);
    }

    public static boolean isSocialSignInDone(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_SOCIALSIGN_IN_DONE, false);
    }

    public static void setSocialSignInDone(Context context, boolean isSocialSignInDone) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_SOCIALSIGN_IN_DONE, isSocialSignInDone);
    }

    public static void saveUserProfileName(Context context, String userProfileName) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_PROFILE_NAME, userProfileName);
    }

    public static void saveUserGender(Context context, String userGender) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_GENDER, userGender);
    }

    public static void saveUserDob(Context context, String userDob) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_DOB, userDob);
    }

    public static String getUserProfileName(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_PROFILE_NAME, "");
    }

    public static String getUserGender(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_GENDER, "");
    }

    public static String getUserDob(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_DOB, "");
    }

    public static void saveUserEmail(Context context, String userEmail) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_EMAIL, userEmail);
    }

    public static String getUserEmail(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_EMAIL, "");
    }

    public static String getCountry(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_COUNTRY, "");
    }

    public static String getCountryCode(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_COUNTRY_CODE, "");
    }

    public static void setSocialLink(Context context, String socialLink) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_SOCIAL_LINK, socialLink);
    }

    /**
     * Only ever writes true; no method here sets the flag back to false.
     */
    public static void markThinkingAboutYouSent(Context context) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.THINKING_ABOUT_YOU, true);
    }

    public static void saveSocialMediaId(Context context,String socialMediaId) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_SOCIAL_MEDIA_ID, socialMediaId);
    }

    public static String getSocialMediaId(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_SOCIAL_MEDIA_ID, "");
    }

    public static void saveSocialProfilePicUrl(Context context,String profilePicUrl) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_SOCIAL_PROFILE_PIC_URL, profilePicUrl);
    }

    public static String getSocialProfilePicUrl(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_SOCIAL_PROFILE_PIC_URL, "");
    }

    public static void saveSocialProfilePicFilePath(Context context,String filePath){
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_SOCIAL_PROFILE_PIC_FILE_PATH, filePath);
    }

    public static void setSocialProfilePicPlaceholder(Context context, boolean placeHolder) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_SOCIAL_PROFILE_PIC_PLACEHOLDER, placeHolder);
    }

    /**
     * Defaults to false, so a placeholder picture counts as not in use until true is saved.
     */
    public static boolean isSocialProfilePicPlaceholder(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_SOCIAL_PROFILE_PIC_PLACEHOLDER, false);
    }

    public static void setUserExistCheck(Context context, boolean isUserExist) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_EXIST_CHECK, isUserExist);
    }

    public static boolean isUserExistCheck(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_EXIST_CHECK, false);
    }

    public static void setUserExistLandedFirstTime(Context context, boolean isUserExistLandedFirstTime) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_EXIST_LANDED_FIRST_TIME, isUserExistLandedFirstTime);
    }

    /**
     * Defaults to true, so the first read after install reports a first landing until false is
     * saved.
     */
    public static boolean isUserExistLandedFirstTime(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_EXIST_LANDED_FIRST_TIME, true);
    }

    public static void saveUserSessionId(Context context, String userSessionId) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_SESSION_ID, userSessionId);
    }

    public static String getUserSessionId(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_SESSION_ID, "");
    }

    public static void saveLoginMode(Context context, String loginMode) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.LOGIN_MODE, loginMode);
    }

    public static String getLoginMode(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.LOGIN_MODE, "");
    }

    public static void saveUserFirstName(Context context, String userFirstName) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_FIRST_NAME, userFirstName);
    }

    public static void saveUserLastName(Context context, String userLastName) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_LAST_NAME, userLastName);
    }

    public static void setWatchSelected(Context context, boolean isWatchSelected) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.WATCH_SELECTED, isWatchSelected);
    }

    public static boolean isWatchSelected(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.WATCH_SELECTED, false);
    }

    public static void setFitnessSummaryGoalSaved(Context context, boolean isFitnessSummaryGoalSaved) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.FITNESS_SUMMARY_GOAL_SAVED, isFitnessSummaryGoalSaved);
    }

    public static boolean isFitnessSummaryGoalSaved(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.FITNESS_SUMMARY_GOAL_SAVED, false);
    }

    public static void setHeightWeightSaved(Context context, boolean isHeightWeightSaved) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.HEIGHT_WEIGHT_SAVED, isHeightWeightSaved);
    }

    public static boolean isHeightWeightSaved(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.HEIGHT_WEIGHT_SAVED, false);
    }

    public static void setBleAddressUpdated(Context context, boolean isBleAddressUpdated) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.BLE_ADDRESS_UPDATED, isBleAddressUpdated);
    }

    public static void setStepGoalSaved(Context context, boolean isStepGoalSaved) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.STEP_GOAL_SAVED, isStepGoalSaved);
    }

    public static boolean isStepGoalSaved(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.STEP_GOAL_SAVED, false);
    }

    public static void setSleepGoalSaved(Context context, boolean isSleepGoalSaved) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.SLEEP_GOAL_SAVED, isSleepGoalSaved);
    }

    public static boolean isSleepGoalSaved(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SLEEP_GOAL_SAVED, false);
    }

    public static void saveUserWeight(Context context, String weight) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_WEIGHT, weight);
    }

    public static void saveUserHeight(Context context, String height) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.USER_HEIGHT, height);
    }

    /**
     * Height and weight defaults are the strings "165" and "55", returned when nothing was saved;
     * callers needing numbers must parse them.
     */
    public static String getUserHeight(Context context){
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_HEIGHT, "165");
    }

    public static String getUserWeight(Context context){
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_WEIGHT, "55");
    }
    /**
     * Both goal ids read 0 when none was saved.
     */
    public static int getSleepGoalId(Context context){
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SLEEP_GOAL_ID, 0);
    }
    public static int getFitnessGoalId(Context context){
        return  PreferenceUtils.getValue(context, CloveCommonPreferenceKey.FITNESS_GOAL_ID, 0);
    }

    public static void saveSleepGoalId(Context context, int id){
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.SLEEP_GOAL_ID, id);
    }

    public static void saveFitnessGoalId(Context context, int id){
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.FITNESS_GOAL_ID, id);
    }

    public static void saveStepGoal(Context context, String checkBoxName) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.STEP_GOAL, checkBoxName);
    }

    public static String getStepGoal(Context context) {
        // The default step goal is the text "10000", not a number.
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.STEP_GOAL, "10000");
    }

    public static void saveSleepGoal(Context context, String checkBoxName) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.SLEEP_GOAL, checkBoxName);
    }

    public static void savePersonalBest(Context context, PersonalBest personalBest) {
        String personalBestString = gsonHelper.toJson(personalBest);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.PERSONAL_BEST, personalBestString);
    }

    /**
     * Has no empty check or try block. For an empty stored value Gson returns null, and malformed
     * JSON throws a JsonSyntaxException to the caller.
     */
    public static PersonalBest getPersonalBest(Context context) {
        PersonalBest personalBest;
        String personalBestString = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.PERSONAL_BEST, "");
        personalBest = gsonHelper.fromJson(personalBestString, new TypeToken<PersonalBest>() {
        }.getType());
        return personalBest;
    }

    public static void saveAlarmInfo(Context context, BandSettingsModel.DataBean.AlarmBean alarmBean) {
        String alarmInfoString = gsonHelper.toJson(alarmBean);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.ALARM_INFO, alarmInfoString);
    }

    /**
     * Returns the saved alarm set, or, when the stored value parses to nothing, builds three
     * default entries that are off and not repeating. The default is returned but not saved, so
     * each call builds a new one.
     */
    public static BandSettingsModel.DataBean.AlarmBean getAlarmInfo(Context context) {
        BandSettingsModel.DataBean.AlarmBean alarmInfo;
        String alarmInfoString = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.ALARM_INFO, "");
        // An empty stored value makes fromJson return null and leads into the default branch;
        // malformed JSON instead throws out of this method.
        alarmInfo = gsonHelper.fromJson(alarmInfoString, new TypeToken<BandSettingsModel.DataBean.AlarmBean>() {
        }.getType());
        if (alarmInfo == null) {
            alarmInfo = new BandSettingsModel.DataBean.AlarmBean();
            ArrayList<BandSettingsModel.DataBean.AlarmBean.ListBean> alarmList = new ArrayList<>();
            // default alarms at 10:00, 11:00 and 12:00
            String alarmTime = "10:00:00";
            for (int i = 0; i < 3; i++) {
                BandSettingsModel.DataBean.AlarmBean.ListBean listBean = new BandSettingsModel.DataBean.AlarmBean.ListBean();
                listBean.setIsOn(false);
                listBean.setIsRepeat(false);
                listBean.setTime(alarmTime);
                listBean.setName("alarm" + (i + 1));
                // Indexes count from 1 while the loop counts from 0, so the defaults get indexes
                // 1, 2 and 3 and names alarm1 to alarm3.
                listBean.setIndex(i + 1);
                listBean.setDays("-------");
                alarmList.add(listBean);
                // The int additions run before the string join: i = 0 gives 1 + 10 = 11 and
                // "11:00:00", i = 1 gives "12:00:00". The value set on the last pass is never
                // used.
                alarmTime = (i + 1) + 10 + ":00:00";
            }
            alarmInfo.setList(alarmList);
        }
        return alarmInfo;
    }


    /**
     * Looks at every alarm that is on, keeps the earliest next time from computeNextAlarmTime and
     * formats it. A ParseException from an alarm time that does not match HH:mm:ss reaches the
     * caller.
     */
    public static String getNextAlarmTimeText(Context context) throws ParseException {

        String str = null;

        long time = 0;

        // When nothing is stored, getAlarmInfo supplies the three default alarms, all of them off,
        // which leads to the null return below.
        BandSettingsModel.DataBean.AlarmBean alarmInfo = Prefs.getAlarmInfo(context);
        for (int i = 0; i < alarmInfo.getList().size(); i++) {
            BandSettingsModel.DataBean.AlarmBean.ListBean alarm = alarmInfo.getList().get(i);
            if (alarm.isOn()) {
                // A time of 0 means "nothing found yet". The first alarm with a next time found
                // sets it, and later alarms replace it only with an earlier value.
                long nextTime = computeNextAlarmTime(alarm);
                if (nextTime != -1 && (time == 0 || nextTime < time)) {
                    time = nextTime;
                }
            }
        }
        // When no alarm has a next time, null is returned instead of a text, so callers must handle
        // null.
        if (time == 0)
            return null;

        // Both formats use the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM, hh:mm a");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

        // Only the yyyy-MM-dd forms are compared, so any alarm on the current calendar day counts
        // as today whatever its hour.
        String todayDate = sdf1.format(new Date(time));
        String currentDate = sdf1.format(new Date());

        if (todayDate.equalsIgnoreCase(currentDate)) {
            // The pattern puts a comma between day-month and time, so element 1 of the split is
            // the hh:mm a part; "Today " is put before it and the date part is dropped.
            String finalTime[] = sdf.format(new Date(time)).split(",");
            str = "Today " + finalTime[1];
            return str;
        } else {
            // An alarm on a later day keeps the full "dd-MMM, hh:mm a" text.
            str = sdf.format(new Date(time));
            return str;
        }
    }

    // Returns the next time the alarm goes off in millis, or -1 when none is found
    static private long computeNextAlarmTime(BandSettingsModel.DataBean.AlarmBean.ListBean alarm) throws ParseException {
        // -1 is kept when no rule below returns a time.
        long result = -1;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting and parsing back drops the milliseconds, so now is compared at whole-second
        // precision. Because the checks use strict greater-than, an alarm set for the current
        // second counts as already past.
        Date currentDate = formatter.parse(formatter.format(new Date()));//yyyy-MM-dd HH:mm:ss

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Day entries are compared
        // after adding 1, so entries count from 0 for Sunday.
        int day = Calendar.getInstance().get(
                Calendar.DAY_OF_WEEK);

        // An alarm whose isOn() is false, or a repeating alarm with an empty day list, falls through
        // and returns -1.
        if (alarm.isOn()) {
            if (alarm.isRepeat()) {
                // Entries are visited in the order parseDayString returns them, and the branches
                // below treat entry i + 1 as the alarm day that comes after entry i.
                List<Integer> daysList = AppUtils.parseDayString(alarm.getDays());
                Date startTime;
                for (int i = 0; i < daysList.size(); i++) {
                    // Today is one of the alarm days: today's time is used if it is still ahead,
                    // otherwise the search moves to the following entry.
                    if (day == daysList.get(i) + 1) {
                        startTime = new Date();
                        // The date comes from a fresh Date while the time comes from the alarm, so
                        // the result is today at the alarm's clock time.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The value of getTime() is appended after the date and parsed with "yyyy-MM-dd
                        // HH:mm:ss", so it must have the HH:mm:ss shape. Anything else throws
                        // ParseException out of this method and out of getNextAlarmTimeText.
                        startTime = formatter.parse(sdf.format(startTime) + " " + alarm.getTime());//yyyy-MM-dd HH:mm:ss
                        if (startTime.getTime() > currentDate.getTime())
                            return startTime.getTime();
                        // A following entry exists. If it falls later in the week, the gap is the
                        // plain difference: today Tuesday (3) and next entry 4 (Thursday, 5) give
                        // 5 - 3 = 2 days ahead.
                        if (daysList.size() != i + 1) {
                            if (day < daysList.get(i + 1) + 1) {
                                int nextDay = daysList.get(i + 1) + 1 - day;
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar c = Calendar.getInstance();
                                c.add(Calendar.DATE, nextDay);
                                startTime = formatter.parse(dateFormat.format(c.getTime()) + " " + alarm.getTime());//yyyy-MM-dd HH:mm:ss
                                result = startTime.getTime();
                                return result;
                            }
                            // A following entry earlier in the week wraps into next week: today
                            // Friday (6) and next entry 1 (Monday, 2) give 7 - 6 + 2 = 3 days
                            // ahead.
                            if (day > daysList.get(i + 1) + 1) {
                                int nextDay = 7 - (day) + daysList.get(i + 1) + 1;
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar c = Calendar.getInstance();
                                c.add(Calendar.DATE, nextDay);
                                startTime = formatter.parse(dateFormat.format(c.getTime()) + " " + alarm.getTime());//yyyy-MM-dd HH:mm:ss
                                result = startTime.getTime();
                                return result;
                            }
                            // Reached only when the following entry is today again, a duplicate
                            // day, and then -1 is returned.
                            return result;

                        } else {
                            // Today is the last entry and its time has passed, so the same weekday
                            // seven days on is used.
                            int nextDay = 7;
                            Calendar c = Calendar.getInstance();
                            c.add(Calendar.DATE, nextDay);
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                            startTime = formatter.parse(dateFormat1.format(c.getTime()) + " " + alarm.getTime());//yyyy-MM-dd HH:mm:ss
                            return startTime.getTime();
                        }
                    }
                    // Today is not this entry's day and the entry falls later in the week, so the
                    // first such entry reached wins. Example: today Monday (2) and entry 3
                    // (Wednesday, 4) give 4 - 2 = 2 days ahead. An earlier-in-week entry that is
                    // not the last falls through to the next pass.
                    if (day < daysList.get(i) + 1) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        int nextDay = daysList.get(i) + 1 - day;
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, nextDay);
                        startTime = formatter.parse(dateFormat.format(c.getTime()) + " " + alarm.getTime());//yyyy-MM-dd HH:mm:ss
                        result = startTime.getTime();
                        return result;
                    }
                    // The last entry is also earlier in the week than today, so no entry remains
                    // this week and the first entry's date next week is used. Example: today is
                    // Thursday (day 5) and the only entry is 1 (Monday, 2), which gives 7 - 5 + 2
                    // = 4 days ahead.
                    if (day > daysList.get(i) + 1 && i + 1 == daysList.size()) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        int nextDay = 7 - (day) + daysList.get(0) + 1;
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, nextDay);
                        startTime = formatter.parse(dateFormat.format(c.getTime()) + " " + alarm.getTime());//yyyy-MM-dd HH:mm:ss
                        result = startTime.getTime();
                        return result;
                    }
                }
            } else {
                // A non-repeating alarm fires today at its stored time if that is still ahead,
                // otherwise tomorrow at the same time.
                Date startTime = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                startTime = formatter.parse(sdf.format(startTime) + " " + alarm.getTime());//yyyy-MM-dd HH:mm:ss
                if (startTime.getTime() > currentDate.getTime()) {
                    return startTime.getTime();
                } else {
                    // The day is added through Calendar, so the ends of months and years roll over
                    // before the date is formatted.
                    int nextDay = 1;
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, nextDay);
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                    startTime = formatter.parse(dateFormat1.format(c.getTime()) + " " + alarm.getTime());//yyyy-MM-dd HH:mm:ss
                    return startTime.getTime();
                }
            }
        }
        return result;
    }

    public static void saveSedentaryInfo(Context context, BandSettingsModel.DataBean.SedentaryAlertBean sedentaryInfo) {
        String sedentaryInfoString = gsonHelper.toJson(sedentaryInfo);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.SEDENTARY_INFO, sedentaryInfoString);
    }


    /**
     * Has no empty check or try block: returns null when nothing was saved, and malformed JSON
     * throws a JsonSyntaxException to the caller.
     */
    public static BandSettingsModel.DataBean.SedentaryAlertBean getSedentaryInfo(Context context) {
        BandSettingsModel.DataBean.SedentaryAlertBean sedentaryAlert;
        String sedentaryAlertString = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SEDENTARY_INFO, "");
        sedentaryAlert = gsonHelper.fromJson(sedentaryAlertString, new TypeToken<BandSettingsModel.DataBean.SedentaryAlertBean>() {
        }.getType());
        return sedentaryAlert;
    }

    /**
     * Stores the band notification settings as JSON; getNotificationInfo rebuilds defaults when
     * nothing parses.
     */
    public static void saveNotificationInfo(Context context, BandSettingsModel.DataBean.Notification notification) {
        String NotificationInfoString = gsonHelper.toJson(notification);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.NOTIFICATION_INFO, NotificationInfoString);
    }

    /**
     * Defaults are built only when fromJson returns null: a fresh DndSettings, plus a SmsNotify
     * and a CallNotify each given setEnabled(false). The default is not saved.
     */
    public static BandSettingsModel.DataBean.Notification getNotificationInfo(Context context) {
        BandSettingsModel.DataBean.Notification notification;
        String NotificationInfoString = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.NOTIFICATION_INFO, "");
        // Empty stored text parses to null and triggers the default branch; malformed text instead
        // throws out of this method.
        notification = gsonHelper.fromJson(NotificationInfoString, new TypeToken<BandSettingsModel.DataBean.Notification>() {
        }.getType());
        if (notification == null) {
            notification = new BandSettingsModel.DataBean.Notification();
            BandSettingsModel.DataBean.DndSettings dndSettings = new BandSettingsModel.DataBean.DndSettings();
            notification.setDndSettings(dndSettings);
            BandSettingsModel.DataBean.SmsNotify smsNotify = new BandSettingsModel.DataBean.SmsNotify();
            smsNotify.setEnabled(false);
            BandSettingsModel.DataBean.CallNotify callNotify = new BandSettingsModel.DataBean.CallNotify();
            callNotify.setEnabled(false);
            notification.setSmsNotify(smsNotify);
            notification.setCallNotify(callNotify);
        }
        return notification;
    }

    public static void saveSingleAlarmInfo(Context context, BandSettingsModel.DataBean.AlarmBean.ListBean listBean) {
        String singleAlarmInfoString = gsonHelper.toJson(listBean);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.SINGLE_ALARM_INFO, singleAlarmInfoString);
    }

    /**
     * Returns null when no single alarm was saved; malformed JSON throws from fromJson.
     */
    public static BandSettingsModel.DataBean.AlarmBean.ListBean getSingleAlarmInfo(Context context) {
        BandSettingsModel.DataBean.AlarmBean.ListBean listBean;
        String alarmInfoString = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SINGLE_ALARM_INFO, "");
        listBean = gsonHelper.fromJson(alarmInfoString, new TypeToken<BandSettingsModel.DataBean.AlarmBean.ListBean>() {
        }.getType());
        return listBean;
    }

    /**
     * Stores the referrer text as given; sendAppReferral posts such text separately and does not
     * read this key.
     */
    public static void saveAppReferrerData(Context context, String referrerData){
        PreferenceUtils.saveValue(context,CloveCommonPreferenceKey.APP_REFERRER_DATA,referrerData);
    }
    /**
     * Sends the JSON body {"referrerData": value} on the "app/referral" path and, on success,
     * stores the whole response text with saveAppReferrerDataResponse. Failures in building or
     * queuing the request are swallowed, and error responses are dropped with no retry or record.
     */
    static public void sendAppReferral(final Context context,final String referrerData) {
        try {
            String url = ApiClient.getInstance().buildUrl("app/referral");
            JSONObject jsonRequest = null;
            try {
                jsonRequest = new JSONObject();
                jsonRequest.put("referrerData",referrerData);

            } catch (JSONException e) {
                // If put fails, the trace is printed and the request is still sent with whatever
                // the JSONObject holds.
                e.printStackTrace();
            }
            ApiRequest sendAppReferralRequest = new ApiRequest(1, url, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The listener runs only when the request completes, so the response
                            // is saved after this method has returned.
                            saveAppReferrerDataResponse(context,response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            sendAppReferralRequest.setTag(logTag);
            ApiClient.getInstance().addRequest(sendAppReferralRequest);
        } catch (Exception e) {
        }
    }
    /**
     * Takes response text already in JSON form. getAppReferralResponse parses it from
     * APP_REFERRAL_RESPONSE, a key apart from the one that sendAppReferral's response goes to.
     */
    public static void saveAppReferralResponse(Context context, String appReferralResponseModel){
        PreferenceUtils.saveValue(context,CloveCommonPreferenceKey.APP_REFERRAL_RESPONSE,appReferralResponseModel);
    }

    /**
     * Never returns null: missing or unparsable text gives a new, empty AppReferralModel.
     */
    public static AppReferralModel getAppReferralResponse(Context context){
        AppReferralModel appReferralResponseModel = null;
        String appReferralResponseString = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.APP_REFERRAL_RESPONSE, "");
        if (!AppUtils.isEmptyString(appReferralResponseString)){
            try{
                appReferralResponseModel = gsonHelper.fromJson(appReferralResponseString , new TypeToken<AppReferralModel>(){
                }.getType());
            }catch (Exception e){
            }
        }
        if (appReferralResponseModel == null){
            appReferralResponseModel = new AppReferralModel();
        }
        return appReferralResponseModel;
    }
    public static void saveAppReferrerDataResponse(Context context, String appReferrerDataResponsModel){
        PreferenceUtils.saveValue(context,CloveCommonPreferenceKey.APP_REFERRER_DATA_RESPONSE,appReferrerDataResponsModel);
    }

    /**
     * Raw response text stored by sendAppReferral, or an empty string before any successful
     * response.
     */
    public static String getAppReferrerDataResponse(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.APP_REFERRER_DATA_RESPONSE, "");
    }
    /**
     * Sends the mobile number as JSON to "app/referral/" followed by the activation code. A header
     * holds the Base64 of the mobile number, a colon and the token. The response and any error are
     * ignored, and exceptions are swallowed.
     */
    public static void postReferralWithAuth(Context context,String activationCode,String mobileNumber,String authToken){
        try {
            String url = ApiClient.getInstance().buildUrl("app/referral/" + activationCode);
            HashMap<String,String> headerMap = new HashMap<>();
            String strBase64 = "";
            try {
                // Base64.DEFAULT ends its output with a newline, and trim removes it so the header
                // value has no trailing line break. Example: "a:b" encodes to "YTpi". If UTF-8
                // were unsupported the header would be sent as an empty string.
                strBase64 = Base64.encodeToString((mobileNumber + ":" + authToken).getBytes("UTF-8"),
                        Base64.DEFAULT).trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The header map goes to ApiHeaderRequest together with the URL and body.
            headerMap.put("x-clove-auth-token",strBase64);
            JSONObject jsonRequest = null;
            try {
                jsonRequest = new JSONObject();
                jsonRequest.put("mobileNumber",mobileNumber);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiHeaderRequest appReferralWithAuthRequest = new ApiHeaderRequest(2, url, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            },headerMap);
            appReferralWithAuthRequest.setTag(logTag);
            ApiClient.getInstance().addRequest(appReferralWithAuthRequest);
        } catch (Exception e) {
        }
    }
    public static void saveBuddiesMessages(Context context, ArrayList<BuddiesMessageData.ItemsBean> buddiesMessageList){
        String buddiesMessageListJson = gsonHelper.toJson(buddiesMessageList);
        PreferenceUtils.saveValue(context,CloveCommonPreferenceKey.BUDDIES_MESSAGES,buddiesMessageListJson);
    }

    /**
     * Has no empty check: returns null when nothing was saved, and malformed JSON throws a
     * JsonSyntaxException to the caller.
     */
    public static ArrayList<BuddiesMessageData.ItemsBean> getBuddiesMessages(Context context){
        ArrayList<BuddiesMessageData.ItemsBean> buddiesMessageList;
        String buddiesMessagesListJSon = PreferenceUtils.getValue(context,CloveCommonPreferenceKey.BUDDIES_MESSAGES,"");
        buddiesMessageList = gsonHelper.fromJson(buddiesMessagesListJSon,new TypeToken<List<BuddiesMessageData.ItemsBean>>(){
        }.getType());
        return buddiesMessageList;
    }

    public static void saveHeightItemPosition(Context context, int position){
        PreferenceUtils.saveValue(context,CloveCommonPreferenceKey.HEIGHT_ITEM_POSITION,position);
    }

    /**
     * Each item position reads -1 when none was saved, a value outside any list index counted from
     * 0.
     */
    public static int getHeightItemPosition(Context context){
        return PreferenceUtils.getValue(context,CloveCommonPreferenceKey.HEIGHT_ITEM_POSITION,-1);
    }

    public static void saveWeightItemPosition(Context context, int position){
        PreferenceUtils.saveValue(context,CloveCommonPreferenceKey.WEIGHT_ITEM_POSITION,position);
    }

    public static int getWeightItemPosition(Context context){
        return PreferenceUtils.getValue(context,CloveCommonPreferenceKey.WEIGHT_ITEM_POSITION,-1);
    }

    public static void saveStepItemPosition(Context context, int position){
        PreferenceUtils.saveValue(context,CloveCommonPreferenceKey.STEP_ITEM_POSITION,position);
    }

    public static int getStepItemPosition(Context context){
        return PreferenceUtils.getValue(context,CloveCommonPreferenceKey.STEP_ITEM_POSITION,-1);
    }

    /**
     * Builds a new Gson on each call instead of using gsonHelper; the JSON written takes the same
     * form.
     */
    public static void saveDualTimezone(Context context,BandSettingsModel.DataBean.DualTimeBean dualTimezone){
        Gson gsonHelp = new Gson();
        PreferenceUtils.saveValue(context,CloveCommonPreferenceKey.DUAL_TIMEZONE, gsonHelp.toJson(dualTimezone));

        }

    /**
     * Returns null when nothing is stored; malformed JSON throws from fromJson, since there is no
     * try block.
     */
    public static BandSettingsModel.DataBean.DualTimeBean getDualTimezone(Context context){
        Gson gsonHelp = new Gson();
        String dualTimezonesJson = PreferenceUtils.getValue(context,CloveCommonPreferenceKey.DUAL_TIMEZONE,"");
        if(!AppUtils.isEmptyString(dualTimezonesJson))
            return gsonHelp.fromJson(dualTimezonesJson,BandSettingsModel.DataBean.DualTimeBean.class);
        else
            return null;
    }
    public static void saveDashboardBannerResponse(Context context, String response) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.DASHBOARD_BANNER_API_RESPONSE, response);
    }

    public static String getDashboardBannerResponse(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.DASHBOARD_BANNER_API_RESPONSE, "");
    }
    /**
     * The value stored for the connected device is passed as the default, so the connected address
     * is returned when no filter address was saved, and an empty string when neither was saved.
     */
    public static String getWatchFilterMacAddress(Context context){
        String connectedMacAddress = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
        String filteredMacAddress =  PreferenceUtils.getValue(context, CloveCommonPreferenceKey.WATCH_FILTER_MAC_ADDRESS, connectedMacAddress);
        return filteredMacAddress;

    }
    public static void saveWatchFilterMacAddress(Context context,String macAddress){
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.WATCH_FILTER_MAC_ADDRESS, macAddress);
    }
    public static void setAppConfigurationSettingsShown(Context context,boolean isShown){
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_APP_CONFIGURATION_Settings_ACtivity_SHOWN, isShown);
    }
    /**
     * Defaults to false, so the configuration settings screen counts as not shown until true is
     * saved.
     */
    public static boolean isAppConfigurationSettingsShown(Context context){
        return PreferenceUtils.getValue(context,CloveCommonPreferenceKey.IS_APP_CONFIGURATION_Settings_ACtivity_SHOWN,false);
    }

    public static void setUserLandDashboardFirstTime(Context context,boolean isUserLandDashboardFirstTime){
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_USER_LAND_DASHBOARD_FIRST_TIME, isUserLandDashboardFirstTime);
    }
    /**
     * Defaults to true, so the first dashboard landing is reported until false is saved.
     */
    public static boolean isUserLandDashboardFirstTime(Context context){
        return PreferenceUtils.getValue(context,CloveCommonPreferenceKey.IS_USER_LAND_DASHBOARD_FIRST_TIME,true);
    }
}
