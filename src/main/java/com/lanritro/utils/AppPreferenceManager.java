/*
 * Stores the signed-in user's session, identity, cached server JSON, card details and fare
 * calculator input in one private SharedPreferences file. Values are string, boolean and long,
 * read and written through typed getters and setters over fixed keys. Every instance opens the
 * same file through the application context, so screens that create their own instances see the
 * same values. Writes go through apply(), so a later read in the same process sees them at once
 * while disk writing happens in the background. clearAllData wipes the file but keeps the device
 * token.
 */
package com.lanritro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's session, profile, credit, card and app settings in shared
 * preferences.
 */
public class AppPreferenceManager {

    /**
     * Name of the preferences file; changing it would leave stored sessions and settings behind in
     * the old file.
     */
    private static final String PREFERENCES = "lanritro_preferences";

    /**
     * Each key is written with only one value type, and reading a key as another type makes
     * SharedPreferences throw ClassCastException.
     */
    private static final String SESSION_KEY = "session_key";
    private static final String USER_ID = "user_id";
    private static final String USER_ROLE = "user_role";
    private static final String USER_DATA = "user_data";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String MOBILE = "mobile";
    private static final String TOUR_ID = "tour_id";
    private static final String CREDIT_BALANCE = "credit_balance";
    private static final String CREDIT_DETAILS_DATA = "credit_details_data";
    private static final String CAR_TYPE_DATA = "car_type_data";
    private static final String APP_SETTINGS_DATA = "app_settings_data";
    private static final String CREDIT_CARD_NO = "credit_card_no";
    private static final String FORMATTED_CARD_NUMBER = "formatted_card_number";
    private static final String CARD_TYPE = "card_type";
    private static final String IS_CARD_AVAILABLE = "is_card_available";
    private static final String NEW_JOB_TIME = "new_job_time";
    private static final String TRIP_DISTANCE = "trip_distance";
    private static final String PICK_UP_ADDRESS = "pick_up_address";
    private static final String PICK_UP_LATITUDE_FARE_CALCULATOR = "pick_up_latitude_fare_calculator";
    private static final String PICK_UP_LONGITUDE_FARE_CALCULATOR = "pick_up_longitude_fare_calculator";
    private static final String IS_FROM_FARE_CALCULATOR_PERMISSION = "is_from_fare_calculator_permission";
    private static final String LOW_CREDIT_STATUS = "low_credit_status";
    private static final String DEVICE_TOKEN = "device_token";

    /**
     * The process-wide instance for this file, obtained in the constructor.
     */
    private SharedPreferences preferences;

    public AppPreferenceManager(Context context) {
        // The application context keeps this object from holding on to a screen, and MODE_PRIVATE
        // keeps the file to this app.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // A key that was never written, or was removed by clearAllData, reads as an empty string
        // rather than null.
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory values before returning and writes to disk later, so it
        // never blocks the caller and reports no failure.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Removes everything stored for the signed-in user. The device token stays, since it belongs
     * to the device.
     */
    public void clearAllData() {
        // The token is read before the clear, since after it the token would be gone.
        String deviceToken = getDeviceToken();
        preferences.edit().clear().apply();
        // This edit is applied after the clear, so the token ends up stored again; a token that
        // was never set is stored back as an empty string.
        setDeviceToken(deviceToken);
    }

    public String getSessionKey() {
        return getString(SESSION_KEY);
    }

    public void setSessionKey(String sessionKey) {
        putString(SESSION_KEY, sessionKey);
    }

    public String getUserId() {
        return getString(USER_ID);
    }

    public void setUserId(String userId) {
        putString(USER_ID, userId);
    }

    /**
     * "5" for a passenger, or the role name of an operator or business owner.
     */
    public String getUserRole() {
        return getString(USER_ROLE);
    }

    public void setUserRole(String userRole) {
        putString(USER_ROLE, userRole);
    }

    /** The user as JSON, as the server sends it. */
    public String getUserData() {
        return getString(USER_DATA);
    }

    public void setUserData(String userData) {
        putString(USER_DATA, userData);
    }

    public String getFirstName() {
        return getString(FIRST_NAME);
    }

    public void setFirstName(String firstName) {
        putString(FIRST_NAME, firstName);
    }

    public String getLastName() {
        return getString(LAST_NAME);
    }

    public void setLastName(String lastName) {
        putString(LAST_NAME, lastName);
    }

    public void setMobile(String mobile) {
        putString(MOBILE, mobile);
    }

    public String getTourId() {
        return getString(TOUR_ID);
    }

    public void setTourId(String tourId) {
        putString(TOUR_ID, tourId);
    }

    public String getCreditBalance() {
        // Stored as text, so callers that need a number must parse it.
        return getString(CREDIT_BALANCE);
    }

    public void setCreditBalance(String creditBalance) {
        putString(CREDIT_BALANCE, creditBalance);
    }

    public void setCreditDetailsData(String creditDetailsData) {
        putString(CREDIT_DETAILS_DATA, creditDetailsData);
    }

    public String getCarTypeData() {
        return getString(CAR_TYPE_DATA);
    }

    public void setCarTypeData(String carTypeData) {
        putString(CAR_TYPE_DATA, carTypeData);
    }

    public String getAppSettingsData() {
        // Raw settings JSON, which CommonUtils.getSettingsApiModel parses, giving an empty model
        // when this is empty.
        return getString(APP_SETTINGS_DATA);
    }

    public void setAppSettingsData(String appSettingsData) {
        putString(APP_SETTINGS_DATA, appSettingsData);
    }

    public String getCreditCardNo() {
        return getString(CREDIT_CARD_NO);
    }

    public void setCreditCardNo(String creditCardNo) {
        // The full card number as given, stored as preference text;
        // AbstractFragmentActivity.getFormattedCardNo masks such a number for display.
        putString(CREDIT_CARD_NO, creditCardNo);
    }

    public void setFormattedCardNumber(String formattedCardNumber) {
        putString(FORMATTED_CARD_NUMBER, formattedCardNumber);
    }

    public void setCardType(String cardType) {
        putString(CARD_TYPE, cardType);
    }

    public void setIsCardAvailable(boolean isCardAvailable) {
        preferences.edit().putBoolean(IS_CARD_AVAILABLE, isCardAvailable).apply();
    }

    public void setNewJobTime(long newJobTime) {
        preferences.edit().putLong(NEW_JOB_TIME, newJobTime).apply();
    }

    public void setTripDistance(String tripDistance) {
        putString(TRIP_DISTANCE, tripDistance);
    }

    public void setPickUpAddress(String pickUpAddress) {
        putString(PICK_UP_ADDRESS, pickUpAddress);
    }

    public void setPickUpLatitudeFareCalculator(String latitude) {
        putString(PICK_UP_LATITUDE_FARE_CALCULATOR, latitude);
    }

    public void setPickUpLongitudeFareCalculator(String longitude) {
        putString(PICK_UP_LONGITUDE_FARE_CALCULATOR, longitude);
    }

    public boolean getIsFromFareCalculatorPermission() {
        // False until setIsFromFareCalculatorPermission stores true, and false again after
        // clearAllData.
        return preferences.getBoolean(IS_FROM_FARE_CALCULATOR_PERMISSION, false);
    }

    public void setIsFromFareCalculatorPermission(boolean isFromFareCalculatorPermission) {
        preferences.edit().putBoolean(IS_FROM_FARE_CALCULATOR_PERMISSION, isFromFareCalculatorPermission).apply();
    }

    public boolean getLowCreditStatus() {
        // False when nothing is stored, including after clearAllData.
        return preferences.getBoolean(LOW_CREDIT_STATUS, false);
    }

    public String getDeviceToken() {
        // This value survives clearAllData, unlike every other key.
        return getString(DEVICE_TOKEN);
    }

    public void setDeviceToken(String deviceToken) {
        putString(DEVICE_TOKEN, deviceToken);
    }
}
