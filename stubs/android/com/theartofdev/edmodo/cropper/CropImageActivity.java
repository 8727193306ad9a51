/*
 * Stand-in for Android-Image-Cropper, which no registry serves: the builder the app calls and an
 * activity that crops the picked image to the asked aspect and writes it to the output address.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the image cropped at its centre to the asked aspect ratio; Crop writes it to the output
 * address in the asked format and quality and returns that address.
 */
public class CropImageActivity extends Activity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(CropImage.EXTRA_TITLE)) {
            setTitle(intent.getStringExtra(CropImage.EXTRA_TITLE));
        }
        try {
            InputStream inputStream = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE));
            Bitmap source = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            cropped = crop(source, intent.getIntExtra(CropImage.EXTRA_ASPECT_X, source.getWidth()),
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, source.getHeight()));
        } catch (Exception e) {
            Toast.makeText(this, "The image cannot be read.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(cropped);
        Button btnCrop = new Button(this);
        btnCrop.setText("Crop");
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(btnCrop);
        setContentView(layout);
    }

    /**
     * The largest centred part of the bitmap with the aspect ratio x:y.
     */
    static Bitmap crop(Bitmap source, int x, int y) {
        int width = source.getWidth();
        int height = width * y / x;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * x / y;
        }
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
    }

    private void saveCrop() {
        Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
        try {
            OutputStream outputStream = getContentResolver().openOutputStream(output);
            String format = getIntent().getStringExtra(CropImage.EXTRA_FORMAT);
            cropped.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG,
                    getIntent().getIntExtra(CropImage.EXTRA_QUALITY, 90), outputStream);
            outputStream.close();
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, output));
        } catch (Exception e) {
            Toast.makeText(this, "The image cannot be saved.", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
