/*
 * Names the preference keys the app stores values under, and each constant carries its key string.
 * toString returns that string rather than the constant name, so code must use toString or getAll
 * to get the stored key. For example, HEADER_TOKEN maps to "Authorization" and PHONE_NUMBER to
 * "Phone", while name() would give "HEADER_TOKEN". Key strings are matched case-sensitively and
 * mix styles, so a new constant's string must not repeat an existing one.
 */
package com.sysania.fridaylock.utils;

public enum PrefKeys {

    // Application Keys
    PIN_CODE                        ("pin_code"),
    ENTER_PIN_CODE_TIMESTAMP        ("enter_pin_code_timestamp"),
    ENTER_PIN_CODE_COUNT            ("enter_pin_code_count"),
    HEADER_TOKEN                    ("Authorization"),
    PHONE_NUMBER                    ("Phone"),
    IS_LOGGED_IN                    ("is_logged_in"),
    INVITE_CODE                     ("invite_code"),
    ADDED_LOCKS_LIST                ("ADDED_LOCKS_LIST"),
    PLACES_LIST                     ("PLACES_LIST"),
    ACTIVITIES_LIST                 ("ACTIVITIES_LIST"),
    CODES                           ("codes"),

    UNCONFIRMED_PERSON              ("UNCONFIRMED_PERSON"),

    STORED_FW_NAME                  ("storedFwName"),
    IS_PRODUCT_ADDED                ("is_product_added"),
    PLACES_CHANGED                  ("PLACES_CHANGED"),
    LOCKS_LOADED                    ("LOCKS_LOADED"),
    AUTO_UNLOCKED                   ("AUTO_UNLOCKED"),
    SETUP_COMPLETED                 ("SETUP_COMPLETED"),
    SETTINGS_EDITABLE               ("SETTINGS_EDITABLE"),
    REFRESH_TOKEN                   ("REFRESH_TOKEN"),
    TOKEN_EXP_TIME                  ("TOKEN_EXP_TIME"),
    SETTINGS                        ("SETTINGS"),
    PROFILE                         ("PROFILE"),

    GCM_REGISTRATION_ID             ("gcm_registration_id"),

    GEOFENCE_POINTS                 ("GEOFENCE_POINTS"),

    //General Settings
    TEST_MODE("TEST_MODE"),
    TEST_MODE_ENABLED("TEST_MODE_ENABLED"),
    WIFI_MODE_ENABLED("WIFI_MODE_ENABLED"),
    LOCK_DEBUG_MODE_ENABLED("LOCK_DEBUG_MODE_ENABLED"),
    TEST_DELAY("TEST_DELAY"),
    REFERRER_INVITE_CODE("referrer_invite_code"),
    EXTRA_POLICY_UPDATE("EXTRA_POLICY_UPDATE"),
    EXTRA_POLICY("EXTRA_POLICY"),
    TARGET_API("TARGET_API"),
    SCREEN_OFF("SCREEN_OFF"),
    REMIND_IGNORE_OPTIMIZATIONS("REMIND_IGNORE_OPTIMIZATIONS"),
    LAST_ALARM_TIME("LAST_ALARM_TIME");

    /**
     * This field is separate from Enum.name(), which still returns the constant's identifier.
     */
    private final String name;

    PrefKeys(String s) {
        name = s;
    }

    /**
     * The array is built from values(), so a newly added constant appears here in declaration
     * order with no further change.
     */
    public static String[] getAll () {
        PrefKeys[] values = PrefKeys.values();
        String[] str = new String[values.length];
        for(int i=0; i<values.length; i++){
            str[i] = values[i].toString();
        }
        return str;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
