/*
 * Shows the signed-in passenger's saved profile (name, email, phone with country code, photo and
 * saved card) and switches between a read-only view and an edit mode. Data starts as a JSON user
 * record in AppPreferenceManager and reaches the widgets through setUserDetails. On save,
 * validationsForSigningUp reads the fields back; then either the picked photo is uploaded first
 * and ProfileImageUploadResult calls editProfile, or editProfile runs at once.
 * EditProfileApiCallResult writes the updated UserModel back to preferences and shows it again.
 * Photo picking goes from camera or gallery to the crop activity, and card changes return from
 * AddCardActivity, all through onActivityResult. The flags isEditingTrue, isImageUpdated and
 * isImageRemoved carry the edit state across these callbacks.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanritro.LoginActivity;
import com.lanritro.adapter.CountryCodeAdapter;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.fileupload.FileUploadApiDelegate;
import com.lanritro.fileupload.ProfileImageUploadAsyncTask;
import com.lanritro.model.AddCardResponseModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.LoginRequestModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.ValidationRule;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the profile details of the user and lets the user edit them.
 */
public class PassengerProfileActivity extends AbstractFragmentActivity {

    /**
     * Request code for the camera capture; onActivityResult sends a result with this code to the
     * cropper using cameraImageUri.
     */
    private static final int REQUEST_PROFILE_PIC_CAMERA = 1001;
    /**
     * Request code for the gallery chooser; onActivityResult sends the returned content URI to the
     * cropper.
     */
    private static final int REQUEST_PROFILE_PIC_GALLERY = 1002;
    /**
     * Request code for the crop activity started in sendToCropper; the crop branch of
     * onActivityResult matches on it.
     */
    private static final int REQUEST_PROFILE_PIC_CROP = 203;
    private Activity activity;
    private AppPreferenceManager appPreferenceManager;
    /**
     * Output URI handed to the camera app. It is kept here because the camera result Intent is not
     * read for it. It survives activity recreation through the saved instance state, and it is the
     * fallback when the crop result has no URI.
     */
    private Uri cameraImageUri;
    private SimpleDraweeView imgProfilePic;
    /**
     * Server-relative photo path sent with each profile edit; loadProfileImage puts the server
     * base in front of it, and a successful upload or removal replaces it.
     */
    private String profileImageUrl;
    /**
     * Holds either the server photo path (set from the API) or the local file path of the latest
     * crop; a non-empty value is what isProfilePicEdit treats as "a picture exists".
     */
    private String profileImagePath;
    private String passengerFirstName;
    private String passengerLastName;
    private String passengerName;
    private String passengerEmail;
    private String passengerMobile;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmailProfile;
    private EditText etMobile;
    private ApiCallAsyncTask apiCallAsyncTask;
    /**
     * Phone number and country code as they were when setUserDetails last ran; after a successful
     * save they are compared with the new values to decide whether the number must be verified
     * again.
     */
    private String phoneNumberBeforeUpdate;
    private String phoneNumberCodeBeforeUpdate;
    /**
     * isImageUpdated becomes true after a successful crop and makes a save upload the photo before
     * the edit call; isImageRemoved becomes true after the remove option and makes the edit call
     * send an empty photo URL.
     */
    private boolean isImageUpdated = false, isImageRemoved = false;
    private Button btnUpdateProfile;
    /**
     * True while the screen is in edit mode; manageEditingScreen reads it to lock or unlock the
     * fields, and onBackPressed uses it to cancel editing instead of leaving.
     */
    private boolean isEditingTrue = false;
    private Uri profileGalleryUri;
    /**
     * cardNumber stays null until a card result arrives; the save handler copies the card into
     * preferences only when it is non-null.
     */
    private String passengerCreditCardNo, cardNumber;
    private Button btnAddCard, btnChangeCard;
    private TextView txtCardNumberTemp;   
    private CardDetailsModel cardDetailsModel;
    private String formattedCardNumber;
    private ApiCallAsyncTask addCardApiCallAsyncTask;   
    private boolean isCardChanged=false;   
    private UserModel userModel;   
    
    private ImageView imgPickPicture,imgPickPictureEdit;
    private Spinner spnCountryCode;
    /**
     * Request codes for the runtime permission requests; PermissionUtil.getPermissionName maps
     * each one to its permission, and onRequestPermissionsResult switches on them.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 102;
    public static final int PERMISSION_REQUEST_STORAGE = 109;
    private PermissionUtil permissionUtil;
    /**
     * The request codes chosen in the picker dialog, remembered so that the permission callback
     * can start the camera or gallery with the same code once access is granted.
     */
    private int cameraCode, galleryCode;
    /**
     * fileUploadAsyncTaskLoader is built only to show and dismiss a progress dialog, while
     * fileUploadAsyncTask carries the file part and does the upload.
     */
    private ProfileImageUploadAsyncTask fileUploadAsyncTaskLoader,fileUploadAsyncTask  ;
    /**
     * Kept in a field so that the Allow and Cancel listeners can check whether it is showing and
     * dismiss it.
     */
    private PermissionDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_profile);
        permissionUtil = new PermissionUtil();
        initUI();
        setListeners();
        setUserDetailsFromAppPrefs();        
        setCountryCodeToSpinner();     
        setStatusBar();
        manageEditingScreen();
    }   
        
    @Override
    public void onBackPressed() {
        hideKeyboard(etFirstName);
        if (isEditingTrue){
            setUserDetailsFromAppPrefs();
            isImageUpdated = false;
            isImageRemoved = false;
            isEditingTrue = false;
            manageEditingScreen();
        } else {
            super.onBackPressed();
        }
    }
      
    /**
     * Rebuilds userModel from the JSON stored in preferences, so any edits not yet saved to the
     * server are replaced by the last saved values.
     */
    private void setUserDetailsFromAppPrefs(){
        Gson gson = new Gson();
        userModel = gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
        Logger.debug("setUserDetailsFromAppPrefs--->>"+appPreferenceManager.getUserData());
        setUserDetails(userModel);      
    }
    
   
    /**
     * Initialize UI Components in the activity.
     */
    @Override
    public void initUI() {
        super.initUI();
        activity = this; 
        txtNotificationCount.setVisibility(View.GONE);
        txtHeader.setText(activity.getResources().getString(R.string.profile));   
        ibtnRight.setImageResource(R.drawable.icon_edit_profile);
        ibtnEditProfile.setVisibility(View.VISIBLE);  
        imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
        etFirstName = (EditText) findViewById(R.id.et_firstname);
        etLastName = (EditText) findViewById(R.id.et_lastname);
        etEmailProfile = (EditText) findViewById(R.id.et_email_profile);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        btnUpdateProfile = (Button) findViewById(R.id.btn_update_profile);
        btnUpdateProfile.setTypeface(null, Typeface.BOLD);
        spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);
        // The country code spinner starts disabled and only becomes usable once
        // manageEditingScreen enters edit mode.
        spnCountryCode.setEnabled(false);
        spnCountryCode.setClickable(false);
        txtCardNumberTemp=(TextView)findViewById(R.id.txt_card_no_temp);
        btnAddCard=(Button) findViewById(R.id.btn_add_card);
        btnChangeCard=(Button) findViewById(R.id.btn_change_card);
        imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
        imgPickPicture = (ImageView) findViewById(R.id.img_pick_picture);
        imgPickPictureEdit = (ImageView) findViewById(R.id.img_pick_picture_edit);
        // Empty placeholder; setUserDetailsFromAppPrefs replaces it with the stored profile right
        // after initUI returns.
        userModel = new UserModel();        
        appPreferenceManager = new AppPreferenceManager(activity);
        setHeaderTypeface();
        setStatusBar();
    }

    /**
     * Set Listeners for Widgets.
     */
    private void setListeners() {   
        ibtnEditProfile.setOnClickListener(new EditProfileOnClickListener());
        btnUpdateProfile.setOnClickListener(new UpdateProfileOnClickListener());
        ibtnLeft.setOnClickListener(new LeftButtonOnClickListener());
        btnChangeCard.setOnClickListener(new AddCardListener());
        btnAddCard.setOnClickListener(new AddCardListener());
        imgProfilePic.setOnClickListener(new UploadProfileImageOnClickListener());
        imgPickPicture.setOnClickListener(new UploadProfileImageOnClickListener());
        imgPickPictureEdit.setOnClickListener(new UploadProfileImageOnClickListener());
        etMobile.addTextChangedListener(new MobileNumberTextWatcher());
    }
    
    /**
     * Fills the spinner from the country code string array and selects the entry that CommonUtils
     * reports for the stored phone code.
     */
    private void setCountryCodeToSpinner() {
        String[] countryList = getResources().getStringArray(R.array.array_country_code);
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryList);
        spnCountryCode.setAdapter(countryCodeAdapter);
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(userModel.getPhoneNoCode(), activity));
    }
    
    /**
     * Set the user details to all the respective fields.
     * 
     * @param userModel
     */
    private void setUserDetails(UserModel userModel) {
        phoneNumberBeforeUpdate=userModel.getPhoneNo();
        phoneNumberCodeBeforeUpdate=userModel.getPhoneNoCode();
        passengerFirstName = userModel.getFirstName();
        passengerLastName = userModel.getLastName();
        passengerName = passengerFirstName + " " + passengerLastName;
        passengerEmail = userModel.getEmail();       
        passengerMobile = userModel.getPhoneNo();
        passengerCreditCardNo=appPreferenceManager.getCreditCardNo();
        etFirstName.setText(passengerFirstName);
        etLastName.setText(passengerLastName);
        etEmailProfile.setText(passengerEmail);
        etMobile.setText(passengerMobile);
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(userModel.getPhoneNoCode(), activity));
        profileImageUrl=userModel.getPhotoUrl();        
        // isFromAPI true means the path is the server path, so loadProfileImage builds a network
        // URL from it instead of reading a local file.
        setProfileImagePath(profileImageUrl,true);
        // Any exception from the preference read is treated as "no card saved", which leads to the
        // add-card state below.
        try{
            formattedCardNumber=appPreferenceManager.getCreditCardNo();            
        }catch(Exception e){
            formattedCardNumber="";
        }
        // A null or empty card number shows only the Add button; otherwise the card number and the
        // Change button are shown and Add is hidden.
        if(formattedCardNumber==null||formattedCardNumber.length()==0){           
            txtCardNumberTemp.setVisibility(View.GONE);
            btnChangeCard.setVisibility(View.GONE);
            btnAddCard.setVisibility(View.VISIBLE);  
        }else{
            txtCardNumberTemp.setText(formattedCardNumber);
            txtCardNumberTemp.setVisibility(View.VISIBLE);
            btnChangeCard.setVisibility(View.VISIBLE);  
            btnAddCard.setVisibility(View.GONE);
        }          
    }  

    /**
     * This will do the validations for input fields when user signing up.
     * 
     * @return true if all the fields are valid, false otherwise.
     */
    private boolean validationsForSigningUp() {
        boolean result = false;      
        passengerFirstName = etFirstName.getText().toString().trim();
        passengerLastName = etLastName.getText().toString().trim();
        passengerMobile = etMobile.getText().toString().trim();
        passengerEmail = etEmailProfile.getText().toString().trim();
             
        //Check for double spaces and replace all double spaces with single space
        while(passengerFirstName.contains("  ")){
            passengerFirstName = passengerFirstName.replace("  ", " ");                 
        }
        
        //Check for double spaces and replace all double spaces with single space
        while(passengerLastName.contains("  ")){
            passengerLastName = passengerLastName.replace("  ", " ");                 
        }

        ValidationRule validationRule = new ValidationRule();

        if (passengerFirstName.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_first_name), "", true);
        } else if (passengerLastName.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_last_name), "", true);
        } else if (passengerMobile.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_mobile), "", true);
        } else if (!validationRule.isValidFullName(passengerFirstName)) {
            showDialog(activity.getResources().getString(R.string.invalid_first_name), "", true);
        } else if (!validationRule.isValidFullName(passengerLastName)) {
            showDialog(activity.getResources().getString(R.string.invalid_last_name), "", true);
        } else if (!TextUtils.isEmpty(passengerEmail) && !validationRule.isValidEmail(passengerEmail)) {

            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        } else if (passengerMobile.length() < 7) {
            showDialog(activity.getResources().getString(R.string.invalid_mobile), "", true);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Method to show the Dialog Box when any validation error occurs.
     * 
     * @param message Message to be displayed.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action,
                new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }
    
    /**
     * add new card
     * 
     * @param cardNumber
     * @param cardType
     * @param nonce
     */
    private void addCard(String cardNumber, String cardType, String nonce){
        addCardApiCallAsyncTask = AsyncTaskForRequest.addCardApiTask(cardNumber,cardType,nonce,activity,new AddCardDelegate());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    } 
      
    /**
     * Does nothing when profileImagePath is null. Otherwise it shows the loader's progress dialog
     * and uploads the file as the "fileName" part to the upload endpoint; ProfileImageUploadResult
     * then stores the returned URL and calls editProfile.
     */
    private void uploadProfileImage(){
        if(profileImagePath!=null){
            fileUploadAsyncTaskLoader = new ProfileImageUploadAsyncTask(activity);
            fileUploadAsyncTask = new ProfileImageUploadAsyncTask(new ProfileImageUploadResult(), null);
            fileUploadAsyncTask.addFilePart("fileName", profileImagePath);
            fileUploadAsyncTask.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.USER_IMAGE_UPLOAD);
            fileUploadAsyncTask.setActivity(activity);
            fileUploadAsyncTaskLoader.initProgressDialog(false);
            fileUploadAsyncTaskLoader.showDialog();
            fileUploadAsyncTask.execute(fileUploadAsyncTask);
        }
    }
    
    /**
     * Handles three cases: a server path is loaded over the network; a non-empty local path is
     * shown from local storage after the ImageUtils cache call, because every crop is written to
     * the same temp name; an empty path shows the default drawable.
     */
    public void setProfileImagePath(String profileImagePath,boolean isFromAPI){
        this.profileImagePath=profileImagePath;
        if(isFromAPI){
            loadProfileImage(profileImagePath);
        }else if(!TextUtils.isEmpty(profileImagePath)){
            ImageUtils.removeCacheForFrescoLib(profileImagePath, activity);
            ImageUtils.setPlaceHolderFresco(imgProfilePic);            
            imgProfilePic.setImageURI(ImageUtils.setImageUriLocalStorage(profileImagePath,activity));
        }else{
            imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        }
        // The pick and edit icons depend on profileImagePath being empty or not, so they are
        // refreshed after each change to it.
        manageProfileEditStatus();        
    } 
    
    /**
     * Show the Option Dialog for Image to Click from camera or to pick from
     * gallery.
     * 
     * @param cameraRequestCode
     * @param galleryRequestCode
     * @param type
     * @param activity
     */
    public void showImagePickerDialog(final int cameraRequestCode, final int galleryRequestCode, final String type, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String[] items;
        if(isProfilePicEdit()){
         builder.setTitle(activity.getString(R.string.image_upload_edit_title));
          items = new String[] {activity.getString(R.string.pick_from_camera), activity.getString(R.string.pick_from_gallery),activity.getString(R.string.remove_profile_image)};
        }else{
         builder.setTitle(activity.getString(R.string.image_upload_title));
         items = new String[] {activity.getString(R.string.pick_from_camera), activity.getString(R.string.pick_from_gallery)};
        }
        
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:// Camera
                    cameraCode = cameraRequestCode;
                    Logger.debug("Camera is clicked");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA));
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA), PERMISSION_REQUEST_CAMERA);
                        }
                        else {
                            takeProfilePictureFromCamera(cameraRequestCode, activity);
                        }
                    }
                    else {
                        takeProfilePictureFromCamera(cameraRequestCode, activity);
                    }
                    break;
                case 1:// Gallery
                    Logger.debug("Gallery is clicked");
                    galleryCode = galleryRequestCode;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE));
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE), PERMISSION_REQUEST_STORAGE);
                        }
                        else {
                            takePictureFromGallery(galleryRequestCode, activity);
                        }
                    }
                    else {
                        takePictureFromGallery(galleryRequestCode, activity);
                    }                   
                    break;
                case 2:// Remove
                    removeProfileImageTemporarily();
                    break;
                default:
                    break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }  
  
    /**
     * Create Intent to Click image from Camera.
     */
    private void takeProfilePictureFromCamera(int requestCode, Activity activity) {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        String imageFileName = getCameraImageName(requestCode);
        cameraImageUri = getTempUri(imageFileName);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, requestCode);
    } 
    
    /**
     * Get Camera Image Name by CameraRequestCode.
     * 
     * @param requestCode - Profile Camera request code
     * @return
     */
    private String getCameraImageName(int requestCode){
        return requestCode + "_jat_camera.jpeg";
    }
    
    /**
     * ACTION_GET_CONTENT with an image MIME type, wrapped in a chooser; the selected content URI
     * arrives in onActivityResult under the given request code.
     */
    private void takePictureFromGallery(int requestCode, Activity activity) {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }
    
    
    /**
     * Send the given ImageUri to cropper for Proper cropping.
     * 
     * @param imageUri
     * @param imageName
     */
    public void sendToCropper(Uri imageUri, String imageName) {
        if (imageUri != null) {
            Intent intent = CropImage.activity(imageUri).setAspectRatio(1,1)
                    .setFixAspectRatio(true).setGuidelines(CropImageView.Guidelines.ON).setActivityTitle("Cropper")
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG).setOutputCompressQuality(50).setOutputUri(getTempUri(imageName)).getIntent(activity);
            startActivityForResult(intent, REQUEST_PROFILE_PIC_CROP);
        }
    }  
    
    /**
     * With a picture, the edit-overlay icon is shown; without one, the plain pick icon is shown;
     * exactly one of the two is visible.
     */
    private void manageProfileEditStatus(){
        if(isProfilePicEdit()){
            imgPickPicture.setVisibility(View.GONE);
            imgPickPictureEdit.setVisibility(View.VISIBLE);
        }else{
            imgPickPicture.setVisibility(View.VISIBLE);
            imgPickPictureEdit.setVisibility(View.GONE);
        }
    }
    
    private boolean isProfilePicEdit(){
        return !TextUtils.isEmpty(profileImagePath);
    }
    
    /**
     * Clears profileImagePath only when a local file exists at that path and is deleted; for a
     * server path with no local file, the path is left as it was.
     */
    private void deleteProfilePicLocally(){
        if(!TextUtils.isEmpty(profileImagePath)) {
            File file = new File(profileImagePath); 
            if (file.exists() && file.delete()) {
                profileImagePath = "";
            }            
        }       
    }
    
    private Uri getTempUri(String temp) {
        return (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(getTempFile(temp)) : ImageUtils.getFileUriForNougat(activity, getTempFile(temp));
        
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it uses the external cache
     * directory, or the internal cache when that is unavailable, and creates the empty file so the
     * camera or cropper can write into it; an IOException is ignored.
     */
    private File getTempFile(String temp) {
        File f = null;
        if (isSDCARDMounted()) {
            if (getExternalCacheDir() != null) {
                f = new File(getExternalCacheDir(), temp);
            }
            else {
                f = new File(getCacheDir(), temp);
            }
            try {
                f.createNewFile();
            }
            catch (IOException e) {
            }
        }
        return f;
    }

    private boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * The full URL is the server base IP plus the project name plus the relative path; an empty
     * path shows the default drawable instead.
     */
    private void loadProfileImage(String imageUrl){
        String photoUrl=AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME+imageUrl;
        if(!TextUtils.isEmpty(imageUrl)){
            ImageUtils.setPlaceHolderFresco(imgProfilePic);
            imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        }else{
            imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        }
    }
    
    /**
     * Service Call for Profile Edit.
     */
    private void editProfile(){ 
        try{
            String countryCode=spnCountryCode.getSelectedItem().toString();        
            LoginRequestModel loginRequestModel = new LoginRequestModel();                    
            loginRequestModel.setFirstName(passengerFirstName);
            loginRequestModel.setLastName(passengerLastName);
            loginRequestModel.setPhoneNo(passengerMobile);
            loginRequestModel.setPhoneNoCode(countryCode);
            loginRequestModel.setEmail(passengerEmail);           
            if(!isImageRemoved){
                loginRequestModel.setPhotoUrl(profileImageUrl);
            }else{
                loginRequestModel.setPhotoUrl("");
            }
            apiCallAsyncTask = AsyncTaskForRequest.getEditProfileApiTask(loginRequestModel, activity, new EditProfileApiCallResult());
            if (!isImageUpdated) {
                apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
                apiCallAsyncTask.setProgressBarCancellable(false);
            }
            else {
                apiCallAsyncTask.setProgressBarVisible(false);
            }
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }catch(Exception e){           
        }        
    }   
    
    /**
     * On success, RemoveProfileImageApiCallResult clears profileImageUrl and then continues with
     * the upload or the edit call.
     */
    private void removeProfileImage(){     
        apiCallAsyncTask=AsyncTaskForRequest.removeProfileImageApiCallAsyncTask(activity,new RemoveProfileImageApiCallResult());       
        apiCallAsyncTask.execute(apiCallAsyncTask);
    } 
    
    /**
     * Only changes local state and the view; the server learns of the removal on the next save,
     * when editProfile sends an empty photo URL. isImageUpdated is reset so that save does not
     * upload the deleted picture.
     */
    private void removeProfileImageTemporarily(){
        deleteProfilePicLocally();        
        imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        isImageUpdated = false;
        isImageRemoved = true; 
        imgPickPicture.setVisibility(View.VISIBLE);
        imgPickPictureEdit.setVisibility(View.GONE);
    }
       
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PROFILE_PIC_CAMERA:                
                // The capture result carries no image data here; the picture is already in the
                // file behind cameraImageUri.
                sendToCropper(cameraImageUri, "profile_image");
                break;

            case REQUEST_PROFILE_PIC_GALLERY:
                profileGalleryUri = data.getData();
                sendToCropper(profileGalleryUri, "profile_image");
                break;

            case REQUEST_PROFILE_PIC_CROP:
                // A successful crop marks the image as changed and cancels any pending removal;
                // when the cropper returns no URI, the camera temp URI is used instead.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri profileImageUri = result.getUri();
                isImageUpdated = true;
                isImageRemoved = false;
                if (profileImageUri == null) {
                    profileImageUri = cameraImageUri;
                }
                if (!TextUtils.isEmpty(profileImageUri.getPath())) {
                    // A content Uri's path is not a file path; the crop is the temp file it names.
                    setProfileImagePath(getTempFile(profileImageUri.getLastPathSegment()).getPath(), false);
                }
                break;
            
            // Updates the card display and preferences at once; the card type is left empty
            // because only the number comes back. cardDetailsModel is written into the stored user
            // record on the next successful save.
            case AppConstants.ADD_CARD_RESULT:// Add card
                if (data != null && data.hasExtra("CARD_NUMBER")){
                    String number=data.getStringExtra("CARD_NUMBER");                   
                    cardNumber=number;
                    formattedCardNumber=number;  
                    passengerCreditCardNo=number;                   
                    cardDetailsModel=new CardDetailsModel();
                    cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                    cardDetailsModel.setCardType(""); 
                    txtCardNumberTemp.setText(cardNumber);
                    btnAddCard.setVisibility(View.GONE);
                    btnChangeCard.setVisibility(View.VISIBLE);
                    txtCardNumberTemp.setVisibility(View.VISIBLE); 
                    isCardChanged=true;
                    appPreferenceManager.setCardType("");
                    appPreferenceManager.setIsCardAvailable(true);
                    appPreferenceManager.setFormattedCardNumber(number);
                }                                                     
                break;

            default:
                break;
            }
        }
    }

    /**
     * Manage Editing Screen. Set Enabled and Disabled controls.
     */
    private void manageEditingScreen() {
        if (isEditingTrue) {
            etFirstName.setFocusableInTouchMode(true);
            etFirstName.setCursorVisible(true);
            etFirstName.setSelection(etFirstName.getText().length());

            etLastName.setFocusableInTouchMode(true);
            etLastName.setCursorVisible(true);
            etLastName.setSelection(etLastName.getText().length());

            etMobile.setFocusableInTouchMode(true);
            etMobile.setCursorVisible(true);
            etMobile.setSelection(etMobile.getText().length());

            etEmailProfile.setFocusableInTouchMode(true);
            etEmailProfile.setCursorVisible(true);
            etEmailProfile.setSelection(etEmailProfile.getText().length());

            spnCountryCode.setEnabled(true);
            spnCountryCode.setClickable(true);
            
            ibtnEditProfile.setVisibility(View.GONE);                       
            btnUpdateProfile.setVisibility(View.VISIBLE);
                                      
            imgProfilePic.setEnabled(true);
            // Shows the correct pick or edit icon for the current picture; read mode hides both
            // icons.
            manageProfileEditStatus();            
        } else {
            etFirstName.setFocusable(false);
            etLastName.setFocusable(false);
            etEmailProfile.setFocusable(false);
            etMobile.setFocusable(false);
            spnCountryCode.setEnabled(false);
            spnCountryCode.setClickable(false);
            
            ibtnEditProfile.setVisibility(View.VISIBLE);
            btnUpdateProfile.setVisibility(View.GONE);     
            imgPickPicture.setVisibility(View.GONE);
            imgPickPictureEdit.setVisibility(View.GONE);
            imgProfilePic.setEnabled(false);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {        
        super.onSaveInstanceState(outState);        
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }        
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }        
    } 
        
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
        case PERMISSION_REQUEST_CAMERA:
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeProfilePictureFromCamera(cameraCode, activity);
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA), PERMISSION_REQUEST_CAMERA);
                    }
                    else //Never ask again and handle your else part
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                                showPermissionDialog(activity.getResources().getString(R.string.camera_permission));
                            }
                        }
                    }
                }
            }
            break;
        case PERMISSION_REQUEST_STORAGE:
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePictureFromGallery(galleryCode, activity);
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE), PERMISSION_REQUEST_STORAGE);
                    }
                    else //Never ask again and handle your else part
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                                showPermissionDialog(activity.getResources().getString(R.string.storage_permission));
                            }
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Shows the dialog only if it is not already showing; its two buttons lead to settings or
     * close the task.
     */
    private void showPermissionDialog(String permissionMessage) {
        permissionDialog = new PermissionDialog(activity, permissionMessage, new AllowClickListener(), new CancelClickListener());
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }
    
    /**
     * Dismisses the dialog and opens this app's settings page so that the user can grant the
     * permission there.
     */
    private class AllowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                goToSettings();
            }
        }
    }
    
    /**
     * Dismisses the dialog, then finishAffinity finishes this activity and every activity below it
     * in the same task.
     */
    private class CancelClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                // Close the app if permission is not given even after cancel
                finishAffinity();
            }
        }
    }
    
    /**
     * This trigger settings manually
     */
    private void goToSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    /**
     * This will be used for Edit Profile ApiCall Result.
     */
    private class EditProfileApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if(result.contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }else{
                if (fileUploadAsyncTaskLoader != null) {
                    fileUploadAsyncTaskLoader.dismissProgressDailog();
                }
                MessageModel messageModel = responseParser.getSuccessModel(result);
                if (messageModel == null) {
                    Logger.debug("Message Model = null");
                }
                else {
                    if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {                       
                        boolean isPhoneNumberUpdated, isCountryCodeUpdated;
                        isCardChanged=false;
                        String phoneNumberCodeAfterUpdate=spnCountryCode.getSelectedItem().toString();
                        String phoneNumberAfterUpdate=etMobile.getText().toString();
                        
                        // Compares the saved snapshot with the current field text; for example,
                        // stored "5551234" against typed "5559876" counts as an update.
                        if(!phoneNumberBeforeUpdate.equals(phoneNumberAfterUpdate)){
                            isPhoneNumberUpdated=true;
                        }else{
                            isPhoneNumberUpdated=false;
                        }                        
                                                
                        if(!phoneNumberCodeBeforeUpdate.equals(phoneNumberCodeAfterUpdate)){
                            isCountryCodeUpdated=true;
                        }else{
                            isCountryCodeUpdated=false;
                        }                      
                      
                        Gson gson = new Gson();                       
                        userModel.setFirstName(passengerFirstName);
                        userModel.setLastName(passengerLastName);
                        userModel.setPhoneNo(phoneNumberAfterUpdate);
                        userModel.setFullName(passengerFirstName + " " + passengerLastName);
                        userModel.setEmail(passengerEmail);
                        appPreferenceManager.setFirstName(passengerFirstName);
                        appPreferenceManager.setLastName(passengerLastName);
                        appPreferenceManager.setMobile(phoneNumberAfterUpdate);
                        if(!isImageRemoved){
                            userModel.setPhotoUrl(profileImageUrl);
                        }else{
                            userModel.setPhotoUrl("");
                        }
                        userModel.setPhoneNoCode(phoneNumberCodeAfterUpdate);
                        // Only a changed number clears the verified flag; a change to the country
                        // code alone keeps the user verified.
                        userModel.setVerified(isPhoneNumberUpdated?false:true);  
                        userModel.setCreditCardDetails(cardDetailsModel); 
                        Logger.debug("ON save profile success---->"+gson.toJson(userModel));
                        // Storing the serialized model makes later reloads, such as back-cancel,
                        // read the saved values.
                        appPreferenceManager.setUserData(gson.toJson(userModel));   
                        // Role "5" is the passenger role
                        if(appPreferenceManager.getUserRole().equalsIgnoreCase("5")){
                            Intent intent = new Intent();
                            // Sends an implicit broadcast with this action so that other parts of
                            // the app can refresh the shown profile.
                            intent.setAction("com.lanritro.passenger.UserProfieUpdateBroadcastReceiver");
                            sendBroadcast(intent);
                        }
                        // cardNumber is non-null only after a card result, so the stored card
                        // number changes only when a card was picked.
                        if(cardNumber!=null){                        
                            passengerCreditCardNo=cardNumber;
                            appPreferenceManager.setCreditCardNo(formattedCardNumber);
                         }                    
                        // Shows the model again and resets the phone snapshot, so the next save
                        // compares against the values just saved.
                        setUserDetails(userModel);
                        // The new picture is uploaded now, so the next save keeps its URL.
                        isImageUpdated = false;
                        isEditingTrue = false;
                        manageEditingScreen();
                                           
                        if(isPhoneNumberUpdated||isCountryCodeUpdated){
                            showDialog(activity.getResources().getString(R.string.reverify_mobileno),"edit_success",isPhoneNumberUpdated?false:true); 
                        }else{
                            // With no phone change, the first server message is shown in a
                            // cancelable dialog with no action.
                            showDialog(messageModel.getMessages()[0],"",isPhoneNumberUpdated?false:true);
                        }                       
                    }
                    else {
                        Logger.debug("api result is error");
                    }
                }
            }          
        }
    }

    

    /**
     * Only the "edit_success" action does anything: it wipes all stored preferences, clears the
     * activity stack and opens the login screen. Empty or "verification_success" actions are
     * ignored.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            if (action.equalsIgnoreCase("edit_success")) {               
                appPreferenceManager.clearAllData();
                clearActivityStack();
                switchToActivity(activity, LoginActivity.class, null);              
            }
        }
    }

    /**
     * This will call when update profile button is clicked.
     */
    public class UpdateProfileOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            else {
                if (validationsForSigningUp()) {
                    if(isImageUpdated){
                        uploadProfileImage();
                    }else{
                        editProfile();                     
                    }
                }
            }
        }
    }
    
    public class UploadProfileImageOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The "profile" type and this activity are passed to the picker; the two request codes
            // decide which branch of onActivityResult handles the picked image.
            showImagePickerDialog(REQUEST_PROFILE_PIC_CAMERA, REQUEST_PROFILE_PIC_GALLERY, "profile", activity);
        }
    }
    

    /**
     * This will call when edit button is clicked.(Make the fields editable in
     * this case.)
     */
    private class EditProfileOnClickListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            isEditingTrue = true;
            manageEditingScreen();
        }
    }

    /**
     * This will call when add card is clicked.
     */
    private class AddCardListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(activity, AddCardActivity.class);          
            startActivityForResult(intent, AppConstants.ADD_CARD_RESULT);
        }
    }  

    /**
     * This will call when left button header is clicked.
     */
    private class LeftButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

   
    /**
     * A null result does nothing. An HTML error page dismisses the progress dialog and shows a
     * toast. Otherwise the returned photo URL is stored and editProfile sends the profile with
     * that URL.
     */
    private class ProfileImageUploadResult implements FileUploadApiDelegate{

        @Override
        public void preExecute() {            
        }

        @Override
        public void publishProgress(Integer[] values) {           
        }

        @Override
        public void postExecute(String result) {
            if(result!=null){
                if (fileUploadAsyncTaskLoader != null) {
                    fileUploadAsyncTaskLoader.dismissProgressDailog();
                }
                if(result.contains("<!DOCTYPE html><html><head>")){
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                }else{
                    profileImageUrl=responseParser.getUserImageUploadResponseModel(result);                
                    editProfile();  
                }                
            }            
        }

        @Override
        public void onError(String exceptionMessage) {
            // An upload failure only dismisses the progress dialog; the edit is not sent, and
            // isImageUpdated stays true for the next attempt.
            if (fileUploadAsyncTaskLoader != null) {
                fileUploadAsyncTaskLoader.dismissProgressDailog();
            }
        }       
    }
    
    /**
     * An HTML error page stops the save with a toast; otherwise the stored URL is cleared and the
     * save continues with the upload or the edit, just as in UpdateProfileOnClickListener.
     */
    private class RemoveProfileImageApiCallResult implements ApiCallAsyncTaskDelegate{

        @Override
        public void apiCallResult(String result) {
            if(result.contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }else{
                profileImageUrl="";
                if(isImageUpdated){
                    uploadProfileImage();
                }else{
                    editProfile();
                }                
            }    
            
        }       
    }
    
    /**
     * Removes a leading zero from the mobile number. Calling setText inside onTextChanged fires
     * the watcher again, so repeated zeros go one per pass: "007" becomes "07" and then "7".
     */
    private class MobileNumberTextWatcher implements TextWatcher{ 
        @Override
        public void afterTextChanged(Editable arg0) {           
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {           
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {           
            if(etMobile.getText().toString().startsWith("0")){
                etMobile.setText(etMobile.getText().delete(0, 1));
            }           
        }       
    }
    
    /**
     * Uses the base class's gson. A response counts as success when its message matches the exact
     * success text or its card-available flag is set; the card number and type then update the
     * fields, the view and preferences, and a dialog that cannot be cancelled shows the message
     * with an action DialogDelegate ignores.
     */
    private class AddCardDelegate implements ApiCallAsyncTaskDelegate{   

        @Override
        public void apiCallResult(String result) {           
            AddCardResponseModel model=gson.fromJson(result, AddCardResponseModel.class); 
            if(model!=null){
                if(model.getMessage().equalsIgnoreCase("Card added successfully.")||model.isCardAvailable()){
                    passengerCreditCardNo=formattedCardNumber=cardNumber=model.getCardNumber();
                    cardDetailsModel=new CardDetailsModel();
                    cardDetailsModel.setCardNumber(model.getCardNumber());                    
                    cardDetailsModel.setCardType(model.getCardType());
                    txtCardNumberTemp.setText(cardNumber);
                    btnAddCard.setVisibility(View.GONE);
                    btnChangeCard.setVisibility(View.VISIBLE);
                    txtCardNumberTemp.setVisibility(View.VISIBLE); 
                    isCardChanged=true;
                    appPreferenceManager.setCardType(model.getCardType());
                    appPreferenceManager.setIsCardAvailable(true);
                    appPreferenceManager.setFormattedCardNumber(model.getCardNumber());
                    showDialog(model.getMessage(), "verification_success", false);         
                 }    
            }                        
        }
    }  

}
