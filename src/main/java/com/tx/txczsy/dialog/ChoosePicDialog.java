/*
 * The whole layout is built in the constructor, so the setters can be called right after
 * construction and before show. Only cancel dismisses on its own; the camera and album listeners
 * set by the caller decide whether the sheet closes.
 */
package com.tx.txczsy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tx.txczsy.R;

/**
 * Bottom sheet with two choices (camera, album; the texts can be changed) and a cancel button.
 */
public class ChoosePicDialog extends Dialog {
    private TextView mTvCamera;
    private TextView mTvAlbum;

    public ChoosePicDialog(Context context) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_pic);
        Window window = getWindow();
        // Pins the sheet to the bottom edge and stretches it to the full width, while its height
        // follows the content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mTvCamera = findViewById(R.id.tv_camera);
        mTvAlbum = findViewById(R.id.tv_album);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        mTvCamera.setOnClickListener(listener);
    }

    public void setOnAlbumClickListener(View.OnClickListener listener) {
        mTvAlbum.setOnClickListener(listener);
    }

    public void setCameraText(String text) {
        mTvCamera.setText(text);
    }

    public void setAlbumText(String text) {
        mTvAlbum.setText(text);
    }
}
