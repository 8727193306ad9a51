/*
 * Maps each server action to a request method, a path under the REST base or the map base, and an
 * optional JSON body, then wraps them in an ApiCallAsyncTask without starting it. The three
 * private helpers do all the building: get and google make bodiless GET requests against the two
 * bases, and send serializes any body with the shared Gson instance. Each task reads the session
 * key when it is built, so it should be built just before it runs. As with any AsyncTask, execute
 * is called on the main thread and a task runs only once. Replies reach the delegate as raw text.
 */
package com.lanritro.networking;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.BookACarModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.CardDetailsRequestModel;
import com.lanritro.model.EstimateFareRequestModel;
import com.lanritro.model.GetTransactionStatusInputModel;
import com.lanritro.model.LocationInputModel;
import com.lanritro.model.LoginRequestModel;
import com.lanritro.model.MakePaymentModel;
import com.lanritro.model.MobileMoneyAuthorizeRequestModel;

import java.util.HashMap;
import java.util.List;

/**
 * Builds the server calls the screens make. Each returns a task that the caller runs with
 * execute(task).
 */
public class AsyncTaskForRequest {

    /**
     * Gson instances are thread-safe and hold no per-call state, so one shared instance serves
     * every builder.
     */
    private static Gson gson = new Gson();

    /**
     * A GET on the REST base with a null body, so callApi opens no output stream. Query text must
     * already be encoded by the caller, as the builders below do with Uri.encode.
     */
    private static ApiCallAsyncTask get(Activity activity, String path, ApiCallAsyncTaskDelegate delegate) {
        return new ApiCallAsyncTask(activity, new AbstractApiModel(AbstractApiModel.API_BASE_URL + path,
                AbstractApiModel.GET, null), delegate);
    }

    /**
     * Works like get but is rooted at GOOGLE_API_BASE_URL, which AbstractApiModel points at the
     * same server address. ApiCallAsyncTask still attaches the session cookie.
     */
    private static ApiCallAsyncTask google(Activity activity, String path, ApiCallAsyncTaskDelegate delegate) {
        return new ApiCallAsyncTask(activity, new AbstractApiModel(AbstractApiModel.GOOGLE_API_BASE_URL + path,
                AbstractApiModel.GET, null), delegate);
    }

    /**
     * A null body stays null, so no body is written. Otherwise Gson turns a model, a JsonObject or
     * a list into JSON, and by Gson's default settings a model's null fields are left out.
     */
    private static ApiCallAsyncTask send(Activity activity, String method, String path, Object body,
                                         ApiCallAsyncTaskDelegate delegate) {
        return new ApiCallAsyncTask(activity, new AbstractApiModel(AbstractApiModel.API_BASE_URL + path,
                method, body == null ? null : gson.toJson(body)), delegate);
    }

    public static ApiCallAsyncTask getLoginApiTask(LoginRequestModel loginRequestModel, Activity activity,
                                                   ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "login", loginRequestModel, delegate);
    }

    public static ApiCallAsyncTask getLogoutApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "logout", null, delegate);
    }

    public static ApiCallAsyncTask callAppSettingsApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "settings", delegate);
    }

    public static ApiCallAsyncTask getUserInfoAsyncTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "user", delegate);
    }

    public static ApiCallAsyncTask getCreditBalanceApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "credit", delegate);
    }

    public static ApiCallAsyncTask getCarFareApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "cartypes", delegate);
    }

    public static ApiCallAsyncTask getTripInvoiceApiTask(String tourId, Activity activity,
                                                         ApiCallAsyncTaskDelegate delegate) {
        // Uri.encode escapes every character except letters, digits and -_.!~*'(), so an id such
        // as "a/b 1" becomes "a%2Fb%201" and stays one path segment.
        return get(activity, "tours/" + Uri.encode(tourId) + "/invoice", delegate);
    }

    public static ApiCallAsyncTask getRatingByPassengerApiTask(String tourId, String comment, String rating,
                                                               Activity activity, ApiCallAsyncTaskDelegate delegate) {
        // The body is built by hand as a JsonObject. The rating is added as a string, so "4" is
        // sent as "rating":"4" and not as a number.
        JsonObject body = new JsonObject();
        body.addProperty("comment", comment);
        body.addProperty("rating", rating);
        return send(activity, AbstractApiModel.POST, "tours/" + Uri.encode(tourId) + "/rating", body, delegate);
    }

    public static ApiCallAsyncTask markDriverFavApiTask(Activity activity, String driverId,
                                                        ApiCallAsyncTaskDelegate delegate) {
        // Uses the same path as unmarkDriverFavApiTask. Only the method decides whether the driver
        // is added or removed: POST here, DELETE there.
        return send(activity, AbstractApiModel.POST, "drivers/" + Uri.encode(driverId) + "/favourite", null, delegate);
    }

    public static ApiCallAsyncTask unmarkDriverFavApiTask(Activity activity, String driverId,
                                                          ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.DELETE, "drivers/" + Uri.encode(driverId) + "/favourite", null, delegate);
    }

    public static ApiCallAsyncTask addLocationApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate,
                                                      AddLocationModel addLocationModel) {
        // Adds by posting the whole model to the collection path. removeLocationsApiTask instead
        // addresses one favourite by its encoded id.
        return send(activity, AbstractApiModel.POST, "favourites", addLocationModel, delegate);
    }

    public static ApiCallAsyncTask removeLocationsApiTask(Activity activity, String favouriteLocationsId,
                                                          ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.DELETE, "favourites/" + Uri.encode(favouriteLocationsId), null, delegate);
    }

    public static ApiCallAsyncTask getPendingPaymentApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "payments/pending", delegate);
    }

    public static ApiCallAsyncTask getCCAVENUERSAKey(Activity activity, ApiCallAsyncTaskDelegate delegate,
                                                     String tourId) {
        // The tour id travels as an encoded query value, so characters such as & or = in it cannot
        // split the query.
        return get(activity, "ccavenue/rsakey?tourId=" + Uri.encode(tourId), delegate);
    }

    public static ApiCallAsyncTask getTransactionStatusTask(Activity activity,
                                                            GetTransactionStatusInputModel transactionStatusInputModel,
                                                            ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "ccavenue/status", transactionStatusInputModel, delegate);
    }

    public static ApiCallAsyncTask getMobileMoneyPendingPaymentApiTask(Activity activity,
                                                                       ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "mobilemoney/pending", delegate);
    }

    public static ApiCallAsyncTask mobileMoneyAuthorizeApiTask(MobileMoneyAuthorizeRequestModel requestModel,
                                                               Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "mobilemoney/authorize", requestModel, delegate);
    }

    public static ApiCallAsyncTask getMobileMoneyTransactionStatusApiTask(String tourId, Activity activity,
                                                                          ApiCallAsyncTaskDelegate delegate) {
        // The status is looked up by tour id as a query value, not as a path segment as the
        // invoice and rating paths do.
        return get(activity, "mobilemoney/status?tourId=" + Uri.encode(tourId), delegate);
    }

    public static ApiCallAsyncTask getPreviousDestinationApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "tours/destinations", delegate);
    }

    public static ApiCallAsyncTask getPreviousSourceApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "tours/pickups", delegate);
    }

    public static ApiCallAsyncTask getFavLocationsApiTask(Activity activity, int start, ApiCallAsyncTaskDelegate delegate) {
        // start is an int, so it needs no encoding; for start 20 the path is favourites?start=20.
        return get(activity, "favourites?start=" + start, delegate);
    }

    public static ApiCallAsyncTask validatePickupApiTask(Activity activity, LocationInputModel locationInputModel,
                                                         ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "locations/validate/pickup", locationInputModel, delegate);
    }

    public static ApiCallAsyncTask validateDestinationApiTask(Activity activity, LocationInputModel locationInputModel,
                                                              ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "locations/validate/destination", locationInputModel, delegate);
    }

    public static ApiCallAsyncTask getGooglePlaceApiTask(Activity activity, String search, ApiCallAsyncTaskDelegate delegate) {
        // The typed text is encoded so spaces and & survive: "main st & 5th" becomes
        // input=main%20st%20%26%205th.
        return google(activity, "place/autocomplete/json?input=" + Uri.encode(search), delegate);
    }

    public static ApiCallAsyncTask getGeoCodeFromMapApi(Activity activity, String placeId, ApiCallAsyncTaskDelegate delegate) {
        return google(activity, "geocode/json?place_id=" + Uri.encode(placeId), delegate);
    }

    public static ApiCallAsyncTask getReverseGeoCodeFromMapApi(Activity activity, Double latitude, Double longitude,
                                                               ApiCallAsyncTaskDelegate delegate) {
        // The Double values are written by string concatenation, so latitude 12.5 and longitude
        // 77.25 give latlng=12.5,77.25, with the comma left unescaped as the separator.
        return google(activity, "geocode/json?latlng=" + latitude + "," + longitude, delegate);
    }

    public static ApiCallAsyncTask callPrebookingApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "tours/prebooking", delegate);
    }

    public static ApiCallAsyncTask getEstimateFareApiTask(EstimateFareRequestModel estimateFareRequestModel,
                                                          Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "tours/estimate", estimateFareRequestModel, delegate);
    }

    public static ApiCallAsyncTask getBookACarApiTask(BookACarModel bookACarModel, Activity activity,
                                                      ApiCallAsyncTaskDelegate delegate, boolean isRideLater) {
        // isRideLater picks the path. true posts the same booking body to tours/later, false posts
        // it to tours.
        return send(activity, AbstractApiModel.POST, isRideLater ? "tours/later" : "tours", bookACarModel, delegate);
    }

    public static ApiCallAsyncTask getCurrentTripApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "tours/current", delegate);
    }

    public static ApiCallAsyncTask cancelTripApiTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate delegate) {
        // Cancel and expire (below) share the same shape, a POST with no body, and differ only in
        // the last path segment.
        return send(activity, AbstractApiModel.POST, "tours/" + Uri.encode(tourId) + "/cancel", null, delegate);
    }

    public static ApiCallAsyncTask expireTripApiTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "tours/" + Uri.encode(tourId) + "/expire", null, delegate);
    }

    public static ApiCallAsyncTask addCardDetailsToServerApiTask(CardDetailsModel cardDetailsModel, Activity activity,
                                                                 ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "cards", cardDetailsModel, delegate);
    }

    public static ApiCallAsyncTask getDistanceAsyncTask(Double sourceLatitude, Double sourceLongitude,
                                                        Double destinationLatitude, Double destinationLongitude,
                                                        Activity activity, ApiCallAsyncTaskDelegate delegate) {
        // Sends one origin and one destination, each as lat,lng. For 1.5,2.5 to 3.5,4.5 the path
        // ends origins=1.5,2.5&destinations=3.5,4.5.
        return google(activity, "distancematrix/json?origins=" + sourceLatitude + "," + sourceLongitude
                + "&destinations=" + destinationLatitude + "," + destinationLongitude, delegate);
    }

    /**
     * This overload and the next both post to cards/details; Java picks one by the static type of
     * the first argument.
     */
    public static ApiCallAsyncTask addCardDetailsApiTask(CardDetailsModel cardDetailsModel, Activity activity,
                                                         ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "cards/details", cardDetailsModel, delegate);
    }

    public static ApiCallAsyncTask addCardDetailsApiTask(CardDetailsRequestModel cardDetailsRequestModel, Activity activity,
                                                         ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "cards/details", cardDetailsRequestModel, delegate);
    }

    public static ApiCallAsyncTask addCardApiTask(String cardNumber, String cardType, String nonce, Activity activity,
                                                  ApiCallAsyncTaskDelegate delegate) {
        // Each of the three values is added as a JSON string property.
        JsonObject body = new JsonObject();
        body.addProperty("cardNumber", cardNumber);
        body.addProperty("cardType", cardType);
        body.addProperty("nonce", nonce);
        return send(activity, AbstractApiModel.POST, "cards/nonce", body, delegate);
    }

    public static ApiCallAsyncTask makePaymentApiTask(MakePaymentModel makePaymentModel, Activity activity,
                                                      ApiCallAsyncTaskDelegate delegate) {
        return send(activity, AbstractApiModel.POST, "payments", makePaymentModel, delegate);
    }

    public static ApiCallAsyncTask getAdvanceBookingsApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "tours/advance", delegate);
    }

    public static ApiCallAsyncTask getBookingHistoryApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "tours/history", delegate);
    }

    public static ApiCallAsyncTask getFavouriteDriversApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "drivers/favourites", delegate);
    }

    public static ApiCallAsyncTask getEditProfileApiTask(LoginRequestModel loginRequestModel, Activity activity,
                                                         ApiCallAsyncTaskDelegate delegate) {
        // Edits the profile with PUT on the same user path that getUserInfoAsyncTask reads with
        // GET, and uses LoginRequestModel as the body.
        return send(activity, AbstractApiModel.PUT, "user", loginRequestModel, delegate);
    }

    public static ApiCallAsyncTask removeProfileImageApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        // A DELETE with no body on user/image, the path that AbstractApiModel.USER_IMAGE_UPLOAD
        // also names.
        return send(activity, AbstractApiModel.DELETE, "user/image", null, delegate);
    }

    public static ApiCallAsyncTask getEmergencyContactsApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "emergency", delegate);
    }

    public static ApiCallAsyncTask addEmergencyContactApiTask(Activity activity, List<HashMap<String, Object>> contacts,
                                                              ApiCallAsyncTaskDelegate delegate) {
        // Gson serializes the list of maps as a JSON array of objects, one per contact, with each
        // map's keys as the field names.
        return send(activity, AbstractApiModel.POST, "emergency", contacts, delegate);
    }

    public static ApiCallAsyncTask getNotificationsApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        return get(activity, "notifications", delegate);
    }
}
