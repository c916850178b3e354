/*
 * Shows a bitmap in a PicView when a message with code 1 carries it, and reads an image path from
 * the "camera" extra.
 */
package com.calrovel.live.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.calrovel.live.R;
import com.calrovel.live.view.PicView;

public class PicViewActivity extends BaseActivity {


    private String imagePath;
    private PicView picView;
    /**
     * A compile-time constant, so it can serve as the case label in doHandler.
     */
    private final int pictureMessageType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picview);
        if (getIntent().getExtras() != null) {
            // The extra is read as Serializable and cast to String.
            imagePath = (String) getIntent().getSerializableExtra("camera");
        }
        initViews();
        checkImagePath();
    }

    private void initViews() {
        picView = (PicView) findViewById(R.id.picture_view);
    }

    private void checkImagePath() {
        if (imagePath == null || imagePath.isEmpty()) {
            return;
        }
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case pictureMessageType:
                // msg.obj must be a Bitmap, or the cast throws ClassCastException.
                picView.setImageBitmap((Bitmap) msg.obj);
                break;
            default:
                break;
        }

    }

}
