/*
 * Every public getter feeds a reply into one private parse path, which checks for a server error
 * object before mapping the JSON with a shared Gson. Errors are detected only in object replies
 * whose type field says ERROR in any letter case, so list replies are mapped directly. The dialog
 * flag and the alert listener are fields read at parse time, so set them before calling a getter.
 * The alert needs the Activity, and none is shown once it is finishing. Syntax and shape errors
 * are logged and turned into null rather than thrown.
 */
package com.lanritro.networking;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanritro.googleplacemodels.GeoCodeModel;
import com.lanritro.model.AddCardAuthoResponseModel;
import com.lanritro.model.AddLocationResponseModel;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.BookingResponseModel;
import com.lanritro.model.CCAvenueWalletTransactionModel;
import com.lanritro.model.CreditApiModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.model.FareDetailModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.GooglePredictionModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.MobileMoneyAuthorizeResponseModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PaymentCompletedResponseModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.PreBookingResponseModel;
import com.lanritro.model.PreviousDestinationList;
import com.lanritro.model.RSAResponseModel;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.model.UserModel;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Turns the server's JSON replies into models. A reply of type "ERROR" gives null (the booking
 * reply excepted: its callers read the type) and, unless turned off, an alert with the server's
 * messages; its OK calls the alert listener set at the time. A reply that does not parse gives null.
 */
public class ResponseParser {

    private static final String ERROR = "ERROR";

    private Activity activity;
    private Gson gson = new Gson();
    /**
     * Defaults to true. A caller that handles errors itself sets it to false to hide the alert and
     * still gets null.
     */
    private boolean toShowErrorDialog = true;
    private AlertDialogMessage.AlertDialogListener alertDialogListener;

    public ResponseParser(Activity activity) {
        this.activity = activity;
    }

    public void setToShowErrorDialog(boolean toShowErrorDialog) {
        this.toShowErrorDialog = toShowErrorDialog;
    }

    public void setAlertDialogListener(AlertDialogMessage.AlertDialogListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }

    private <T> T parse(String json, Type type) {
        return parse(json, type, false);
    }

    /**
     * errorParsed decides what an error reply gives: false gives null, true maps the reply to the
     * model anyway with its messages flattened.
     */
    private <T> T parse(String json, Type type, boolean errorParsed) {
        // A null reply gives null with no alert and no log line.
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject() && isError(element.getAsJsonObject())) {
                // The messages are read from the original array before the element is changed; for
                // ["Card declined","Try again"] the alert text is "Card declined\nTry again".
                String message = getMessage(gson.fromJson(element, MessageModel.class));
                // The alert is shown before returning, so even a null result from a getter comes
                // with the alert on screen.
                if (toShowErrorDialog && !activity.isFinishing()) {
                    AlertDialogMessage.showAlertDialog(activity, message, alertDialogListener);
                }
                // Only getBookingResponseModel passes true; the element's type field is left as it
                // was.
                if (!errorParsed) {
                    return null;
                }
                // The booking reply holds its messages as one text.
                element.getAsJsonObject().addProperty("messages", message);
            }
            // A reply whose shape does not fit the type, such as an object where a list is
            // expected, makes Gson throw JsonSyntaxException, which is caught below.
            return gson.fromJson(element, type);
        } catch (JsonParseException | IllegalStateException e) {
            // Malformed text raises JsonSyntaxException, a kind of JsonParseException. Both caught
            // kinds are logged and mapped to null.
            Logger.error("Reply does not parse: " + e.getMessage());
            return null;
        }
    }

    private boolean isError(JsonObject jsonObject) {
        // The type must be present and a primitive, so {"type":"error"} counts, but {"type":{}} or
        // a missing type does not.
        return jsonObject.has("type") && jsonObject.get("type").isJsonPrimitive()
                && ERROR.equalsIgnoreCase(jsonObject.get("type").getAsString());
    }

    /**
     * The reply's messages, one a line.
     */
    public String getMessage(MessageModel messageModel) {
        StringBuilder message = new StringBuilder();
        // Null messages give an empty string. Lines are joined with a newline between them and
        // none at the end, so ["A","B"] gives "A\nB".
        if (messageModel.getMessages() != null) {
            for (String line : messageModel.getMessages()) {
                if (message.length() > 0) {
                    message.append("\n");
                }
                message.append(line);
            }
        }
        return message.toString();
    }

    public MessageModel getSuccessModel(String json) {
        return parse(json, MessageModel.class);
    }

    public UserModel getUserModel(String json) {
        return parse(json, UserModel.class);
    }

    /**
     * The address of the uploaded profile photo.
     */
    public String getUserImageUploadResponseModel(String json) {
        // The upload reply is read as a user and only its photoUrl is kept. An error reply or one
        // that does not parse gives null.
        UserModel userModel = parse(json, UserModel.class);
        return userModel != null ? userModel.getPhotoUrl() : null;
    }

    public ArrayList<FareDetailModel> getCarTypeList(String json) {
        // The anonymous TypeToken subclass keeps the element type FareDetailModel at run time,
        // which Gson needs to build the list items as that type and not as generic maps.
        return parse(json, new TypeToken<ArrayList<FareDetailModel>>() {
        }.getType());
    }

    public DriverLocationModel getDriverLocationModel(String json) {
        return parse(json, DriverLocationModel.class);
    }

    public PaymentCompletedResponseModel getPaymentCompletedResponseModel(String json) {
        return parse(json, PaymentCompletedResponseModel.class);
    }

    public PendingPaymentResponseModel getPendingPaymentResponseModel(String json) {
        return parse(json, PendingPaymentResponseModel.class);
    }

    public MobileMoneyPendingPaymentResponseModel getMobileMoneyPendingPaymentResponseModel(String json) {
        return parse(json, MobileMoneyPendingPaymentResponseModel.class);
    }

    public TripInvoiceModel getTripInvoiceModel(String json) {
        return parse(json, TripInvoiceModel.class);
    }

    public AddLocationResponseModel getAddLocationResponseModel(String json) {
        return parse(json, AddLocationResponseModel.class);
    }

    public RSAResponseModel getRSAResponseModel(String json) {
        return parse(json, RSAResponseModel.class);
    }

    public MobileMoneyAuthorizeResponseModel getMobileMoneyAuthorizeResponseModel(String json) {
        return parse(json, MobileMoneyAuthorizeResponseModel.class);
    }

    public AppSettingsModel getAppSettingsModel(String json) {
        return parse(json, AppSettingsModel.class);
    }

    public CCAvenueWalletTransactionModel getCCAvenueWalletStatusResponseModel(String json) {
        return parse(json, CCAvenueWalletTransactionModel.class);
    }

    public ArrayList<PreviousDestinationList> getDestinationList(String json) {
        return parse(json, new TypeToken<ArrayList<PreviousDestinationList>>() {
        }.getType());
    }

    public ArrayList<FavouriteLocationModel> getFavLocationsList(String json) {
        return parse(json, new TypeToken<ArrayList<FavouriteLocationModel>>() {
        }.getType());
    }

    public GooglePredictionModel getGooglePredictionModel(String json) {
        return parse(json, GooglePredictionModel.class);
    }

    public GeoCodeModel getGeoCodeModel(String json) {
        return parse(json, GeoCodeModel.class);
    }

    public LocationServiceModel getLocationServiceResponseModel(String json) {
        return parse(json, LocationServiceModel.class);
    }

    public EstimateFareResponseModel getEstimateFareResponseModel(String json) {
        return parse(json, EstimateFareResponseModel.class);
    }

    public BookingResponseModel getBookingResponseModel(String json) {
        // The only caller that passes true: an ERROR reply still becomes a BookingResponseModel,
        // after the alert if that is enabled.
        return parse(json, BookingResponseModel.class, true);
    }

    public PreBookingResponseModel getPreBookingResponseModel(String json) {
        return parse(json, PreBookingResponseModel.class);
    }

    public CreditApiModel getCreditBalanceModel(String json) {
        return parse(json, CreditApiModel.class);
    }

    public AddCardAuthoResponseModel getAddCardAuthoResponseModel(String json) {
        return parse(json, AddCardAuthoResponseModel.class);
    }

    public ArrayList<TripInvoiceModel> getTripList(String json) {
        return parse(json, new TypeToken<ArrayList<TripInvoiceModel>>() {
        }.getType());
    }

    public ArrayList<DriverLocationModel> getDriverList(String json) {
        return parse(json, new TypeToken<ArrayList<DriverLocationModel>>() {
        }.getType());
    }
}
