/*
 * startCrop launches the screen for a result with the source path, initData decodes and crops it
 * before initView shows it, and initView closes the screen at once when decoding failed. The
 * cropped bitmap in mBitmap is the one state both the display and the save use.
 */
package com.tx.txczsy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dh.commonutilslib.ToastUtils;
import com.tx.txczsy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture to the avatar square (the centre square, scaled to {@link #SIZE} px), shows it
 * and, on confirm, saves it as JPEG in the cache dir and returns its path as "outputPath".
 */
public class ImageCropActivity extends BaseActivity {
    private static final int SIZE = 400;

    @BindView(R.id.iv_crop)
    ImageView mIvCrop;

    private Bitmap mBitmap;

    /**
     * Callers must match request code 69 in onActivityResult and read "outputPath" on RESULT_OK.
     */
    public static void startCrop(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 69);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_crop;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // decodeFile returns null for a missing or undecodable file, which leaves mBitmap null.
        Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        if (source != null) {
            int side = Math.min(source.getWidth(), source.getHeight());
            // Centred crop: for 1200x800, side is 800 and the square starts at x 200, y 0.
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            // Filtered scaling to 400x400 whatever the source size, so small pictures are
            // enlarged.
            mBitmap = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        }
    }

    @Override
    public void initView() {
        mTvTitle.setText("裁剪头像");
        if (mBitmap == null) {
            ToastUtils.showToast(this, "图片读取失败");
            finish();
            return;
        }
        mIvCrop.setImageBitmap(mBitmap);
    }

    @OnClick({R.id.tv_crop_cancel, R.id.tv_crop_ok})
    public void onClick(View v) {
        if (v.getId() == R.id.tv_crop_ok) {
            // A fixed name in the cache dir, so each confirmed crop overwrites the last.
            File file = new File(getCacheDir(), "avatar_crop.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                ToastUtils.showToast(this, "图片保存失败");
                // On a write failure the screen stays open with no result set.
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("outputPath", file.getAbsolutePath()));
        }
        // Cancel ends without setResult, so the caller gets RESULT_CANCELED.
        finish();
    }
}
