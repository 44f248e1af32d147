/*
 * Fills the screen with a single ImageView showing the bitmap held in ImageEditingActivity's
 * static finalEditedBitmapImage, read once when the activity is created.
 */
package com.zalraria.photo.activities;

import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture the editor has just saved.
 */
public class MyCreation extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(ImageEditingActivity.finalEditedBitmapImage);
        setContentView(imageView);
    }
}
