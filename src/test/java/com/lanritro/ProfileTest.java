/*
 * Tests the passenger profile screen, reached from the menu header. Each test starts signed in,
 * with camera and storage permissions granted and external storage mounted. editProfile opens the
 * profile in edit mode. The photo helpers pick an option in the photo dialog, write a PNG and pass
 * the cropper's result back, and save presses update and reads the message dialog. Results are
 * checked both on screen and through the user record the server returns.
 */
package com.lanritro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.PassengerProfileActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U1: the profile, its checks, the photo and a changed phone number. */
public class ProfileTest extends AppTest {

    /**
     * The menu is kept for the whole test so the last check can read its header after the profile
     * is saved.
     */
    private PassengerMenuActivity menu;

    @Before
    public void openMenu() throws Exception {
        // The photo flows write picture files, so storage is reported mounted and the permissions
        // granted before any screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("712345678", "asha1234");
        menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        waitFor(() -> true);
    }

    /** The menu header's name opens the profile, in edit mode. */
    private PassengerProfileActivity editProfile() {
        menu.findViewById(R.id.txt_user_name).performClick();
        PassengerProfileActivity profile = Robolectric.buildActivity(PassengerProfileActivity.class,
                started(menu, PassengerProfileActivity.class)).setup().get();
        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        // The mobile field must be on screen here, which confirms the edit button took effect.
        assertTrue(onScreen(profile.findViewById(R.id.et_mobile)));
        return profile;
    }

    private static void pickPhotoOption(int item) {
        // Item 0 is the camera, item 1 the gallery and item 2 the removal, as the tests using them
        // show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The cropper replacement crops what the app hands it; its result goes back to the profile. */
    private static void crop(PassengerProfileActivity profile) {
        Intent cropIntent = started(profile, CropImageActivity.class);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        clickButton(cropper.getWindow().getDecorView(), "Crop");
        // The cropper runs as its own activity, and its result code and intent are handed to the
        // profile as the answer to the crop request.
        shadowOf(profile).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void writePicture(OutputStream outputStream) throws Exception {
        // The picture is a blank 120 by 80 PNG. The upload later comes back 80 by 80, a square of
        // the shorter side.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.close();
    }

    private static String save(PassengerProfileActivity profile) throws Exception {
        profile.findViewById(R.id.btn_update_profile).performClick();
        // The wait lasts until a dialog is showing with its message view, since the save can
        // finish after the click.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString();
        dialog.findViewById(R.id.btn_ok).performClick();
        return message;
    }

    @Test
    public void editedNameAndGalleryPhotoAreSavedAndShownInTheMenu() throws Exception {
        PassengerProfileActivity profile = editProfile();
        assertEquals("Asha", ((EditText) profile.findViewById(R.id.et_firstname)).getText().toString());
        ((EditText) profile.findViewById(R.id.et_firstname)).setText("Amina");

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        writePicture(new FileOutputStream(picture));
        profile.findViewById(R.id.img_pick_picture).performClick();
        pickPhotoOption(1);
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The gallery result carries a file URI for the picture written to the cache directory.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(profile);

        assertEquals("Your profile is saved.", save(profile));
        String user = get("/lanritro/api/user");
        assertTrue(user, user.contains("\"firstName\":\"Amina\""));
        // The photo address is pulled out of the user JSON. It is a path, so it is appended to the
        // server base to fetch the uploaded image.
        String photoUrl = user.replaceAll(".*\"photoUrl\":\"([^\"]+)\".*", "$1");
        Bitmap uploaded = BitmapFactory.decodeStream(new URL("http://127.0.0.1:8089/lanritro" + photoUrl).openStream());
        assertEquals(80, uploaded.getWidth());
        assertEquals(80, uploaded.getHeight());
        // The menu header already shows the new first name alongside the surname.
        assertEquals("Amina Mwinyi", ((TextView) menu.findViewById(R.id.txt_user_name)).getText().toString());
    }

    @Test
    public void aCameraPhotoIsUploadedAndARemovedPhotoSavesAnEmptyAddress() throws Exception {
        PassengerProfileActivity profile = editProfile();
        profile.findViewById(R.id.img_pick_picture).performClick();
        pickPhotoOption(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera flow writes to the URI the app supplied in EXTRA_OUTPUT, so the test writes
        // the picture there and returns no data intent.
        writePicture(profile.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        crop(profile);
        save(profile);
        String photo = get("/lanritro/api/user").replaceAll(".*(\"photoUrl\":\"[^\"]+\").*", "$1");
        assertTrue(photo, photo.contains("/images/users/101-"));

        // Saved again without a new picture, or after a removal undone with back, the picture stays.
        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        assertEquals("Your profile is saved.", save(profile));
        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        profile.findViewById(R.id.img_pick_picture_edit).performClick();
        pickPhotoOption(2);
        // Back after choosing removal undoes it, so the next save keeps the photo.
        profile.onBackPressed();
        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        save(profile);
        assertTrue(get("/lanritro/api/user").contains(photo));

        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        profile.findViewById(R.id.img_pick_picture_edit).performClick();
        pickPhotoOption(2);
        save(profile);
        // A removal that is saved clears the photo address to an empty string.
        assertTrue(get("/lanritro/api/user").contains("\"photoUrl\":\"\""));
    }

    @Test
    public void badInputIsRefusedWithTheScreensMessage() throws Exception {
        PassengerProfileActivity profile = editProfile();
        EditText firstName = (EditText) profile.findViewById(R.id.et_firstname);
        EditText email = (EditText) profile.findViewById(R.id.et_email_profile);
        EditText mobile = (EditText) profile.findViewById(R.id.et_mobile);
        firstName.setText("  ");
        // A blank first name gets its own message before any format check.
        assertEquals(text(R.string.msg_first_name), save(profile));
        firstName.setText("Asha2");
        assertEquals(text(R.string.invalid_first_name), save(profile));
        firstName.setText("Asha");
        email.setText("asha@");
        assertEquals(text(R.string.invalid_email), save(profile));
        // An empty email passes, so the next refusal comes from the five-digit mobile number.
        email.setText("");
        mobile.setText("71234");
        assertEquals(text(R.string.invalid_mobile), save(profile));
        // None of the refused saves reached the server, since the stored email is unchanged.
        assertTrue(get("/lanritro/api/user").contains("\"email\":\"asha@example.com\""));
    }

    @Test
    public void aChangedPhoneNumberSendsTheUserToLogInAgain() throws Exception {
        PassengerProfileActivity profile = editProfile();
        ((EditText) profile.findViewById(R.id.et_mobile)).setText("712999888");
        // Saving a new number asks the user to verify it again and starts the login screen.
        assertEquals(text(R.string.reverify_mobileno), save(profile));
        assertNotNull(started(profile, LoginActivity.class));
        assertEquals("", preferences().getSessionKey());
        // The session key is cleared, and the server accepts a login under the new number.
        assertTrue(post("/lanritro/api/login", "{\"phoneNoCode\":\"+255\",\"phoneNo\":\"712999888\",\"password\":\"asha1234\"}")
                .contains("sessionKey"));
    }
}
