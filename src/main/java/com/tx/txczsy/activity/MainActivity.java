/*
 * Hosts a four-tab screen in which each tab is a fragment held in fragmentArray. A fragment is
 * created the first time its tab opens, and tabs are swapped by hiding the old fragment and
 * showing or adding the new one in a single transaction. Tab changes come from radio button
 * clicks, from onNewIntent with a "currentIndex" extra, and from the user-switch paths; each sets
 * mCurrentIndex and then calls switchTab, which copies it into mOldIndex. mSwitchUserMap is shared
 * with the fragments through getSwitchUserMap and holds a user per tab key, so tabs that are not
 * on screen can pick up a user change later. Startup registers a broadcast receiver, the update
 * check and the EventBus subscription; onDestroy removes the subscription and the receiver.
 */
package com.tx.txczsy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.utils.ManifestUtil;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.dh.mysharelib.utils.SinaLoginUtil;
import com.tx.appversionmanagerlib.AppVersionManager;
import com.tx.appversionmanagerlib.listener.OnAppVersionListener;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.CsRecordBean;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.fragment.BaseFragment;
import com.tx.txczsy.fragment.HomeFragment;
import com.tx.txczsy.fragment.JieYiFragment;
import com.tx.txczsy.fragment.PersonalFragment;
import com.tx.txczsy.fragment.SaveFragment;
import com.tx.txczsy.fragment.YuChengFragment;
import com.tx.txczsy.interfaces.IMainCallback;
import com.tx.txczsy.receiver.CommonReceiver;
import com.tx.txczsy.utils.SqlUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IMainCallback so fragments can ask for a user switch, report a newly created user and
 * read the shared user map.
 */
public class MainActivity extends BaseActivity implements IMainCallback {

    @BindView(R.id.guide_home)
    RadioButton mGuideHome;
    @BindView(R.id.guide_jieyi)
    RadioButton mGuideJY;
    @BindView(R.id.guide_yunchen)
    RadioButton mGuideYC;
    @BindView(R.id.guide_my)
    RadioButton mGuideMy;
    @BindView(R.id.layout_container)
    FrameLayout mFrameLayout;
    @BindView(R.id.view)
    View mLine;

    /**
     * Slot i holds the fragment for tab i: 0 home, 1 JieYi, 2 YuCheng, 3 personal. A slot stays
     * null until showFragment first fills it.
     */
    private BaseFragment[] fragmentArray = new BaseFragment[]{null, null, null, null};

    /**
     * mCurrentIndex is the requested tab and mOldIndex the tab now shown. Both are written to the
     * saved state and read back in initData.
     */
    private int mCurrentIndex = 0;
    private int mOldIndex = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at zero,
     * so the first press always shows the toast.
     */
    private long mExitTime;
    private CommonReceiver mReceiver = null;

    /**
     * Keys in use are "home", "jieyi", "yuncheng" and "personal", and a later put replaces the
     * user stored earlier under that key. getSwitchUserMap returns this same instance, so
     * fragments read and share one map.
     */
    public Map<String, User> mSwitchUserMap = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Restoring both indices means the next switchTab reopens the saved tab instead of tab 0.
        if (savedInstanceState!=null) {
            mOldIndex = savedInstanceState.getInt("oldIndex");
            mCurrentIndex = savedInstanceState.getInt("currentIndex");
        }
        registerBroadcast();
        SinaLoginUtil.initWbSdk(this,"YOUR_SINA_WB_APP_ID");
        /*处理用于判断检测更新的相关数据传递*/
        AppVersionManager.getInstance().getVersionData(this,109,String.valueOf(Cons.APP_ID_CZSY),"com.tx.txczsy.fileprovider",new OnAppVersionListener() {
            @Override
            public void onKillProcess() {
                // When the update manager asks to end the process, the whole app process is
                // killed, not just this activity.
                killProcess();
            }

            @Override
            public void onHasNewVersion(boolean hasNew) {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
        // The channel is read from the manifest for this app id; a null or empty result leaves the
        // statistics channel unset.
        String channel = ManifestUtil.getChannel(this, String.valueOf(Cons.APP_ID_CZSY));
        if (!TextUtils.isEmpty(channel)) {
            StatService.setAppChannel(getApplicationContext(), channel, true);
        }
        // Registration lets fromMyInfo receive CsRecordBean.ListBean events on the main thread;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Cons.ACTION_SESSION_EXPIRE_CZSY);
        // An existing receiver instance is reused, so a repeated call registers the same object
        // again.
        if (mReceiver == null) {
            mReceiver = new CommonReceiver();
        }
        registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            // Clearing the field turns a second call into a no-op; unregistering a receiver that
            // is not registered throws IllegalArgumentException.
            mReceiver = null;
        }
    }

    private void killProcess() {
        int id = android.os.Process.myPid();
        if (id != 0) {
            android.os.Process.killProcess(id);
        }
    }

    @Override
    public void initView() {
        switchTab();
    }

    @Override
    protected void onStart() {
        super.onStart();
        /*处理用于判断检测更新的相关数据传递*/
        if (AppVersionManager.getInstance().isHandleUpdate) {
            // The flag is cleared before the check runs, so one pending update request is handled
            // once even if onStart fires again.
            AppVersionManager.getInstance().setHandleUpdate(false);
            AppVersionManager.getInstance().judgeAndroidVersion2Setting(MainActivity.this,"com.tx.txczsy.fileprovider",String.valueOf(Cons.APP_ID_CZSY));
        }
    }

    @Override
    public void clearFragments(Bundle savedInstanceState) {
        if (savedInstanceState!=null) {
            // Nulling the support library's saved fragment state stops it from restoring old
            // fragment instances that fragmentArray would not reference; switchTab then creates
            // new ones.
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra yields tab 0. The radio buttons are set by hand because no click happens
        // here, and if the index equals the shown tab nothing changes.
        mCurrentIndex = intent.getIntExtra("currentIndex",0);
        if (mOldIndex != mCurrentIndex) {
            if (mCurrentIndex == 0) {
                mGuideHome.setChecked(true);
                mGuideJY.setChecked(false);
                mGuideYC.setChecked(false);
                mGuideMy.setChecked(false);
            } else if (mCurrentIndex == 1) {
                mGuideHome.setChecked(false);
                mGuideJY.setChecked(true);
                mGuideYC.setChecked(false);
                mGuideMy.setChecked(false);
            } else if (mCurrentIndex == 2) {
                mGuideHome.setChecked(false);
                mGuideJY.setChecked(false);
                mGuideYC.setChecked(true);
                mGuideMy.setChecked(false);
            } else if (mCurrentIndex == 3) {
                mGuideHome.setChecked(false);
                mGuideJY.setChecked(false);
                mGuideYC.setChecked(false);
                mGuideMy.setChecked(true);
            }
            switchTab();
        }
    }

    /**
     * guide_my maps to 3 and guide_yunchen to 2, which follows fragmentArray order rather than the
     * order of the ids. A click on the tab already shown does nothing.
     */
    @OnClick({R.id.guide_home, R.id.guide_jieyi, R.id.guide_my, R.id.guide_yunchen})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_home:
                mCurrentIndex = 0;
                if (mOldIndex != mCurrentIndex) {
                    switchTab();
                }
                break;
            case R.id.guide_jieyi:
                mCurrentIndex = 1;
                if (mOldIndex != mCurrentIndex) {
                    switchTab();
                }
                break;
            case R.id.guide_my:
                mCurrentIndex = 3;
                if (mOldIndex != mCurrentIndex) {
                    switchTab();
                }
                break;
            case R.id.guide_yunchen:
                mCurrentIndex = 2;
                if (mOldIndex != mCurrentIndex) {
                    switchTab();
                }
                break;
        }
    }


    /**
     * All four tab types set the same immersive status bar color from c_title_bar; any other value
     * leaves the status bar unchanged.
     */
    public void onChange(int fragmentType) {
        // 首页界面
        if (fragmentType == 0) {
            int color = getResources().getColor(R.color.c_title_bar);
            setImmersiveStatusBar(true, color);
        } else if (fragmentType == 1) {
            // 节义
            int color = getResources().getColor(R.color.c_title_bar);
            setImmersiveStatusBar(true, color);
        } else if (fragmentType == 2) {
            //运程
            int color = getResources().getColor(R.color.c_title_bar);
            setImmersiveStatusBar(true, color);
        } else if (fragmentType == 3) {
            // 我的
            int color = getResources().getColor(R.color.c_title_bar);
            setImmersiveStatusBar(true, color);
        }
    }

    //切换界面
    private void switchTab() {
        // Passing a null date and layType "-1" means showFragment sets no arguments and calls no
        // jump method.
        switchTab(null, "-1", null);
    }

    private void switchTab(Date date, String layType) {
        switchTab(date, layType, null);
    }

    /**
     * Order matters: hideFragment reads mOldIndex before it is overwritten, and then showFragment
     * uses mCurrentIndex. For example, going from tab 0 to 2 hides slot 0, sets mOldIndex to 2,
     * and shows or adds slot 2. commitAllowingStateLoss lets the switch run even after state has
     * been saved.
     */
    private void switchTab(Date date, String layType, String layTitle) {
        onChange(mCurrentIndex);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        hideFragment(ft);
        mOldIndex = mCurrentIndex;
        showFragment(ft, mCurrentIndex, date, layType, layTitle);
        ft.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction ft) {
        // Only a fragment that exists and is attached gets hidden. On the very first switch the
        // slot is still null, so nothing is hidden.
        if (fragmentArray[mOldIndex] != null && fragmentArray[mOldIndex].isAdded()) {
            ft.hide(fragmentArray[mOldIndex]);
        }
    }

    private void showFragment(FragmentTransaction ft, int position, Date dateMonth, String layType, String title) {
        // When an existing fragment gets a date, layType chooses which method receives it as a
        // Calendar: "2" goes to setDate, "3" to jumpAlmanacExplain, "4" to jumpShichenYJ, and "5"
        // to jumpYiJiFilter with the title. Any other type only shows the fragment.
        if (fragmentArray[position] != null && fragmentArray[position].isAdded()) {
            ft.show(fragmentArray[position]);
            if (dateMonth != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateMonth);
                if ("2".equals(layType)) {
                    fragmentArray[position].setDate(calendar);
                } else if ("3".equals(layType)) {
                    fragmentArray[position].jumpAlmanacExplain(calendar);
                } else if ("4".equals(layType)) {
                    fragmentArray[position].jumpShichenYJ(calendar);
                } else if ("5".equals(layType)) {
                    fragmentArray[position].jumpYiJiFilter(calendar, title);
                } 
            }
        } else {
            // A new fragment gets the date, type and title as arguments under the keys "date",
            // "type" and "title" instead of through method calls, and only when a date is given.
            if (position == 0) {
                fragmentArray[position] = new HomeFragment();
            } else if (position == 1) {
                fragmentArray[position] = new JieYiFragment();
            } else if (position == 2) {
                fragmentArray[position] = new YuChengFragment();
            } else if (position==3) {
                fragmentArray[position] = new PersonalFragment();
            }
            if (dateMonth != null) {
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putSerializable("date", dateMonth);
                bundle.putString("type", layType);
                fragmentArray[position].setArguments(bundle);
            }
            ft.add(R.id.layout_container, fragmentArray[position]);
        }
    }

    /**
     * 连续点击两次退出程序
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t=10000 with mExitTime 0 shows the toast and stores 10000. A
            // second press at 11500, 1500 ms later, falls through to the default back handling,
            // while one at 12500 shows the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtils.showToast(this, getString(R.string.s_exit_process));
                mExitTime = System.currentTimeMillis();
                isHandled = true;
            } else {
                isHandled = super.onKeyDown(keyCode, event);
            }
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unRegisterBroadcast();
    }

    //保存当前选中的页面索引，供界面重建时恢复
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("oldIndex", mOldIndex);
        outState.putInt("currentIndex", mCurrentIndex);
    }

    /**
     * requestCode是你调用startActivityForResult时传入的值，
     * resultCode是被调用页面通过setResult设置的结果码，
     * 可以在这里获取不同码的页面回传的回调数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, request 12 goes to the home fragment and request 13 to the YuCheng
        // fragment. Each passes the returned localUserId, or 0 if it is absent, to paySuccess, and
        // a slot that was never created is skipped.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // 来着首页重新刷新判断状态
            if (fragmentArray[0]!=null) {
                if (fragmentArray[0] instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragmentArray[0];
                    int localUserId = data.getIntExtra("localUserId",0);
                    homeFragment.paySuccess(localUserId);
                }
            }
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // 来着运程重新开始判断状态
            if (fragmentArray[2]!=null) {
                if (fragmentArray[2] instanceof YuChengFragment) {
                    YuChengFragment yuChengFragment = (YuChengFragment) fragmentArray[2];
                    int localUserId = data.getIntExtra("localUserId",0);
                    yuChengFragment.paySuccess(localUserId);
                }
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (data!=null) {
                // Request 11 makes the returned user the only selected one. Database work runs on
                // a background thread through RxUtil, and the tab and map updates run afterward on
                // the main thread.
                final User selectedUser = (User) data.getSerializableExtra("user");
                if (selectedUser!=null) {
                    // 将全部用户修改为未设置为当前用户
                    RxUtil.execute(new RxCallback<User, Integer>() {
                        @Override
                        public User onSubThreadExecute(Integer integer) {
                            // The reset must come before updateUser; in the other order, the
                            // chosen user would be cleared along with the rest.
                            SqlUtil.updateAllUserSelectedToDefault();
                            selectedUser.setSelected(true);
                            SqlUtil.updateUser(selectedUser.getId(),true);
                            return selectedUser;
                        }

                        @Override
                        public void onMainThreadExecute(User user) {
                            // Returns to the home tab and stores the user under all four keys, so
                            // every tab can read it when it is next shown.
                            mCurrentIndex = 0;
                            mGuideHome.setChecked(true);
                            mGuideYC.setChecked(false);
                            mGuideJY.setChecked(false);
                            mGuideMy.setChecked(false);
                            mSwitchUserMap.put("home", user);
                            mSwitchUserMap.put("jieyi", user);
                            mSwitchUserMap.put("yuncheng", user);
                            mSwitchUserMap.put("personal", user);
                            switchTab();
                            // With the home tab current, this visits slots 1 to 3 and clears
                            // isHandleNext only on a YuCheng fragment; null slots fail instanceof
                            // and are skipped.
                            for (int i=0;i< fragmentArray.length;i++) {
                                if (mCurrentIndex != i) {
                                    Fragment fragment = fragmentArray[i];
                                    if (fragment instanceof SaveFragment) {
                                        SaveFragment saveFragment = (SaveFragment) fragment;
                                        if (fragment instanceof YuChengFragment) {
                                            saveFragment.isHandleNext = false;
                                        }
                                    } 
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void switchUser(String order_sn,String username, int gender, long time, int status) {
        // Unlike the request-11 path, the home fragment is told directly through its own
        // switchUser, so "home" is not put into the map. The other three keys get a new User built
        // from the arguments, with no id set.
        mCurrentIndex = 0;
        mGuideHome.setChecked(true);
        mGuideYC.setChecked(false);
        mGuideJY.setChecked(false);
        mGuideMy.setChecked(false);
        switchTab();
        // After switchTab, slot 0 is never null here, because showFragment creates it on first
        // use.
        if (fragmentArray[mCurrentIndex] != null) {
            if (fragmentArray[mCurrentIndex] instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragmentArray[mCurrentIndex];
                homeFragment.switchUser(order_sn,username,gender,time,status);
            }
        }
        User user = new User();
        user.setUsername(username);
        user.setGender(gender);
        user.setTime(time);
        user.setStatus(status);
        user.setOrder_sn(order_sn);
        mSwitchUserMap.put("jieyi", user);
        mSwitchUserMap.put("yuncheng", user);
        mSwitchUserMap.put("personal", user);
    }

    @Override
    public void createUserUpdateOtherFragmentHeader(User user) {
        // The shown tab is skipped for the "home" and "yuncheng" keys. For example, with
        // mCurrentIndex 2, home, jieyi and personal are written but yuncheng is not; "jieyi" and
        // "personal" are always written.
        if (mCurrentIndex != 0) {
            mSwitchUserMap.put("home", user);
        }
        mSwitchUserMap.put("jieyi", user);
        if (mCurrentIndex != 2) {
            mSwitchUserMap.put("yuncheng", user);
        }
        mSwitchUserMap.put("personal", user);
        // Clears isHandleNext on the YuCheng fragment only when it is not the shown tab, as in the
        // request-11 path.
        for (int i=0;i< fragmentArray.length;i++) {
            if (mCurrentIndex != i) {
                Fragment fragment = fragmentArray[i];
                if (fragment instanceof SaveFragment) {
                    SaveFragment saveFragment = (SaveFragment) fragment;
                    if (fragment instanceof YuChengFragment) {
                        saveFragment.isHandleNext = false;
                    }
                }
            }
        }
    }

    @Override
    public Map<String, User> getSwitchUserMap() {
        return mSwitchUserMap;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromMyInfo(CsRecordBean.ListBean listBean) {
        // The birthday is multiplied by 1000 and passed as the time argument. The long literal
        // makes the product long, so a value such as 1,000,000,000 gives 1,000,000,000,000 without
        // int overflow, even if getBirthday returns an int.
        switchUser(listBean.getOrder_sn(),listBean.getUsername(),listBean.getGender(),listBean.getBirthday()* 1000L,listBean.getStatus());
    }

}
