/*
 * Fills a non-cancelable dialog with a message, the driver's first name and photo, a star bar and
 * a comment box, all taken from the constructor's model. Submit checks that some rating was given,
 * then starts the rating request through AsyncTaskForRequest. The nested RatingApiResult parses
 * the reply and, only on a success type, closes the dialog and forwards the action string. Later
 * closes without sending anything.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.model.MessageModel;
import com.lanritro.model.RateDailogModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.ImageUtils;

/**
 * Asks the passenger to rate the driver of an ended trip. Submit sends the stars and comment to
 * the server and, once it accepts them, hands the action to the delegate; later only closes.
 */
public class RateDialog extends Dialog {

    private Activity activity;
    private String laterText;
    private String submitText;
    private String message;
    private String action;
    private CommunicationInterface communicationInterface;
    /**
     * Supplies the trip id for the request and the driver's name and photo path for display.
     */
    private RateDailogModel rateDailogModel;
    /**
     * This and etComment are kept as fields because submitRating reads both after onCreate has
     * returned.
     */
    private RatingBar ratingBar;
    private EditText etComment;

    public RateDialog(Activity activity, String laterText, String submitText, String message, String action,
                      CommunicationInterface communicationInterface, RateDailogModel rateDailogModel) {
        super(activity);
        this.activity = activity;
        this.laterText = laterText;
        this.submitText = submitText;
        this.message = message;
        this.action = action;
        this.communicationInterface = communicationInterface;
        this.rateDailogModel = rateDailogModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        // Back presses and outside touches don't close the dialog; later, or a successful submit,
        // does.
        setCancelable(false);
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        ((TextView) findViewById(R.id.txt_driver_name)).setText(rateDailogModel.getFirstName());
        SimpleDraweeView imgDriver = (SimpleDraweeView) findViewById(R.id.img_driver);
        // The model holds a server-relative photo path, which is joined here to the server base
        // address and project name. With no path, the bundled profile icon is shown instead.
        if (!TextUtils.isEmpty(rateDailogModel.getdPhotoUrl())) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(AbstractApiModel.SERVER_BASE_IP
                    + AbstractApiModel.SERVER_BASE_PROJECT_NAME + rateDailogModel.getdPhotoUrl()));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
        ratingBar = (RatingBar) findViewById(R.id.rb_driver);
        etComment = (EditText) findViewById(R.id.et_comment);
        Button btnLater = (Button) findViewById(R.id.btn_later);
        btnLater.setText(laterText);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setText(submitText);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRating();
            }
        });
    }

    private void submitRating() {
        // A bar left at zero stars reads 0.0 and is refused; half a star, 0.5, is the lowest
        // rating that gets sent.
        if (ratingBar.getRating() < .5) {
            Toast.makeText(activity, activity.getString(R.string.rate_driver_msg), Toast.LENGTH_LONG).show();
            return;
        }
        // The rating is sent as text from Float.toString, so four stars become "4.0"; the comment
        // is trimmed and may be empty.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getRatingByPassengerApiTask(rateDailogModel.getTourId(),
                etComment.getText().toString().trim(), Float.toString(ratingBar.getRating()), activity,
                new RatingApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class RatingApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = new ResponseParser(activity).getSuccessModel(result);
            // Any other reply type, or a reply that parses to null, leaves the dialog open with
            // its stars and comment still set.
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                dismiss();
                communicationInterface.setCommunication(action);
            }
        }
    }
}
