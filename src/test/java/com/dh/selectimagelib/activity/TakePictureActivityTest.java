/*
 * Fills a fake MediaStore images table (Album) with JPEG files and starts TakePictureActivity in
 * single or multi mode. It then taps grid cells and checks the result intent, the counter and the
 * toasts. putPictures must run before start so the activity's query sees the rows. Album returns
 * rows newest first, so grid position 0 is the last path putPictures returned.
 */
package com.dh.selectimagelib.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dh.selectimagelib.R;
import com.dh.selectimagelib.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Album picker: pictures from MediaStore, single pick, multi pick up to nine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePictureActivityTest {

    /**
     * MediaStore's images table for the tests: rows put with ContentResolver.insert, newest first.
     */
    public static class Album extends ContentProvider {
        /**
         * Each inserted ContentValues is one row, and its keys are the column names.
         */
        private final List<ContentValues> mRows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Adding at index 0 keeps the newest row first.
            mRows.add(0, values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, arguments and sort order are ignored. Each row gets exactly the requested
            // columns, with null where a row lacks one.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : mRows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes n 300x200 JPEG pictures and puts them in the album, in two folders by turns; returns
     * their paths, oldest first.
     */
    public static List<String> putPictures(int n) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Registers Album under MediaStore.AUTHORITY so the activity's MediaStore queries reach
        // it.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File file = new File(app.getCacheDir(), "pic" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            // Each picture gets a different colour so the files differ.
            bitmap.eraseColor(Color.rgb(20 * i, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // Even i goes to "Camera" and odd i goes to "Download".
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, i % 2 == 0 ? "Camera" : "Download");
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    public static void tap(TakePictureActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView_take_pic);
        // Building the cell with getView gives performItemClick a real view, as a user tap would.
        // The position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static TakePictureActivity start(boolean multi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePictureActivity.class)
                .putExtra("isMultiMode", multi).putExtra("count", 0);
        // setup() runs the activity through create, start and resume, so the grid is filled before
        // any tap.
        return Robolectric.buildActivity(TakePictureActivity.class, intent).setup().get();
    }

    @Test
    public void singlePickReturnsTheTappedPicture() throws Exception {
        List<String> paths = putPictures(2);
        TakePictureActivity activity = start(false);
        // Single mode hides the bottom bar that holds the counter and the complete button.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_take_a_picture_bottom).getVisibility());
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridView_take_pic)).getAdapter().getCount());

        tap(activity, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ImageItem item = (ImageItem) shadowOf(activity).getResultIntent().getSerializableExtra("imageItem");
        // Position 0 is the newest picture, which is the second one written.
        assertEquals(paths.get(1), item.imagePath);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void multiPickStopsAtNineAndReturnsTheTicked() throws Exception {
        putPictures(10);
        TakePictureActivity activity = start(true);
        TextView count = activity.findViewById(R.id.tv_select_count);
        View complete = activity.findViewById(R.id.btn_take_a_pic_complete);
        // With nothing ticked, complete only shows a toast and does not finish.
        complete.performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 9; i++) {
            tap(activity, i);
        }
        assertEquals("9", count.getText().toString());
        // Clears the toast record so the next assertion can only see the refusal.
        ShadowToast.reset();
        // The tenth tick is refused, and the counter stays at 9.
        tap(activity, 9);
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("9", count.getText().toString());

        // Tapping a ticked cell unticks it.
        tap(activity, 0);
        assertEquals("8", count.getText().toString());
        complete.performClick();
        // The ticked items come back under "mSelectList".
        ArrayList<ImageItem> picked = (ArrayList<ImageItem>) shadowOf(activity).getResultIntent().getSerializableExtra("mSelectList");
        assertEquals(8, picked.size());
        assertTrue(activity.isFinishing());
    }
}
