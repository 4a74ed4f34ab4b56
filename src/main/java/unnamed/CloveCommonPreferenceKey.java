/*
 * Names every value the app keeps in its common preferences file. Each constant carries the string
 * it is stored under, and the two PreferenceKeyHolder methods return that string and
 * PreferenceFile.CLOVE_COMMON_APP, which together address one stored value. The enum holds only
 * names: the type and content of each value is decided by the code that writes it.
 */
package unnamed;

/**
 * Keys for shared preferences of the common application file.
 */
public enum CloveCommonPreferenceKey implements PreferenceKeyHolder {

    /**
     * Each constant saves its value under the string in parentheses, not under the constant name.
     * Renaming a constant keeps stored data, but changing a string makes values saved under the
     * old string unreachable.
     */
    USER_PHONE_NO("userPhoneNo"),

    /**
     * Keys mix camelCase, snake_case and all-lowercase styles ("usercode", "userdataModelJson"),
     * so each string has to be copied exactly rather than derived from the constant name.
     */
    USER_ID("userId"),
    USER_CODE("usercode"),
    IS_SIGNUP_DONE("isSignUpDone"),
    /**
     * This key begins with a capital F, unlike the keys around it.
     */
    FCM_REGISTRATION_ID("FcmRegistrationId"),
    PANIC_MESSAGE_JSON("panicmessagejson"),
    FCM_REGISTRATION_TO_SERVER_OK("fcmToServerOk"),
    USER_DATA_MODEL_JSON("userdataModelJson"),
    USER_NOMINEES_JSON("userNomineesJson"),
    IS_CURRENT_USER_IN_PANIC_MODE("isCurrentUserInPanicMode"),
    IS_BT_PAIRING_DONE("isBtPairingDone"),
    IS_SOS_WIZARD_DONE("isSosWizardDone"),
    IS_CONVERSATION_WIZARD_DONE("isConversationDone"),
    IS_DND_SHOWN("isDndShown"),
    IS_HELP_WALKTHROUGH_DONE("isHelpWalkthroughDone"),

    /**
     * The selected-contacts lists use four separate keys (this one and the home, work and custom
     * variants below), so each is saved and read on its own.
     */
    SELECTED_CONTACTS_FOR_NOTIFY("selectedContactsForNotify"),

    USER_RESPONSIBILITIES("userResponsibilities"),

    /**
     * The stored key, "allOrganisations", differs from the constant name. Anything reading the
     * file directly must use the string.
     */
    USER_ANGLENETWORK("allOrganisations"),


    ANGEL_NETWORK_LOCATION("angelNetworkLocation"),

    USER_INVITEES("userInvitees"),

    USER_RESPONSBILITY_ID("userResponsbilityId"),

    SELECTED_HOME_CONTACTS_FOR_NOTIFY("selectedHomeContactsForNotify"),

    SELECTED_WORK_CONTACTS_FOR_NOTIFY("selectedWorkContactsForNotify"),


    SELECTED_CUSTOM_CONTACTS_FOR_NOTIFY("selectedCustomContactsForNotify"),

    /**
     * "notification" is also the start of "notification_overlay" and "notificationCount" below.
     * Keys match only as whole strings, so these values never overlap.
     */
    NOTIFICATION_FEATURE_KEY("notification"),

    IS_GUARDIAN_ADDED("isGuardianAdded"),

    IS_CLOVERS_ADDED("isCloversAdded"),
    IS_CLOVERS_NETWORK_ADDED("isCloverNetworkAdded"),

    USER_FITNESS_CLOVERS_JSON("userFitnessCloversJson"),

    USER_FITNESS_ACCEPTED_CLOVERS_JSON("userFitnessAcceptedCloversJson"),

    USER_ACCEPTED_CLOVERS_GOAL_JSON("userAcceptedCloversGoalJson"),
    FITNESS_DEFAULT_DATA("fitnessDefaultData"),

    FITNESS_GOAL_DATA("fitnessGoalData"),
    FITNESS_GOAL_LIST("fitnessGoalList"),

    FITNESS_SUMMARY("fitnessSummary"),

    FITNESS_LOG("fitnessLog"),

    FITNESS_TARGET_SET("fitness_target_set"),
    SLEEP_TARGET_SET("sleep_target_set"),

    FITNESS_SAVED_GOAL_ID("fitnessSavedGoalId"),

    /**
     * The stored key is "isThinkingAboutYouConfigured", which does not match the constant name.
     */
    THINKING_ABOUT_YOU(  "isThinkingAboutYouConfigured"),

    /**
     * The TAU prefix is not part of the stored strings: this key is "connectionDataJson" and the
     * next is "connectionList".
     */
    TAU_CONNECTION_DATA_JSON("connectionDataJson"),
    TAU_CONNECTION_LIST("connectionList"),

    /**
     * Stored as "testMode". The string is what persists, not the constant name.
     */
    DRILL_MODE("testMode"),
    DRILL_MODE_NOMINEES("drillModeNominees"),

    TAU_LOG_LIST("logList"),

    LOCATION("location"),

    SHARE_LOCATION_STATE("shareLocation"),

    TAU_NOTIFICATION_COUNT("notificationCount"),

    IS_XIOMI_CHECK_DONE("isXiomiCheckDone"),

    USER_WEIGHT("userWeight"),
    USER_HEIGHT("userHeight"),

    ADDRESS("address"),

    DRILL_MODE_TIME("drillStartTime"),

    /**
     * Stored as "htmlData", which bears no resemblance to the constant name.
     */
    HOME_SCREEN_DATA("htmlData"),

    NEW_INSTALLATION("is_new_installation"),

    BLE_DEVICE_INFO("bleDeviceInfo"),
    FIRMWARE_VERSION_ASSETS("firmwareVersionAssets"),

    IS_APP_ONBOARDING_DONE("is_app_onboarding_done"),

    FIRST_TIME_NOTIFY_OVERLAY("notification_overlay"),

    INITIAL_SAFETY_SCREEN("initialSafetyScreen"),

    INVITE_SENT_SCREEN("inviteSentScreen"),

    PANIC_CODE("panic_code"),

    APP_TYPE("app_type"),

    FIRST_TIME_PHONE_OVERLAY("phone_overlay"),

    FITNESS_NOTIFICATION_COUNT("fitnessNotificationCount"),
    FITNESS_CHEER_COUNT("fitness_cheer_count"),
    SAFETY_NOTIFICATION_COUNT("safetyNotificationCount"),
    TAU_NOTIFICATION_ACCEPTREJECT_COUNT("tau_accept_reject_count"),
    /**
     * The string has a capital O inside "COunt", and any lookup by string must use it exactly that
     * way.
     */
    SAFETY_CLOVERTO_NOTIFICATION_COUNT("safetyCloveToNotificationCOunt"),
    TAU_MESSAGE_COUNT("tauMessageCount"),

    AUTH_TOKEN("userauthtoken"),
    USER_OTP("userotp"),
    BLE_DEVICE( "ble_device"),

    /** Whether a software update is available or not. */
    SOFTWARE_UPDATE_CHECK( "is_software_update available"),

    DEVICE_AGENT("user_device_agent"),

    APP_SHARE_URL( "app_share_url"),

    APP_SHARE_URL_COVE( "app_share_url_cove"),

    APP_UPDATE_SHOWN_TIME( "app_update_time"),
    IS_WATCH_SWAPPED("is_watch_swapped"),

    IS_CONNECTED_WATCH_INFO_SENT_TO_SERVER("is_connected_device_info_sent"),
    DRILL_ANIMATION_SHOWN("is_drill_anim_shown"),

    FITNESS_DATA_HASHMAP("fitnessDataHashMap"),
    WALLET_ALERT_ME("alert_me"),

    LOCATION_LAT_LON( "location_lat_lon"),
    IS_MOBILE_NO_VERIFICATION_DONE("is_mobile_verification_done"),

    IS_SOCIALSIGN_IN_DONE("is_social_login_done"),
    USER_PROFILE_NAME("user_profile_name"),
    USER_GENDER("user_gender"),
    USER_DOB("user_dob"),
    USER_SOCIAL_MEDIA_ID("user_social_media_id"),
    USER_SOCIAL_PROFILE_PIC_URL( "user_social_profile_pic_url"),
    USER_SOCIAL_PROFILE_PIC_FILE_PATH( "user_social_profile_pic_file_path"),
    USER_SOCIAL_PROFILE_PIC_PLACEHOLDER("user_social_profile_pic_placeholder"),
    USER_CITY("user_city"),
    USER_COUNTRY("user_country"),
    USER_COUNTRY_CODE("user_country_code"),
    USER_SOCIAL_LINK("user_social_link"),
    USER_EMAIL("user_email"),
    USER_EXIST_CHECK("user_exist_check"),

    USER_SESSION_ID( "user_session_id"),

    LOGIN_MODE("login_mode"),

    USER_DISMISSED_ALERT("user_dismissed_alert"),
    WALLET_FIRMWARE_VERSION("wallet_firmware_version"),
    WALLET_FIRMWARE_UPDATED("wallet_firmware_updated"),
    WALLET_FIRMWARE_UPDATE_LATER("wallet_firmware_update_later"),

    USER_FIRST_NAME("user_first_name"),
    USER_LAST_NAME("user_last_name"),

    WATCH_SELECTED("watch_selected"),

    /**
     * The string reads "finess", not "fitness". It must be used exactly as written.
     */
    FITNESS_SUMMARY_GOAL_SAVED( "finess_summary_saved"),

    HEIGHT_WEIGHT_SAVED("height_weight_saved"),
    BLE_ADDRESS_UPDATED("ble_address_updated"),
    STEP_GOAL_SAVED("step_goal_saved"),
    SLEEP_GOAL_SAVED("sleep_goal_saved"),
    /**
     * STEP_GOAL and STEP_GOAL_SAVED (and the sleep pairs) are distinct keys, each stored
     * separately.
     */
    STEP_GOAL( "step_goal"),
    SLEEP_GOAL("sleep_goal"),
    PHONE_LOCATOR_FEATURE("phone_locator"),
    IS_DND_DIALOG_SHOWN( "is_dnd_dialog_shown"),
    IS_APP_REMINDERS_ON( "is_app_reminders_on"),
    SLEEP_GOAL_ID("sleep_goal_id"),
    FITNESS_GOAL_ID("fitness_goal_id"),
    USER_SETTINGS("user_settings"),
    /**
     * Stored as "most_steps_in_a_day", a different wording from the constant name.
     */
    PERSONAL_BEST("most_steps_in_a_day"),
    APP_USER_SETTINGS( "app_user_settings"),
    ALARM_APP_SETTING( "alarm_settings"),
    ALARM_INFO( "alarm_info"),
    SEDENTARY_INFO( "sedentary_info"),
    NOTIFICATION_INFO("notification_info"),
    SINGLE_ALARM_INFO("single_alarm_info"),
    /**
     * Stored as "reminder_apps", not under a name derived from the constant.
     */
    APPLICATION_DATA("reminder_apps"),
    IS_ALARM_SET("is_alarm_set"),
    WHATS_OVERLAY_TYPE("whatsapp_overlay_type"),
    BUDDIES_MESSAGES("buddies_messages"),

    APP_REFERRAL_RESPONSE( "app_referral_response"),
    APP_REFERRER_DATA( "referrer_data"),
    APP_REFERRER_DATA_RESPONSE( "referrer_data_response"),


    HEIGHT_ITEM_POSITION( "height_item_position"),
    WEIGHT_ITEM_POSITION( "weight_item_position"),
    STEP_ITEM_POSITION("step_item_position"),

    //dual timezone selection.
    SECONDARY_TIMEZONE_POSITION( "secondary_timezone_pos"),

    //whether dual time zone setting turned on/off.
    DUAL_TIMEZONE("dual_timezone"),

    LAST_SYNC_TO_SERVER_DATE_WALK("last_sync_to_server_date_walk"),
    LAST_SYNC_TO_SERVER_DATE_SLEEP( "last_sync_to_server_date_sleep"),

    CONNECTED_DEVICE_MAC_ADDRESS( "connected_device_mac_address"),
    /**
     * Unlike most keys this one is upper case. Keys are case-sensitive, so it must be read back
     * with this exact string.
     */
    WATCH_FILTER_MAC_ADDRESS("WATCH_FILTER_MAC_ADDRESS"),
    USER_EXIST_LANDED_FIRST_TIME( "user_exist_landed_first_time"),


    DASHBOARD_BANNER_API_RESPONSE( "dashboard_banner_api_response"),
    IS_CALENDAR_NOTIFICATIONS_ON("is_calendar_notifications_on"),
    CONNECTED_DEVICE("connected_device"),
    IS_CALL_NOTIFICATION_ON("is_call_notification_on"),
    DND_SETTINGS_ACTIVITY_NOT_FOUND("dnd_settings_activity_not_found"),

    /**
     * The constant name mentions a settings activity, but the stored key speaks of permissions.
     * The string is what persists.
     */
    IS_APP_CONFIGURATION_Settings_ACtivity_SHOWN("is_app_configuration_permissions_shown"),

    IS_FIRMWARE_UPDATE_SUCCESS( "is_firmware_update_success"),

    IS_USER_LAND_DASHBOARD_FIRST_TIME("is_user_land_dashboard_first_time"),

    /**
     * All constants share one file, so two constants with the same string would read and write the
     * same slot. Keep every string unique.
     */
    IS_BANNER_INFO_READ( "is_banner_info_read");


    /**
     * Set once in the constructor and never reassigned.
     */
    private String key;

    /**
     * Enum constructors are implicitly private, so only the constants declared above create
     * instances, each with its own string.
     */
    CloveCommonPreferenceKey(final String key) {
        this.key = key;
    }

    /**
     * Every constant returns the same file, so all these keys live in one SharedPreferences file.
     * clearAllPrefs removes them together.
     */
    @Override
    public PreferenceFile getPrefFile() {
        // The file is fixed for the type, not passed per constant, so a key can only be moved to
        // another file by changing this method for every constant at once.
        return PreferenceFile.CLOVE_COMMON_APP;
    }

    @Override
    public String getKey() {
        // Returns the string given to the constructor, which is the name the value is saved under.
        return key;
    }
}
