/*
 * Shows a chosen person's chart data across a tabbed pager, and lets the user enter a name, gender
 * and birth hour to create a paid order for a new person. HomePresenter does the loading and calls
 * back into the show* methods. Each callback stores the active person in mUser and the parsed data
 * in mCzsyData, then calls updateUserInfo, which builds the pager once, and updateTabsContent,
 * which pushes the data into every tab fragment already created. A status of 1 hides the unlock
 * controls. Any other status shows a per-tab unlock control, chosen from mCurrentItem. The
 * "isHideInputLayout" preference keeps the input form collapsed once a person exists.
 */
package com.tx.txczsy.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.ELog;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.dh.commonutilslib.SoftKeyBoardUtil;
import com.dh.commonutilslib.TimeUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.UIViewUtil;
import com.dh.commonutilslib.Utils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.txczsy.R;
import com.tx.txczsy.activity.Login2Activity;
import com.tx.txczsy.activity.MyInfoActivity;
import com.tx.txczsy.activity.UserCreateActivity;
import com.tx.txczsy.bean.CZSYData;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.OrderInfoPre;
import com.tx.txczsy.bean.PayInfo;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.enums.Gender;
import com.tx.txczsy.enums.HomeTabEnum;
import com.tx.txczsy.interfaces.IHomeCallback;
import com.tx.txczsy.presenter.HomeContract;
import com.tx.txczsy.presenter.HomePresenter;
import com.tx.txczsy.utils.CzsyUtil;
import com.tx.txczsy.utils.DateUtil;
import com.tx.txczsy.utils.SqlUtil;
import com.tx.txczsy.utils.TimePickerViewUtil;
import com.tx.txczsy.utils.UILauncher;
import com.tx.txczsy.view.StickyNestedLayout3;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view and as the IHomeCallback handed to every tab fragment. mContext,
 * mIvClose, mTvRightTitle and mMainCallback come from the superclass.
 */
public class HomeFragment extends SaveFragment implements OnTabSelectListener, HomeContract.IHomeView, IHomeCallback {

    @BindView(R.id.stickNavLayout)
    StickyNestedLayout3 mStickyNestedLayout;

    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.slidingTabLayout)
    SlidingTabLayout mSlidingTabLayout;
    @BindView(R.id.layout_input_info)
    View mLayoutInputInfo;

    @BindView(R.id.et_input_name)
    EditText mEtName;

    @BindView(R.id.tv_input_time)
    TextView mTvTime;
    @BindView(R.id.layout_user_info)
    View mLayoutUserInfo;
    /**
     * Bound to iv_gender but used as the avatar; updateUserInfo swaps it between the male and
     * female default images.
     */
    @BindView(R.id.iv_gender)
    ImageView mIvAvatar;
    @BindView(R.id.iv_male_check)
    ImageView mIvMaleCheck;
    @BindView(R.id.iv_female_check)
    ImageView mIvFemaleCheck;
    @BindView(R.id.tv_item_username)
    TextView mTvUsername;
    @BindView(R.id.tv_item_date)
    TextView mTvDate;
    @BindView(R.id.tv_item_gender)
    TextView mTvGender;

    /**
     * Text unlock button, shown only for tabs 1 to 3 while the status is not 1.
     */
    @BindView(R.id.tv_unlock)
    TextView mTvUnlock;
    /**
     * Unlock layout, shown only for tabs 4 to 6 while the status is not 1.
     */
    @BindView(R.id.layout_unlock)
    View mLayoutUnlock;

    private MyPagerAdapter mAdapter;
    private HomePresenter mPresenter;

    /**
     * Loaded from R.array.tabs; its length sets the pager's page count and the loop bound in
     * updateTabsContent.
     */
    private String[] mTabs;
    private TimePickerView mTimePickerView;
    /**
     * Null until the time picker returns a date. It is cleared again after an order is created,
     * and the check button refuses to submit while it is null.
     */
    private Calendar mSelectedCalendar;
    /**
     * Gender type sent to createOrder; only the two gender rows change it.
     */
    private int mGender = Gender.MALE.getType();

    /**
     * Person currently on screen. It stays null until a presenter result arrives; jump2PayActivity
     * reads its order fields.
     */
    private User mUser;
    /**
     * Changed only by onPageSelected, so it stays 0 until the user first changes page;
     * showOrHideUnlockBtn uses it to pick the control.
     */
    private int mCurrentItem;
    /**
     * Kept so a running collapse animation can be cancelled by a new call or by onDestroy.
     */
    private ValueAnimator mAnimator;

    /**
     * Restored from saved state in initData and read by the adapter when it builds each tab.
     */
    private CZSYData mCzsyData;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData(Bundle bundle) {
        if (bundle != null) {
            mCzsyData = (CZSYData) bundle.getSerializable("czsyData");
        }
        mTabs = getResources().getStringArray(R.array.tabs);
        mPresenter = new HomePresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initView(View view) {
        mIvClose.setImageResource(R.mipmap.icon_a);
        mTvRightTitle.setText("管理用户资料");
        // The picker opens at the current time. On selection it stores the calendar and shows the
        // date with the hour.
        mTimePickerView = TimePickerViewUtil.getTimePickerView(mContext, Calendar.getInstance(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                mSelectedCalendar = calendar;
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // Calendar.MONTH is zero based, so a March pick gives 2 and is shown as 3.
                mTvTime.setText(getString(R.string.s_time2, year, month + 1, day, hour));
            }
        }, null);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position;
                // Default sample data is always treated as unlocked (status 1). With no person
                // yet, status 0 lets the new tab decide which unlock control to show.
                if (mCzsyData != null && mCzsyData.isDefault()) {
                    showOrHideUnlockBtn(1);
                } else {
                    if (mUser == null) {
                        showOrHideUnlockBtn(0);
                    } else {
                        showOrHideUnlockBtn(mUser.getStatus());
                    }
                }
                // Runs on every page change, so the newly shown tab is refreshed from mCzsyData.
                updateTabsContent(mCzsyData);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Once a person has been created, the input form stays collapsed on later launches,
        // without animation.
        boolean isHideInputLayout = SharedPreferencesUtil.getInstance().getBoolean("isHideInputLayout");
        if (isHideInputLayout) {
            resetUserInputLayout(false);
        }

        // Whichever result callback answers getSelectedUser closes this progress bar.
        LoadingUtil.showDefaultProgressBar(mContext);
        mPresenter.getSelectedUser();
    }

    @Override
    public void onTabSelect(int position) {
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @OnClick({R.id.tv_check, R.id.tv_input_time, R.id.layout_male, R.id.layout_female, R.id.layout_user_info, R.id.layout_header_right, R.id.tv_unlock, R.id.layout_unlock, R.id.iv_header_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_check:
                String name = mEtName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(mContext, "请输入姓名");
                } else {
                    if (mSelectedCalendar == null) {
                        ToastUtils.showToast(mContext, "请选择出生时辰");
                    } else {
                        // The server receives the date as yyyy-MM-dd and the hour separately; the
                        // millis are passed along as well.
                        String birthday = TimeUtil.formatTime2String(mSelectedCalendar.getTime(), "yyyy-MM-dd");
                        int hour = mSelectedCalendar.get(Calendar.HOUR_OF_DAY);
                        LoadingUtil.showProgressBar(mContext, "订单创建中", true);
                        mPresenter.createOrder(name, String.valueOf(mGender), birthday, String.valueOf(hour), mSelectedCalendar.getTimeInMillis());
                    }
                }
                break;
            case R.id.tv_input_time:
                SoftKeyBoardUtil.hideSoftKeyBroad(mContext, mEtName);
                if (mTimePickerView != null) {
                    mTimePickerView.show();
                }
                break;
            case R.id.layout_male:
                mIvMaleCheck.setImageResource(R.mipmap.icon_check);
                mIvFemaleCheck.setImageResource(R.mipmap.icon_uncheck);
                mGender = Gender.MALE.getType();
                break;
            case R.id.layout_female:
                mIvMaleCheck.setImageResource(R.mipmap.icon_uncheck);
                mIvFemaleCheck.setImageResource(R.mipmap.icon_check);
                mGender = Gender.FEMALE.getType();
                break;
            case R.id.layout_user_info:
            case R.id.layout_header_right:
                ((Activity) mContext).startActivityForResult(new Intent(mContext, UserCreateActivity.class), 11);
                break;
            case R.id.iv_header_left:
                if (LoginManager.getInstance().isLogin()) {
                    startActivity(new Intent(mContext, MyInfoActivity.class));
                } else {
                    Intent intent = new Intent(mContext, Login2Activity.class);
                    intent.putExtra("from", 2);
                    // Request code 37 comes back to this fragment, whose onActivityResult only
                    // defers to the superclass.
                    startActivityForResult(intent, 37);
                }
                break;
            case R.id.layout_unlock:
            case R.id.tv_unlock:
                jump2PayActivity();
                break;
        }
    }

    @Override
    public void showUserResult(User user) {
        // With no selected person, the default sample data is loaded. Status 1 keeps the unlock
        // controls hidden meanwhile.
        if (user == null) {
            showOrHideUnlockBtn(1);
            mPresenter.getDefaultData(true);
        } else {
            mUser = user;
            // csData holds JSON already fetched for this person, so it is parsed locally instead
            // of asking the presenter. A parse error only prints the stack trace and leaves
            // mCzsyData and the views as they were.
            if (!TextUtils.isEmpty(user.getCsData())) {
                LoadingUtil.closeProgressBar();
                String czsyData = user.getCsData();
                try {
                    JSONObject json = new JSONObject(czsyData);
                    CZSYData dataBean = CzsyUtil.formatCzsyData(json, user.getUsername(), user.getTime(), user.getStatus(),user.getGender());
                    dataBean.setStatus(user.getStatus());
                    mCzsyData = dataBean;
                    updateUserInfo(user);
                    updateTabsContent(mCzsyData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The answer comes back in showBZZSYResult, which also stores the JSON on the
                // person for next time.
                mPresenter.getBZZSYData(user);
            }
        }
    }

    /**
     * Builds the pager only once. getItem reads mCzsyData at the moment each tab is created. Tabs
     * built while it is null get empty arguments and are filled later by updateTabsContent.
     */
    private void initViewpagerAdapter() {
        if (mAdapter == null) {
            mAdapter = new MyPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
            mSlidingTabLayout.setViewPager(mViewPager);
            mSlidingTabLayout.setOnTabSelectListener(this);
        }
    }

    @Override
    public void showSaveUserResult(User user) {
        mUser = user;
        showOrHideUnlockBtn(user.getStatus());
        resetUserInputLayout(true);
        if (!TextUtils.isEmpty(user.getCsData())) {
            LoadingUtil.closeProgressBar();
            String czsyData = user.getCsData();
            try {
                JSONObject json = new JSONObject(czsyData);
                CZSYData dataBean = CzsyUtil.formatCzsyData(json, user.getUsername(), user.getTime(), user.getStatus(),user.getGender());
                dataBean.setStatus(user.getStatus());
                mCzsyData = dataBean;
                updateUserInfo(user);
                updateTabsContent(mCzsyData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            updateUserInfo(user);
            mPresenter.getBZZSYData(user);
            // The main callback is told about the new person only in this branch, where the data
            // still has to be fetched.
            if (mMainCallback != null) {
                mMainCallback.createUserUpdateOtherFragmentHeader(user);
            }
        }
    }

    /**
     * With animation, the input form's height shrinks from its measured height to 0 over 300 ms.
     * It is then set gone and the user-info margins are cleared. Without animation, both happen at
     * once. The flag is persisted at the end, except when the form was already gone and the method
     * returns early.
     */
    private void resetUserInputLayout(boolean isNeedAnimator) {
        if (isNeedAnimator) { //需要动画，
            // Cancelling first stops two animators from writing the same layout height.
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
                mAnimator = null;
            }
            if (UIViewUtil.isGone(mLayoutInputInfo)) { //已经隐藏了，相当于重复隐藏了，不再调用
                return;
            }
            ELog.d("dh", "getMeasuredHeight:" + mLayoutInputInfo.getMeasuredHeight());
            // A measured height of 240 px yields values from 240 down to 0, each applied as the
            // layout height on update.
            mAnimator = ValueAnimator.ofInt(mLayoutInputInfo.getMeasuredHeight(), 0);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatorValue = (int) valueAnimator.getAnimatedValue();
                    // The cast expects the input form's parent to be a LinearLayout; the same
                    // holds for mLayoutUserInfo below.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutInputInfo.getLayoutParams();
                    params.height = animatorValue;
                    mLayoutInputInfo.setLayoutParams(params);
                }
            });

            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    UIViewUtil.gone(mLayoutInputInfo);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutUserInfo.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    mLayoutUserInfo.setLayoutParams(params);
                }
            });
            mAnimator.setTarget(mLayoutInputInfo);
            mAnimator.setDuration(300).start();
        } else {
            UIViewUtil.gone(mLayoutInputInfo);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutUserInfo.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mLayoutUserInfo.setLayoutParams(params);
        }
        SharedPreferencesUtil.getInstance().putBoolean("isHideInputLayout", true);
    }

    @Override
    public void showDefaultResult(CZSYData czsyData) {
        LoadingUtil.closeProgressBar();
        mUser = new User();
        mUser.setUsername(czsyData.getUsername());
        mUser.setCreateTime(System.currentTimeMillis());
        // getDateTime is a numeric string in seconds. "631152000" becomes 631152000000 ms, and a
        // non-numeric string throws NumberFormatException.
        mUser.setTime(Long.valueOf(czsyData.getDateTime()) * 1000);
        mUser.setGender(Integer.valueOf(czsyData.getSex()));
        mUser.setDefault(true);
        mUser.setStatus(1);
        mUser.setSelected(true);
        mCzsyData = czsyData;
        updateUserInfo(mUser);
        updateTabsContent(mCzsyData);
    }

    @Override
    public void showBZZSYResult(User user, CZSYData czsyData, String csDataJson) {
        // Stores the fetched JSON against the person's id, so the next load takes the local parse
        // path.
        mPresenter.updateUserWithCsData(user.getId(), csDataJson);
        LoadingUtil.closeProgressBar();
        mCzsyData = czsyData;
        updateUserInfo(user);
        updateTabsContent(mCzsyData);
    }

    @Override
    public void showBZZSYFailed(int errorCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(mContext, errorMsg);
    }

    @Override
    public void showUpdateUserResult(User user) {
        mUser = user;
        showOrHideUnlockBtn(user.getStatus());
        if (mCzsyData != null) {
            mCzsyData.setStatus(1);
            updateTabsContent(mCzsyData);
        } else {
            LoadingUtil.showDefaultProgressBar(mContext);
            mPresenter.getBZZSYData(user);
        }
        if (mMainCallback != null) {
            mMainCallback.createUserUpdateOtherFragmentHeader(user);
        }
    }

    @Override
    public void showCreateOrderResult(OrderInfo orderInfo, String result) {
        mEtName.setText("");
        mTvTime.setText("");
        mSelectedCalendar = null;

        User user = new User();
        user.setGender(orderInfo.getOrder_info().getGender());
        user.setUsername(orderInfo.getOrder_info().getUsername());
        user.setCreateTime(System.currentTimeMillis());
        // The 1000L literal makes the product a long, so 631152000 seconds becomes 631152000000 ms
        // without int overflow.
        user.setTime(orderInfo.getOrder_info().getBirthday() * 1000L);

        user.setRelation(orderInfo.getRelation());
        user.setMoney(orderInfo.getMoney());
        user.setBusiness_types(orderInfo.getBusiness_types());
        user.setOrder_title(orderInfo.getOrder_title());
        user.setOrder_sn(orderInfo.getOrder_sn());
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(mContext, "订单创建成功");
        // The presenter saves the person and answers through showSaveUserResult.
        mPresenter.saveUser(user);
    }

    @Override
    public void showCreateOrderFailed(int errorCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(mContext, errorMsg);
    }

    @Override
    public void showGetOrderInfoPreResult(OrderInfoPre orderInfoPre, User user) {
        user.setStatus(orderInfoPre.getStatus());
        SqlUtil.updateUser(user.getId(), orderInfoPre.getStatus());
        showOrHideUnlockBtn(orderInfoPre.getStatus());
        if (orderInfoPre.getStatus() == 1) {
            //解锁
            User localUser = SqlUtil.queryUser(user);
            if (localUser != null && !TextUtils.isEmpty(localUser.getCsData())) {
                user.setCsData(localUser.getCsData());
            }
            mUser = user;
            if (!TextUtils.isEmpty(user.getCsData())) {
                LoadingUtil.closeProgressBar();
                String czsyData = user.getCsData();
                try {
                    JSONObject json = new JSONObject(czsyData);
                    CZSYData dataBean = CzsyUtil.formatCzsyData(json, user.getUsername(), user.getTime(), user.getStatus(),user.getGender());
                    dataBean.setStatus(user.getStatus());
                    mCzsyData = dataBean;
                    updateUserInfo(user);
                    updateTabsContent(mCzsyData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mPresenter.getBZZSYData(user);
            }
        } else {
            // showPayInfoResult fills in the order fields and then takes the same display path.
            mPresenter.getPayInfo(orderInfoPre.getOrder_sn(), user);
        }
    }

    @Override
    public void showGetOrderInfoPreResultFailed(int errorCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(mContext, errorMsg);
    }

    /**
     * Status 1 hides both controls. Otherwise the tab decides: tab 0 shows none, tabs 1 to 3 show
     * mTvUnlock, tabs 4 to 6 show mLayoutUnlock. For example, status 0 on tab 5 shows only the
     * layout. An index outside 0 to 6 leaves visibility unchanged.
     */
    private void showOrHideUnlockBtn(int status) {
        if (status == 1) {
            UIViewUtil.gone(mTvUnlock, mLayoutUnlock);
        } else { // 未支付
            switch (mCurrentItem) {
                case 0:
                    UIViewUtil.gone(mTvUnlock, mLayoutUnlock);
                    break;
                case 1:
                    UIViewUtil.gone(mLayoutUnlock);
                    UIViewUtil.visible(mTvUnlock);
                    break;
                case 2:
                    UIViewUtil.gone(mLayoutUnlock);
                    UIViewUtil.visible(mTvUnlock);
                    break;
                case 3:
                    UIViewUtil.gone(mLayoutUnlock);
                    UIViewUtil.visible(mTvUnlock);
                    break;
                case 4:
                    UIViewUtil.visible(mLayoutUnlock);
                    UIViewUtil.gone(mTvUnlock);
                    break;
                case 5:
                    UIViewUtil.visible(mLayoutUnlock);
                    UIViewUtil.gone(mTvUnlock);
                    break;
                case 6:
                    UIViewUtil.visible(mLayoutUnlock);
                    UIViewUtil.gone(mTvUnlock);
                    break;
            }
        }
    }

    @Override
    public void showPayInfoResult(PayInfo payInfo, User user) {
        user.setOrder_title(payInfo.getOrder_title());
        user.setBusiness_types(payInfo.getBusiness_types());
        user.setMoney(payInfo.getMoney());
        user.setRelation(String.valueOf(payInfo.getRelation()));

        User localUser = SqlUtil.queryUser(user);
        if (localUser != null && !TextUtils.isEmpty(localUser.getCsData())) {
            user.setCsData(localUser.getCsData());
        }
        mUser = user;
        if (!TextUtils.isEmpty(user.getCsData())) {
            LoadingUtil.closeProgressBar();
            String czsyData = user.getCsData();
            try {
                JSONObject json = new JSONObject(czsyData);
                CZSYData dataBean = CzsyUtil.formatCzsyData(json, user.getUsername(), user.getTime(), user.getStatus(),user.getGender());
                dataBean.setStatus(user.getStatus());
                mCzsyData = dataBean;
                updateUserInfo(user);
                updateTabsContent(mCzsyData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mPresenter.getBZZSYData(user);
        }
    }

    @Override
    public void showPayInfoFailed(int errorCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(mContext, errorMsg);
    }

    @Override
    public void showError(String errorCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void switchUser(boolean isNeedJump, User user) {
        boolean isHideInputLayout = SharedPreferencesUtil.getInstance().getBoolean("isHideInputLayout");
        if (isHideInputLayout) {
            resetUserInputLayout(false);
        }
        showOrHideUnlockBtn(user.getStatus());
        updateUIByUser(user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(mContext, "首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(mContext, "首页");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            StatService.onPageEnd(mContext, "首页");
        } else {
            StatService.onPageStart(mContext, "首页");
        }
    }

    private void updateUIByUser(User user) {
        // Parses cached csData when present; otherwise it shows a progress bar and fetches, to be
        // answered in showBZZSYResult.
        mUser = user;
        if (!TextUtils.isEmpty(user.getCsData())) {
            LoadingUtil.closeProgressBar();
            String czsyData = user.getCsData();
            try {
                JSONObject json = new JSONObject(czsyData);
                CZSYData dataBean = CzsyUtil.formatCzsyData(json, user.getUsername(), user.getTime(), user.getStatus(),user.getGender());
                dataBean.setStatus(user.getStatus());
                mCzsyData = dataBean;
                updateUserInfo(user);
                updateTabsContent(mCzsyData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LoadingUtil.showDefaultProgressBar(mContext);
            mPresenter.getBZZSYData(user);
        }
    }

    @Override
    public void updateUserInfo(User user) {
        mTvUsername.setText("姓名: " + user.getUsername());
        if (user.getGender() == Gender.FEMALE.getType()) {
            mTvGender.setText("性别: 女");
            mIvAvatar.setImageResource(R.mipmap.icon_default_avatar_female);
        } else {
            mTvGender.setText("性别: 男");
            mIvAvatar.setImageResource(R.mipmap.icon_default_avatar_male);
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(user.getTime());
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        // Month gets +1 for the same zero-based reason; DateUtil.getHour formats the hour value.
        mTvDate.setText(getString(R.string.s_time, year, month + 1, day, DateUtil.getHour(hour)));
        initViewpagerAdapter();
    }

    /**
     * Called from outside with a paid person's id; the presenter answers in showUpdateUserResult.
     */
    public void paySuccess(int userId) {
        mPresenter.updateUser(userId, true);
    }

    /**
     * Rebuilds a user from order fields and reuses the local record's id and any stored csData.
     * The server's order state then decides the flow through showGetOrderInfoPreResult.
     */
    public void switchUser(String order_sn, String username, int gender, long time, int status) {
        LoadingUtil.showDefaultProgressBar(mContext);

        User user = new User();
        user.setUsername(username);
        user.setGender(gender);
        user.setTime(time);
        user.setStatus(status);
        user.setOrder_sn(order_sn);

        // Copying the local id lets later updates, such as storing csData, address the existing
        // row.
        User localUser = SqlUtil.queryUser(user);
        if (localUser != null) {
            user.setId(localUser.getId());
        }
        if (localUser != null && !TextUtils.isEmpty(localUser.getCsData())) {
            user.setCsData(localUser.getCsData());
        }
        // The controls follow the passed status at once; showGetOrderInfoPreResult updates them
        // from the server's answer.
        showOrHideUnlockBtn(status);

        mPresenter.getOrderInfo(order_sn, user);
    }

    /**
     * FragmentPagerAdapter keeps created tabs in the child FragmentManager, so getItem runs once
     * per position while that tab exists. Later data reaches tabs through updateTabsContent.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 5 receive the common fields plus the "more" data. Position 6 receives
            // a type, the common fields and the table detail.
            BaseHomeFragment fragment = null;
            if (position == 0) {
                fragment = new PersonalityAnalysisFragment();
                Bundle data = new Bundle();
                if (mCzsyData != null) {
                    putCommonParams(data);
                    data.putSerializable("more", mCzsyData.getMore());
                }
                fragment.setArguments(data);
                fragment.setHomeCallback(HomeFragment.this);
            } else if (position == 1) {
                fragment = new WealthAnalysisFragment();
                Bundle data = new Bundle();
                if (mCzsyData != null) {
                    putCommonParams(data);
                    data.putSerializable("more", mCzsyData.getMore());
                }
                fragment.setArguments(data);
                fragment.setHomeCallback(HomeFragment.this);
            } else if (position == 2) {
                fragment = new MarriageFragment();
                Bundle data = new Bundle();
                if (mCzsyData != null) {
                    putCommonParams(data);
                    data.putSerializable("more", mCzsyData.getMore());
                }
                fragment.setArguments(data);
                fragment.setHomeCallback(HomeFragment.this);
            } else if (position == 3) {
                fragment = new WorkFragment();
                Bundle data = new Bundle();
                if (mCzsyData != null) {
                    putCommonParams(data);
                    data.putSerializable("more", mCzsyData.getMore());
                }
                fragment.setArguments(data);
                fragment.setHomeCallback(HomeFragment.this);
            } else if (position == 4) {
                fragment = new HealthFragment();
                Bundle data = new Bundle();
                if (mCzsyData != null) {
                    putCommonParams(data);
                    data.putSerializable("more", mCzsyData.getMore());
                }
                fragment.setArguments(data);
                fragment.setHomeCallback(HomeFragment.this);
            } else if (position == 5) {
                fragment = new FadeinfoFragment();
                Bundle data = new Bundle();
                if (mCzsyData != null) {
                    putCommonParams(data);
                    data.putSerializable("more", mCzsyData.getMore());
                }
                fragment.setArguments(data);
                fragment.setHomeCallback(HomeFragment.this);
            } else if (position == 6) {
                fragment = new FiveDetailFragment();
                Bundle data = new Bundle();
                if (mCzsyData != null) {
                    data.putInt("type", HomeTabEnum.FIVE_EXPLAIN.getType());
                    putCommonParams(data);
                    data.putSerializable("detail", mCzsyData.getTable().getDetailed());
                }
                fragment.setArguments(data);
                fragment.setHomeCallback(HomeFragment.this);
            }
            return fragment;
        }
    }

    /**
     * Finds the already-created tab fragments by the pager id and index, starting with the visible
     * one. For each it resets the header fields, sets the data (table detail for tab 6, "more" for
     * the rest), re-attaches the callback and notifies it. Tabs not yet created are found as null
     * and skipped. A null argument changes nothing.
     */
    private void updateTabsContent(CZSYData czsyData) {
        if (czsyData != null) {
            int currentItem = mViewPager.getCurrentItem();
            Fragment fragment = Utils.findFragmentByTag(getChildFragmentManager(), R.id.viewPager, currentItem);
            if (fragment instanceof BaseHomeFragment) {
                BaseHomeFragment baseHomeFragment = (BaseHomeFragment) fragment;
                baseHomeFragment.resetData(czsyData.isDefault(), czsyData.getStatus(), czsyData.getUsername(), czsyData.getSex(), czsyData.getDateTime());
                if (currentItem == 6) {
                    baseHomeFragment.setData(czsyData.getTable().getDetailed());
                } else {
                    baseHomeFragment.setData(czsyData.getMore());
                }
                baseHomeFragment.setHomeCallback(HomeFragment.this);
                baseHomeFragment.notifyDataChanged();
            }

            for (int i = 0; i < mTabs.length; i++) {
                if (i == currentItem) {
                    continue;
                }
                fragment = Utils.findFragmentByTag(getChildFragmentManager(), R.id.viewPager, i);
                if (fragment instanceof BaseHomeFragment) {
                    BaseHomeFragment baseHomeFragment = (BaseHomeFragment) fragment;
                    baseHomeFragment.resetData(czsyData.isDefault(), czsyData.getStatus(), czsyData.getUsername(), czsyData.getSex(), czsyData.getDateTime());
                    if (i == 6) {
                        baseHomeFragment.setData(czsyData.getTable().getDetailed());
                    } else {
                        baseHomeFragment.setData(czsyData.getMore());
                    }
                    baseHomeFragment.setHomeCallback(HomeFragment.this);
                    baseHomeFragment.notifyDataChanged();
                }
            }
        }
    }

    @Override
    public void jump2PayActivity() {
        if (mUser != null) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrder_sn(mUser.getOrder_sn());
            orderInfo.setOrder_title(mUser.getOrder_title());
            orderInfo.setBusiness_types(mUser.getBusiness_types());
            orderInfo.setMoney(mUser.getMoney());
            orderInfo.setRelation(mUser.getRelation());
            UILauncher.jumpToPayActivity(mContext, mUser.getTime(), mUser.getUsername(), String.valueOf(mUser.getGender()), mUser.getId(), orderInfo);
        }
    }

    /**
     * Expects mCzsyData to be non-null; the callers check this. The keys match the values later
     * passed to resetData.
     */
    private void putCommonParams(Bundle dataBean) {
        dataBean.putBoolean("isDefault", mCzsyData.isDefault());
        dataBean.putInt("status", mCzsyData.getStatus());
        dataBean.putString("username", mCzsyData.getUsername());
        dataBean.putString("gender", mCzsyData.getSex());
        dataBean.putString("datetime", mCzsyData.getDateTime());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCzsyData != null) {
            outState.putSerializable("czsyData", mCzsyData);
        }
    }
}
