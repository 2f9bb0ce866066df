package com.nl.widget.rahmen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * No screen of its own: asks the gallery for a picture, hands it with the widget id to
 * CropPhotoActivity, and finishes.
 */
public class SelectPhotoHideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(pick, RahmenHostView.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RahmenHostView.REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Intent crop = new Intent(this, CropPhotoActivity.class);
            crop.setData(data.getData());
            crop.putExtra(RahmenHostView.EXTRA_WIDGET_ID,
                    getIntent().getIntExtra(RahmenHostView.EXTRA_WIDGET_ID, RahmenHostView.INVALID_ID));
            startActivity(crop);
        }
        finish();
    }
}
