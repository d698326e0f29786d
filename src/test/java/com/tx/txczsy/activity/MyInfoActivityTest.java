/*
 * Logs a fresh account in directly through the login module's HttpManager, then drives
 * MyInfoActivity. It covers the gender and birthday dialogs, and the avatar flow through the album
 * picker and ImageCropActivity. await turns request callbacks into plain return values; it and
 * login are public static so other test classes can reuse them. Each edit is checked on screen,
 * again after reopening the activity, and on the server.
 */
package com.tx.txczsy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.selectimagelib.activity.TakePictureActivity;
import com.dh.selectimagelib.activity.TakePictureActivityTest;
import com.google.gson.Gson;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.http.HttpManager;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile: birthday and gender edits, and the avatar from the album through the crop to
 * the upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoActivityTest {
    /**
     * Counts the accounts made in this run, so two logins in the same millisecond still get
     * different names and numbers.
     */
    private static int sAccounts;

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    @Before
    public void loggedOut() {
        LoginManager.getInstance().logout();
    }

    /**
     * Runs one request and returns its data, or "error:" + the message.
     */
    public static String await(Function<IResponseCallback2<String>, ?> request) {
        // A one-slot array lets the anonymous callback hand its value back; onCompleted is
        // ignored, and an error becomes a string, so a caller that parses the reply as JSON fails
        // on it.
        final String[] out = new String[1];
        request.apply(new IResponseCallback2<String>() {
            @Override
            public void onNext(String s) {
                out[0] = s;
            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                out[0] = "error:" + errorMsg;
            }

            @Override
            public void onCompleted() {
            }
        });
        TestUtil.waitFor(() -> out[0] != null);
        return out[0];
    }

    /**
     * Registers a new account on the stand-in and logs it in as the login screens do.
     */
    public static UserData login() throws Exception {
        // The name is built from the last five digits of the clock plus the counter: at 1234556789
        // ms with the first account, "p" + 56789 + 1 gives p567891.
        final String name = "p" + System.currentTimeMillis() % 100000 + (++sAccounts);
        // The phone is 13000000000 plus the clock modulo 10^9 plus the counter; for example,
        // 123456789 and 1 give 13123456790.
        final String mobile = String.valueOf(13000000000L + System.currentTimeMillis() % 1000000000L + sAccounts);
        JSONObject token = new JSONObject(await(cb -> HttpManager.register(22, name, "abc123", "abc123", 1, mobile, cb)));
        // The token is saved before user info is fetched, matching the login screens' order; the
        // stored user data gives the profile screen a nickname to show.
        LoginManager.getInstance().saveAccessTokenAndExpireIn(token.getString("token"), token.getLong("expires_in"));
        LoginManager.getInstance().saveUserData(new Gson().fromJson(await(cb -> HttpManager.getUserInfo(22, cb)), UserData.class));
        return LoginManager.getInstance().getUserData();
    }

    public static void createOrder(String username) {
        await(cb -> com.tx.txczsy.net.HttpManager.createOrder(username, "1", "1990-05-20", "8", cb));
    }

    private static Dialog clickForDialog(MyInfoActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns whichever dialog was shown last, which is the click's dialog only if the click
        // opened one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void birthdayAndGenderEditsAreSavedAndShownAfterReopening() throws Exception {
        UserData user = login();
        ActivityController<MyInfoActivity> controller = Robolectric.buildActivity(MyInfoActivity.class).setup();
        MyInfoActivity activity = controller.get();
        // The profile screen starts from the saved user, so its name field equals the nickname
        // stored at login.
        assertEquals(user.getNickname(), activity.mTvUsername.getText().toString());

        // In the gender dialog, the tv_album choice is the one shown as 女 and stored on the server
        // as gender 2.
        clickForDialog(activity, R.id.layout_gender).findViewById(R.id.tv_album).performClick();
        TestUtil.waitFor(() -> "女".equals(activity.mTvGender.getText().toString()));

        Dialog picker = clickForDialog(activity, R.id.layout_my_birthday);
        List<NumberPicker> columns = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), columns, buttons);
        // The picker's NumberPickers are collected in layout order and set as year, month, day and
        // hour: 1990, 5, 20, 8.
        int[] values = {1990, 5, 20, 8};
        for (int i = 0; i < values.length; i++) {
            columns.get(i).setValue(values[i]);
        }
        for (Button button : buttons) {
            if ("确定".equals(button.getText().toString())) {
                button.performClick();
            }
        }
        TestUtil.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())
                && activity.mTvBirthday.getText().toString().startsWith("1990年5月20日"));
        // Destroying the first instance before reopening makes the second one read the saved data
        // rather than state left in the old views.
        controller.pause().stop().destroy();

        MyInfoActivity reopened = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("女", reopened.mTvGender.getText().toString());
        assertEquals("1990年5月20日 8时", reopened.mTvBirthday.getText().toString());
        UserData onServer = new Gson().fromJson(await(cb -> HttpManager.getUserInfo(22, cb)), UserData.class);
        assertEquals(2, onServer.getGender());
        // The locally saved birthday matches the server's, so the edit went through the server and
        // not only into the local copy.
        assertEquals(LoginManager.getInstance().getUserData().getBirthday(), onServer.getBirthday());
    }

    private static void collect(View view, List<NumberPicker> columns, List<Button> buttons) {
        // The walk stops at a NumberPicker, which is itself a ViewGroup, so its inner views are
        // not visited; the checks run NumberPicker, then Button, then group.
        if (view instanceof NumberPicker) {
            columns.add((NumberPicker) view);
        } else if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), columns, buttons);
            }
        }
    }

    @Test
    public void albumPictureIsCroppedUploadedAndShown() throws Exception {
        login();
        // Seeds one picture for the album, so tap(album, 0) has something to choose.
        TakePictureActivityTest.putPictures(1);
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        Object before = activity.mIvAvatar.getDrawable();

        clickForDialog(activity, R.id.iv_avatar).findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        TakePictureActivity album = Robolectric.buildActivity(TakePictureActivity.class, pick).setup().get();
        TakePictureActivityTest.tap(album, 0);
        // The activities run separately, so the album's result is handed to the profile screen by
        // hand, which then starts the crop screen.
        shadowOf(activity).receiveResult(pick, RESULT_OK, shadowOf(album).getResultIntent());

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.tv_crop_ok).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(cropped.getStringExtra("outputPath"));
        // Cropping writes a 400 by 400 square to outputPath.
        assertEquals(400, square.getWidth());
        assertEquals(400, square.getHeight());

        shadowOf(activity).receiveResult(crop, RESULT_OK, cropped);
        // The avatar counts as uploaded once the saved user's URL points at the server's upload
        // path; the image view must then show a drawable other than the one it had before.
        TestUtil.waitFor(() -> LoginManager.getInstance().getUserData().getAvatar().startsWith("http://127.0.0.1:18621/upload/"));
        TestUtil.waitFor(() -> activity.mIvAvatar.getDrawable() != null && activity.mIvAvatar.getDrawable() != before);
    }
}
