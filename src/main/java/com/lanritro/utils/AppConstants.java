/*
 * Holds the app's shared fixed values: intent-extra and preference keys, broadcast action strings,
 * activity request and result codes, job, payment and transaction status strings, date patterns,
 * user-facing messages and GPS and location thresholds. Fields of an interface are implicitly
 * public static final, so any class can read them as AppConstants.NAME or by implementing the
 * interface. The int, long, float, double and String values here are compile-time constants that
 * Java copies into the classes that read them, so changing one means rebuilding those classes too.
 * String values act as keys or are compared as text, so the sending and receiving sides must use
 * exactly the same characters and case.
 */
package com.lanritro.utils;

/**
 * The interface App constants.
 */
public interface AppConstants {
    /**
     * Request codes like this one are compared against the code handed back with an activity
     * result to tell which screen returned, so each code needs a value distinct from the other
     * request codes its screen checks.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1020;
    String FONT_TYPE_VARELA_REGULAR = "Varela-Regular.ttf";
    String FONT_TYPE_VARELA_ROUND = "VarelaRound-Regular.ttf";
    String PLACE_COUNTRY = "";
    String FCM_TAG = "PushToken";
    String FCM_TOKEN_REFRESH = "fcmTokenRefresh";
    String FCM_TOKEN_VALUE = "fcmTokenValue";
    /**
     * Date pattern with a two-digit month and day, a four-digit year and a comma, then an embedded
     * line break before the 12-hour hh:mm time and the AM/PM marker, so formatted text spans two
     * lines.
     */
    String DATE_FORMAT = "MM/dd/yyyy, \nhh:mm aa";
    String DISTANCE_TYPE_KM = "km";
    String COUNTRY_CODE = "255";
    int PASSWORD_LENGHT = 5;
    String OPERATOR_ROLE = "operator";
    /**
     * The role value contains a space, so it has to be matched including that space.
     */
    String BUSINESS_OWNER_ROLE = "business owner";
    String APP_SETTINGS = "settings";
    String COUNTRY = "TZA";
    String DRIVER_PROFILE_DIR = "driver_profile";
    String NOTIFICATION_TYPE_NEW_JOB = "NEW_JOB";
    String NOTIFICATION_TYPE_GENERAL = "GENERAL";
    String NOTIFICATION_TYPE_PAYMENT_COMPLETED = "PAYMENT_COMPLETED";
    String NOTIFICATION_TYPE_RIDE_SHARE_NEW_JOB = "RIDE_SHARE_NEW_JOB";
    int CUSTOM_KEYBOARD_NUMBER_INPUT = 5453;
    int STARTING_YEAR = 2016;

    String DEFAULT_COUNTRY_CODE = "+255";
    String TOP_UP_MIN_AMOUNT = "50";
    String ENVIRONMENT = "SANDBOX";
    String PAYMENT_UPDATE = "0124";

    long REQUEST_EXPIRE_TIMER = 190000;
    /**
     * Broadcast action strings: a receiver only gets an intent whose action equals the string it
     * registered for, so sender and receiver must both use these constants.
     */
    String NEW_JOB_BROADCAST = "com.lanritro.passenger.NewJobBroadCast";
    String DRIVER_VALID_LOCATION_BROADCAST = "com.lanritro.passenger.DriverValidLocationBroadcast";
    String NEW_RIDE_LATER_JOB_NOTIFICATION = "NEW_RIDE_LATER_JOB_NOTIFICATION";
    String NEW_JOB_NOTIFICATION = "NEW_JOB_NOTIFICATION";

    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String CAR_TYPE_ID = "CAR_TYPE_ID";
    String LANGUAGE_CODE_ENGLISH = "en";
    String LANGUAGE_CODE_SWAHILI = "sw";

    String PICKUP_PLACE = "pickup_place";
    String PICKUP_LATITUDE = "pickup_latitude";
    String PICKUP_LONGITUDE = "pickup_longitude";
    String PASSENGER_FIRST_NAME = "PASSENGER_FIRST_NAME";
    String PASSENGER_LAST_NAME = "PASSENGER_LAST_NAME";
    /**
     * The constant's name and its value differ, and lookups use the value
     * "EMERGENCY_CONTACT_COUNT", not the field name.
     */
    String CURRENT_EMERGENCY_CONTACT_COUNT = "EMERGENCY_CONTACT_COUNT";
    String LOCATION = "LOCATION";
    /**
     * Upper limit of 2 emergency contacts.
     */
    int EMERGENCY_CONTACT_MAX_COUNT = 2;
    String TELECALLER_SUPPORT_CONTACT = "+911234567890";

    String PROFILE_IMAGE = "profile_image";

    //Payment Gateway Id
    int PAYMENT_GATEWAY_ID_CCAVENUE = 2;
    int PAYMENT_GATEWAY_ID_STRIPE = 1;
    int PAYMENT_GATEWAY_ID_MOBILE_MONEY = 3;

    String GPS_STATUS_CHANGE_BROADCAST = "com.lanritro.passenger.GpsStatusChangingBroadcast";
    String GPS_STATUS_TRACKING_BROADCAST = "com.lanritro.passenger.GpsStatusTrackingBroadcast";
    String NEW_SHARE_RIDES_JOB_NOTIFICATION = "NEW_SHARE_RIDES_JOB_NOTIFICATION";
    String CARD_PAYMENT_SUCESSFULL = "card_payment_sucessfull";

    // Passenger select destination by search place/locate via map for home/office/drop
    int RESULT_PICK_UP_SUCCESS = 4420;
    int RESULT_GET_DESTINATION = 1234;
    int RESULT_GET_DESTINATION_FARE_CALCULATOR = 1235;

    String NOMEDIA_FILE = ".nomedia";
    String EXTERNAL_DIR = "/taxo";
    String ABOUT_US = "ABOUT_US";
    String TERMS_AND_CONDITION = "TERMS_AND_CONDITION";
    String PRIVACY_POLICY = "PRIVACY_POLICY";
    String REFUND_POLICY = "REFUND_POLICY";
    String GALLERY_IMAGE_ARRAY = "GALLERY_IMAGE_ARRAY";
    String IS_TO_NOTIFICATION = "IS_TO_NOTIFICATION";
    String IS_FROM_FARE_CALCULATOR = "IS_FROM_FARE_CALCULATOR";

    String CURRENT_BOOKING = "CURRENT_BOOKING";
    String MY_BOOKING_HISTORY = "MY_BOOKING_HISTORY";
    String TIGO_PAYMENT_GATEWAY_RESPONSE = "TIGO_PAYMENT_GATEWAY_RESPONSE";
    String REGISTRATION = "Registration";
    String ANDROID = "android";
    float DRIVER_APP_VERSION = 1.0f;  //update this as per build
    float PASSENGER_APP_VERSION = 1.0f;  //update this as per build

    String SIGN_UP = "Sign Up";
    String DRIVER_LOGIN = "Driver Login";
    String OPERATOR = "Operator Login";
    String PASSENGER_LOGIN = "Customer Login";
    String BUSINESS_OWNER = "Corporate Login";
    String DRIVER_ONLINE_BROADCAST = "com.lanritro.passenger.DriverOnlineBroadcast";
    String SOCKET_STATUS_BROADCAST = "com.lanritro.passenger.SocketStatusBroadcast";
    String REQUEST_PROCESS_BROADCAST = "com.lanritro.passenger.RequestProcessBroadcastReceiver";
    String PASSENGER_CURRENT_BOOKING_BROADCAST = "com.lanritro.passenger.PassengerCurrentBookingBrodcast";
    String CANCEL_JOB_BROADCAST = "com.lanritro.passenger.CancelJobBroadcast";
    String CREDIT_UPDATE_BROADCAST = "com.lanritro.passenger.CreditUpdateBrodcast";
    String PAYMENT_COMPLETED_BROADCAST = "com.lanritro.passenger.PaymentCompletedBroadcast";
    String LOCATION_BROADCAST = "com.lanritro.passenger.LocationBroadcast";
    /**
     * Unlike the other broadcast actions, this one has no package prefix, so receivers must
     * register for this bare text.
     */
    String DRIVER_DELETE_BROADCAST = "DRIVER_DELETE_BROADCAST";
    String SHARE_RIDES_BOOKING_BROADCAST = "com.lanritro.passenger.ShareRidesBookingBroadcast";
    String ADVANCE_BOOKING_BROADCAST = "com.lanritro.passenger.AdvanceBookingBroadcast";
    String PASSENGER_PROFILE_UPDATE_BROADCAST = "com.lanritro.passenger.UserProfieUpdateBroadcastReceiver";
    String BADGE_COUNT_BROADCAST = "com.lanritro.passenger.BadgeCountBroadcast";
    //Job status
    String STATUS_NEW = "new";
    String STATUS_ASSIGNED = "assigned";
    String STATUS_ACCEPTED = "accepted";
    String STATUS_ENDED = "ended";
    String STATUS_IN_PROGRESS = "inprogress";
    String STATUS_STARTED = "started";
    String STATUS_WAITING = "arrived & waiting";
    String STATUS_PASSENGER_UNAVALIABLE = "passenger unavailable";
    String STATUS_PENDING = "pending";
    String STATUS_CANCELLED_BY_PASSENGER = "cancelled by passenger";
    String STATUS_CANCELLED_BY_DRIVER = "cancelled by driver";
    String STATUS_EXPIRED = "expired";

    String IS_JOB_STARTED = "IS_JOB_STARTED";
    String IS_JOB_ENDED = "IS_JOB_ENDED";

    /**
     * Transaction statuses start with a capital letter, unlike the lowercase job statuses, so a
     * case-sensitive comparison of one set against the other never matches.
     */
    String TRANSACTION_STATUS_SUCESSFULL = "Success";
    String TRANSACTION_STATUS_FAILED = "Failed";
    String TRANSACTION_STATUS_DECLINED = "Declined";
    String TRANSACTION_STATUS_PENDING = "Pending";

    /**
     * Same text as STATUS_EXPIRED, so a comparison against either field matches the same value.
     */
    String EXPIRED = "expired";
    String PENDING_PAYMENT = "pending payment";
    int PENDING_PAYMENT_STATUS_CODE = 202;

    String BADGE_COUNT = "badge_count";

    // Driver type constant
    String VEHICLE_TYPE_ONE = "1";
    String VEHICLE_TYPE_TWO = "2";
    String VEHICLE_TYPE_THREE = "3";
    String VEHICLE_TYPE_FOUR = "4";
    String VEHICLE_TYPE_FIVE = "5";

    //Update constants
    String UPDATE = "UPDATE";
    //Cancel constant
    String CANCEL = "cancel";
    String ADD = "ADD";

    String S_LAT = "S_LAT";
    String S_LNG = "S_LNG";

    String D_LAT = "D_LAT";
    String D_LNG = "D_LNG";

    /**
     * User-type codes kept as strings; "5" has the same text as VEHICLE_TYPE_FIVE, so these must
     * not be compared against vehicle type fields.
     */
    String PASSENGER = "5";
    String DRIVER = "6";

    String NO_INVOICE_MSG = "No invoice generated as you have cancelled this trip.";
    String ABORTED = "Aborted";

    String ACCURACY = "ACCURACY";
    String LOCATION_TIME = "location_time";

    String SYMBOL_MINUS = "-";
    String SYMBOL_PLUS = "+";

    /**
     * RESULT_DESTINATION_SUCCESS and RESULT_BUS_BO0KING both hold 4421, so a check for either
     * value also matches the other.
     */
    int RESULT_DESTINATION_SUCCESS = 4421;
    int RESULT_BUS_BO0KING = 4421;
    int RESULT_BOOKING_SUCCESS = 4328;
    int PAYMENT_PROCESS_RESULT = 9090;
    int ADD_CARD_RESULT = 9191;
    int RATE_TRIP_PROCESS = 9292;
    //Help Support Activity request code
    String HELP_TYPE = "HELP_TYPE";
    /**
     * Help topic codes passed under HELP_TYPE: 1 to 6 are passenger topics and 7 to 10 are driver
     * topics.
     */
    int HELP_PASS_GETTING_STATED = 1;
    int HELP_PASS_FARE_CALC = 2;
    int HELP_PASS_CURRENT_BOOKING = 3;
    int HELP_PASS_BOOKING_HISTORY = 4;
    int HELP_PASS_CANCELLATION = 5;
    int HELP_PASS_NOTIF_SETTING = 6;
    int HELP_DRIVER_GETTING_STATED = 7;
    int HELP_DRIVER_CURRENT_BOOKING = 8;
    int HELP_DRIVER_JOB_HISTORY = 9;
    int HELP_DRIVER_NOTIF_SETTING = 10;

    // for emergency contact
    int CONTACT_SUCCESS = 12346;
    int CODE_DELETE = 12333;
    int CODE_DONE = 12345;


    // Add Card Payment Update
    int LOW_CREDIT_UPDATE = 22222;
    int MOOV_MONEY_PAYMENT_UPDATE = 4321;
    String DRIVER_ONLINE = "You are now online.";
    String DRIVER_OFFLINE = "You are now offline.";
    /**
     * Request method codes from 0 to 3, one per HTTP verb.
     */
    int GET_METHOD = 0;
    int POST_METHOD = 1;
    int PUT_METHOD = 2;
    int DELETE_METHOD = 3;
    String ERROR_MSG = "ERROR-BUSSINESS";
    String SUCCESS_MSG = "SUCCESS";
    int EMERGENCY_CONTACT_MENU_INDEX = 4;
    int RIDE_LATER_JOB_MENU_POSITION = 3;
    String CASH_NOT_RECEIVED = "CASH_NOT_RECEIVED";
    String CASH_COLLECTED = "CASH_COLLECTED";
    int FAV_LOCATION_REQUEST_CODE = 1121;
    String IS_SOURCE = "IS_SOURCE";
    String IS_DESTINATION = "IS_DESTINATION";
    int PAYMENT_TRIGGER_BY_PASSENGER = 2;
    String USER_TOUR_JSON = "userTourJson";
    String USER_TOUR_ID = "userTourId";
    String TRIP_DATE_TIME = "tripDateTime";
    String TOUR_MODEL = "TOUR_MODEL";
    String SHARE_RIDES_MODEL = "SHARE_RIDES_MODEL";
    String TOUR_ID = "tourId";
    String CREATE_ORDER_MODEL = "CREATE_ORDER_MODEL";
    String CONTACT_ADDED = "CONTACT_ADDED";
    String RL_NEW = "rl-new";
    String RL_ASSIGNED = "rl-assigned";
    String RL_ACCEPTED = "rl-accepted";
    String RL_REASSIGNED = "rl-reassigned";
    String FARE_BREAKDOWN = "FareBreakdown";
    String SCREEN_NAME = "SCREEN_NAME";
    String TRIP_INVOICE_DATA = "TRIP_INVOICE_DATA";
    /**
     * MMMM prints the full month name, and the trailing space in each of these patterns becomes
     * part of the formatted text.
     */
    String DAILY_DATE_FORMAT = "MMMM d, yyyy ";
    String MONTHLY_DATE_FORMAT = "MMMM, yyyy ";
    int RIDE_LATER_BOOKING = 8080;
    int MINIMUM_IMAGE_COUNT_TO_UPLOAD = 3;
    int MINIMUM_RETRY_TO_UPLOAD = 6;
    int NOTIFICATION_PHOTOSTORY_UPLOADED = 555;
    int MAX_PHONE_NUMBER = 6;
    /**
     * Badge counts above 99 are capped at this value for display.
     */
    int MAX_NOTIFICATION_COUNT_TO_DISPLAY = 99;
    int NOTIFICATION_COUNT_DRIVER_POSITION = 5;
    int NOTIFICATION_COUNT_PASSENGER_POSITION = 7;
    String SUMMARY_DAILY = "DAY";
    String SUMMARY_MONTHLY = "MONTH";
    String SUMMARY_WEEKLY = "WEEK";
    /**
     * The quoted 'st' is a literal, so "st" follows every day number, whatever the day.
     */
    String WEEKLY_DATE_FORMAT = "MMMM d'st', yyyy ";
    String MESSAGE_TO_DISPLAY = "message_to_display";
    String IS_FOREGROUND_NOTIFICATION = "IS_FOREGROUND_NOTIFICATION";
    String SHORT_DATE_FORMAT = "hh:mm aa";
    String COMMUNICATION_PROBLEM = "Communication problem, please try after sometime.";
    String IS_PASSENGER = "IS_PASSENGER";
    String LOGIN_TYPE = "LOGIN_TYPE";


    String PENDING_PAYMENT_DATE_FORMAT = "MM/dd/yyyy, hh:mm aa";
    String PENDING_PAYMENT_RESPONSE_DETAILS = "PENDING_PAYMENT_RESPONSE_DETAILS";

    String NOTIFICATION_RESPONSE_TYPE = "notificationType";
    String NOTIFICATION_RESPONSE_BODY = "body";
    String NOTIFICATION_RESPONSE_EXTRA_DATA = "extraData";
    String UNKNOW_ERROR = "Unknown error! Please try again.";
    String NETWORK_ERROR = "Network error! Please try after some time.";
    String SERVER_EXCEPTION = "Something went wrong. Please try after sometime.";
    String INTERNET_CONNECTION_SLOW = "Internet connection is slow, please try again.";
    String TRIP_EXPIRED = "This trip was expired.";

    String IS_FROM_INVOICE = "IS_FROM_INVOICE";
    String IS_ONLINE = "IS_ONLINE";
    String IS_OFFLINE = "IS_OFFLINE";
    String STRIPE_PUBLISHABLE_KEY = "STRIPE_PUBLISHABLE_KEY";
    String END_TRIP_RESPONSE = "END_TRIP_RESPONSE";
    String LOCALE_CODE = "localeCode";
    String ARABIC_LOCALE_CONSTANT = "ar";
    String CANCEL_JOB_BY_PASSENGER_NOTIFICATION = "CANCEL_JOB_BY_PASSENGER_NOTIFICATION";
    String PASSENGER_CURRENT_BOOKING_JSON = "PASSENGER_CURRENT_BOOKING_JSON";
    String TRIP_STATUS = "trip_status";
    String WALLET_RECHARGE_RESPONSE_MODEL = "walletRechargeResponseModel";
    String SOCKET_STATUS = "SOCKET_BROADCAST_STATUS";
    /**
     * 11 km/h is 11000 m / 3600 s, about 3.06 m/s.
     */
    double DESIRED_SPEED_FOR_FARE = 11.00;  // Km/hour

    String TAG_CREDITS = "CreditsCall";

    //For booking when driver is in IDLE status
    int GPS_UPDATED_AT_IDLE_THRESHOLD = 25000;  // 25 sec.
    /**
     * 0.028 km is 28 metres.
     */
    double VALID_DISTANCE_THRESHOLD = 0.028;    // 0.028 km
    int VALID_ACCURACY_THRESHOLD = 20;          // 20 unit
    int VALID_MAX_SPEED_THRESHOLD = 70;           // 70 km/hr
    /**
     * With a driver update every 20000 ms, the 60000 ms no-GPS threshold spans three missed update
     * intervals.
     */
    int DRIVER_LOCATION_UPDATE_INTERVAL = 20000;  // 20 sec.
    long NO_GPS_FOUND_THRESHOLD = 60000;          // 60 sec.
    long PASSENGER_LOCATION_UPDATE_INTERVAL = 60000;  // 60 sec.
    /**
     * Fallback coordinates in decimal degrees: a negative latitude is south of the equator and a
     * positive longitude is east of Greenwich.
     */
    double DEFAULT_LATTITUDE = -6.806301;
    double DEFAULT_LONGITUDE = 39.176455;
    String ADDRESS = "ADDRESS";

    int CACHING_COUNT = 5;

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    long ONE_DAY_MILLISECONDS = 86400000;

    String CARD = "CARD";
    String DRIVER_RECHARGE_STATUS_SUCCESS = "Success";
    String DRIVER_RECHARGE_STATUS_FAILED = "Failed";
    String DRIVER_RECHARGE_STATUS_ALL = "All";
    String CCAVENUE_MERCHANT_ID = "119131";
    String CCAVENUE_REDIRECT_URL = "redirectUrl";

    /**
     * Payment method codes 1 to 3 reuse the numbers of the payment gateway ids, but the two sets
     * mean different things and must not be mixed.
     */
    int PAYMENT_CASH = 1;
    int PAYMENT_CARD = 2;
    int PAYMENT_WALLET = 3;

    int WALLET_POSITION = 4;
    /**
     * The payment trigger is 1 when the driver starts payment and 2 (PAYMENT_TRIGGER_BY_PASSENGER)
     * when the passenger does.
     */
    int PAYMENT_TRIGGER_BY_DRIVER = 1;
    String PAYMENT_COMPLETED_JSON = "PAYMENT_COMPLETED_JSON";
    String END_TRIP_JSON = "END_TRIP_JSON";

}
