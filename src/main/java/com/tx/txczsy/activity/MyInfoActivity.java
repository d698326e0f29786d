/*
 * Shows the signed-in user's profile (avatar, name, gender, birthday, masked mobile) and lets the
 * user change gender, birthday and avatar, open their orders or log out. Every change goes through
 * MyInfoPresenter. Its success callbacks close the progress bar, store the new value in
 * LoginManager and update the views. A new avatar goes from camera or album, through cropping, to
 * a Base64 upload. Taps made while logged out open Login2Activity instead. A LoginEvent from the
 * event bus either redraws the screen from stored data or fetches user info first. The presenter
 * and the bus subscription are set up in initData and released in onDestroy.
 */
package com.tx.txczsy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.Base64;
import com.dh.commonutilslib.BitmapUtils;
import com.dh.commonutilslib.FileUtil;
import com.dh.commonutilslib.ImageUtil;
import com.dh.commonutilslib.SingleMediaScanner;
import com.dh.commonutilslib.ToastUtils;
import com.dh.selectimagelib.activity.TakePictureActivity;
import com.dh.selectimagelib.bean.ImageItem;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.CommonBean;
import com.tx.txczsy.bean.CsRecordBean;
import com.tx.txczsy.bean.ExtendUserInfo;
import com.tx.txczsy.bean.LoginEvent;
import com.tx.txczsy.dialog.ChoosePicDialog;
import com.tx.txczsy.presenter.MyInfoContract;
import com.tx.txczsy.presenter.MyInfoPresenter;
import com.tx.txczsy.utils.ViewUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的，设置
 */

public class MyInfoActivity extends BaseActivity implements MyInfoContract.IMyInfoView {

    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_username)
    TextView mTvUsername;
    @BindView(R.id.tv_birthday)
    TextView mTvBirthday;
    @BindView(R.id.tv_gender)
    TextView mTvGender;
    @BindView(R.id.tv_mobile)
    TextView mTvMobile;

    private MyInfoPresenter mPresenter;
    /**
     * Path of the image being turned into an avatar. It is set when the camera is launched or from
     * the album result, passed to the crop screen, then replaced by the cached avatar path just
     * before the upload.
     */
    private String fromCameraPath;

    /**
     * Built once in initView. It is shown only when a logged-in user taps the birthday row.
     */
    private TimePickerView mTimePickerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter = new MyInfoPresenter();
        // Attached here and detached in onDestroy, so presenter callbacks do not reach this view
        // after it is destroyed.
        mPresenter.attachView(this);

        // Needed for loginSuccess to receive LoginEvent. It is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        mLayoutHeader.setBackgroundColor(Color.WHITE);
        mIvClose.setImageResource(R.mipmap.icon_back2);
        mTvTitle.setText("我的");
        mTvTitle.setTextColor(getResources().getColor(R.color.c_order_title_color));
        mTvTitle.setTextSize(17);

        // The picker opens at the current time. Picking a date sends only the birthday field to
        // editUser, and the result arrives in showEditUserResult or showEditUserFailed.
        mTimePickerView = ViewUtil.getTimePickerView(this, Calendar.getInstance(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                LoadingUtil.showProgressBar(MyInfoActivity.this, "正在保存生日...", true);
                Map<String, Object> map = new HashMap<>();
                // Sent in whole seconds: 1,500,000,000,123 ms becomes 1,500,000,000. The quotient
                // is a long, boxed as Long, which is the type the (long) cast in
                // showEditUserResult unboxes.
                map.put("birthday", date.getTime()/1000);
                mPresenter.editUser(map);
            }
        }, null);

        updateUI();
    }

    /**
     * Redraws only from the UserData cached in LoginManager, with no network call. It is called
     * after each stored change.
     */
    private void updateUI() {
        if(LoginManager.getInstance().isLogin()){
            UserData userData = LoginManager.getInstance().getUserData();
            // Falls back to the username when the nickname is empty.
            mTvUsername.setText(TextUtils.isEmpty(userData.getNickname()) ? "" + userData.getUsername() : "" + userData.getNickname());
            int gender = userData.getGender();
            // Gender 1, 2 and 0 each pick a default picture. It is shown directly when there is no
            // avatar URL and is otherwise the loading placeholder. Any other gender value leaves
            // the avatar and gender text as they were.
            if(gender == 1){
                if(TextUtils.isEmpty(userData.getAvatar())){
                    mIvAvatar.setImageResource(R.mipmap.icon_default_avatar_male);
                }else{
                    ImageUtil.displayImageCircleCenterCrop(this, userData.getAvatar(), mIvAvatar, R.mipmap.icon_default_avatar_male);
                }
                mTvGender.setText("男");
            }else if(gender == 2){
                if(TextUtils.isEmpty(userData.getAvatar())){
                    mIvAvatar.setImageResource(R.mipmap.icon_default_avatar_female);
                }else{
                    ImageUtil.displayImageCircleCenterCrop(this, userData.getAvatar(), mIvAvatar, R.mipmap.icon_default_avatar_female);
                }
                mTvGender.setText("女");
            }else if(gender == 0){
                if(TextUtils.isEmpty(userData.getAvatar())){
                    mIvAvatar.setImageResource(R.mipmap.icon_avatar_unknow);
                }else{
                    ImageUtil.displayImageCircleCenterCrop(this, userData.getAvatar(), mIvAvatar, R.mipmap.icon_avatar_unknow);
                }
                mTvGender.setText("未知");
            }

            Calendar calendar = Calendar.getInstance();
            // The stored birthday is in seconds, so it is scaled back to milliseconds with a long
            // factor.
            calendar.setTimeInMillis(userData.getBirthday() * 1000L);
            int year = calendar.get(Calendar.YEAR);
            // Calendar months count from zero, so March reads 2 and is shown as 3.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            mTvBirthday.setText(getString(R.string.s_birthday, year, month, day, hour));

            if(!TextUtils.isEmpty(userData.getMobile())){
                // Keeps the first four characters and masks the rest with six asterisks:
                // "12345678901" becomes "1234******". If the mobile is empty, the view keeps its
                // earlier text.
                mTvMobile.setText(userData.getMobile().substring(0, 4) + "******");
            }
        }else{
            // Logged-out state: the unknown avatar, a login prompt in the name row, and the other
            // fields cleared.
            mIvAvatar.setImageResource(R.mipmap.icon_avatar_unknow);
            mTvUsername.setText("立即登录");
            mTvBirthday.setText("");
            mTvGender.setText("");
            mTvMobile.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every action except version explain and logout is gated on login and falls back to
     * Login2Activity with request code 37. That code has no branch in onActivityResult, so this
     * screen is redrawn when a LoginEvent reaches loginSuccess.
     */
    @OnClick({R.id.tv_logout, R.id.layout_version_explain, R.id.iv_avatar,
            R.id.layout_my_birthday, R.id.layout_gender, R.id.layout_order, R.id.layout_login})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_order:
                if(LoginManager.getInstance().isLogin()){
                    // Request code 41 is handled in onActivityResult, where a returned order is
                    // posted on the event bus.
                    startActivityForResult(new Intent(this, MyOrderActivity.class), 41);
                }else{
                    startActivityForResult(new Intent(this, Login2Activity.class), 37);
                }
                break;
            case R.id.layout_login:
                if(!LoginManager.getInstance().isLogin()){
                    startActivityForResult(new Intent(this, Login2Activity.class), 37);
                }
                break;
            case R.id.layout_version_explain:
                startActivity(new Intent(this, VersionExplainActivity.class));
                break;
            case R.id.tv_logout:
                if(LoginManager.getInstance().isLogin()){
                    // The outcome arrives in showLogout or showLogoutFailed.
                    mPresenter.logout();
                }else{
                    ToastUtils.showToast(this, "您还未登录");
                }
                break;
            case R.id.iv_avatar:
                if(LoginManager.getInstance().isLogin()){
                    final ChoosePicDialog choosePicDialog = new ChoosePicDialog(this);
                    choosePicDialog.setOnCameraClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choosePicDialog.dismiss();
                            // The photo is written to the returned path, and the result comes back
                            // under request code 211.
                            fromCameraPath = BitmapUtils.fromCamera(MyInfoActivity.this, 211, "com.tx.txczsy.fileprovider");
                        }
                    });
                    choosePicDialog.setOnAlbumClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choosePicDialog.dismiss();
                            // The album result comes back under TakePictureActivity.TO_TAKE_A_PIC
                            // with an "imageItem" extra.
                            TakePictureActivity.startTakePictureActivity(MyInfoActivity.this, false, 0);
                        }
                    });
                    choosePicDialog.show();
                }else{
                    startActivityForResult(new Intent(this, Login2Activity.class), 37);
                }
                break;
            case R.id.layout_my_birthday:
                if(LoginManager.getInstance().isLogin()){
                    if(mTimePickerView != null){
                        mTimePickerView.show();
                    }
                }else{
                    startActivityForResult(new Intent(this, Login2Activity.class), 37);
                }
                break;
            case R.id.layout_gender:
                if(LoginManager.getInstance().isLogin()){
                    // Reuses the picture dialog with its buttons relabelled: the camera button
                    // sets gender 1 and the album button sets gender 2.
                    final ChoosePicDialog genderDialog = new ChoosePicDialog(this);
                    genderDialog.setAlbumText("女");
                    genderDialog.setCameraText("男");
                    genderDialog.setOnCameraClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            genderDialog.dismiss();

                            UserData userData = LoginManager.getInstance().getUserData();
                            if(userData != null){
                                // Choosing the gender already stored sends no request.
                                if(userData.getGender() == 1){
                                    return;
                                }
                            }

                            Map<String, Object> map = new HashMap<>();
                            map.put("gender", 1);
                            mPresenter.editUser(map);
                        }
                    });
                    genderDialog.setOnAlbumClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            genderDialog.dismiss();

                            UserData userData = LoginManager.getInstance().getUserData();
                            if(userData != null){
                                if(userData.getGender() == 2){
                                    return;
                                }
                            }

                            Map<String, Object> map = new HashMap<>();
                            map.put("gender", 2);
                            mPresenter.editUser(map);
                        }
                    });
                    genderDialog.show();
                }else{
                    startActivityForResult(new Intent(this, Login2Activity.class), 37);
                }
                break;
        }
    }

    @Override
    public void showSaveExtendInfoResult() {

    }

    @Override
    public void showSaveExtendInfoFailed(int resultCode, String errorMsg) {

    }

    @Override
    public void showUserInfoResult(UserData userData) {
        LoadingUtil.closeProgressBar();
        // Saved before updateUI, because updateUI reads from LoginManager.
        LoginManager.getInstance().saveUserData(userData);
        updateUI();
    }

    @Override
    public void showUserInfoFailed(int resultCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void showExtendInfo(ExtendUserInfo extendUserInfo) {

    }

    @Override
    public void showExtendInfoFailed(int resultCode, String errorMsg) {

    }

    @Override
    public void showUploadSuccess(String url) {
        LoadingUtil.closeProgressBar();
        // The new URL is stored so that later redraws through updateUI show the uploaded avatar.
        LoginManager.getInstance().updateAvatar(url);
        ImageUtil.displayImageCircleCenterCrop(this, url, mIvAvatar);
    }

    @Override
    public void showUploadFailed(int resultCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, TextUtils.isEmpty(errorMsg) ? "上传头像失败" : errorMsg);
    }

    @Override
    public void showLogout() {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(MyInfoActivity.this, "退出成功");
        //取消小米别名推送
        MiPushClient.unsetAlias(MyInfoActivity.this, String.valueOf(LoginManager.getInstance().getUserData().getUid()), null);
        LoginManager.getInstance().logout();

        CommonBean commonBean = new CommonBean();
        // Type 2 marks a logout for the screens that receive this event.
        commonBean.setType(2);
        //通知其他界面退出登录
        EventBus.getDefault().post(commonBean);
        finish();
    }

    @Override
    public void showLogoutFailed(int resultCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(MyInfoActivity.this, "退出失败");
    }

    @Override
    public void showEditUserResult(Map<String, Object> data) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "修改成功");

        // Only one field is applied per result, and birthday is checked before gender. A gender
        // other than 1 or 2 is stored but leaves the gender text unchanged.
        if(data.containsKey("birthday")){
            long birthday = (long) data.get("birthday");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(birthday * 1000);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            mTvBirthday.setText(getString(R.string.s_birthday, year, month, day, hour));
            LoginManager.getInstance().updateBirthday(birthday);
        }else if(data.containsKey("gender")){
            int gender = (int) data.get("gender");
            if(gender == 1) mTvGender.setText("男");
            else if(gender == 2) mTvGender.setText("女");
            LoginManager.getInstance().updateGender(gender);
        }
    }

    @Override
    public void showEditUserFailed(int resultCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void showError(String resultCode, String message) {

    }

    @Override
    public void complete() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An album pick supplies the path directly, and that path goes straight to cropping.
        if(requestCode == TakePictureActivity.TO_TAKE_A_PIC && resultCode == RESULT_OK){
            if(data != null){
                ImageItem imageItem = (ImageItem) data.getSerializableExtra("imageItem");
                fromCameraPath = imageItem.imagePath;
                startClipActivity();
            }
        } else if(requestCode == 211 && resultCode == RESULT_OK) { //相机返回
            // Scans the cache directory so the new photo is indexed. Cropping then uses the
            // fromCameraPath set when the camera was launched.
            new SingleMediaScanner(MyInfoActivity.this, FileUtil.getCachePath(MyInfoActivity.this), null);
            startClipActivity();
        }else if(requestCode == 69 && resultCode == RESULT_OK){
            // Request code 69 carries an "outputPath" extra, which is decoded into the bitmap to
            // upload.
            String cropImagePath = data.getStringExtra("outputPath");

            // The previous decoded image is recycled before a new one is decoded, so at most one
            // is held at a time.
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = BitmapFactory.decodeFile(cropImagePath);

            if (bitmap != null) {
                // The bitmap is cached to disk, the file is Base64-encoded and sent. The progress
                // bar stays open until showUploadSuccess or showUploadFailed closes it.
                fromCameraPath = BitmapUtils.cacheAvatorToDisk(this, fromCameraPath, bitmap);
                String headFile = Base64.encodeFile(fromCameraPath);
                LoadingUtil.showProgressBar(this, "头像上传中", true);
                mPresenter.uploadAvatar(headFile);
            }
        }else if(requestCode == 41 && resultCode == RESULT_OK){
            if(data != null){
                // The chosen order is handed to other screens through the event bus, and this
                // screen closes.
                CsRecordBean.ListBean listBean = (CsRecordBean.ListBean) data.getSerializableExtra("orderItem");

                EventBus.getDefault().post(listBean);

                finish();
            }
        }
    }

    /**
     * Keeps the last cropped bitmap so the next crop result can recycle it.
     */
    private Bitmap bitmap;

    private void startClipActivity() {
        ImageCropActivity.startCrop(this, fromCameraPath);
    }

    /**
     * Delivered on the main thread because it touches views. If the event says user info was
     * already fetched, the stored data is drawn. Otherwise the info is fetched, and
     * showUserInfoResult saves it and redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(LoginEvent loginEvent){
        if(loginEvent.isGetUserInfoSuccess()){
            updateUI();
        }else{
            LoadingUtil.showDefaultProgressBar(MyInfoActivity.this);
            mPresenter.getUserInfo();
        }
    }

}
