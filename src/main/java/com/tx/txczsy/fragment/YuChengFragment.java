/*
 * Shows one person's fortune reading on the fortune tab. SaveFragment drives the switching:
 * initView and each switched person go through loadUser, which picks a User on a worker thread.
 * showUser then fills the header, renders the JSON sections of getCsData and sets the lock from
 * getStatus. A person with no stored reading is fetched by order number and shown again when it
 * arrives, but only if that person is still mUser. paySuccess, called from outside, flips the
 * shown person to paid without reloading anything.
 */
package com.tx.txczsy.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonutilslib.AssetsUtil;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.UIViewUtil;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.Liunian2019Bean;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.Shengxiao2019Bean;
import com.tx.txczsy.bean.ShengxiaoyunchengBean;
import com.tx.txczsy.bean.ShiniandayunBean;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.enums.Gender;
import com.tx.txczsy.net.HttpManager;
import com.tx.txczsy.utils.CzsyUtil;
import com.tx.txczsy.utils.DateUtil;
import com.tx.txczsy.utils.SqlUtil;
import com.tx.txczsy.utils.UILauncher;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 2: the selected person's fortune sections from their reading (the sample's with nobody
 * selected). While the person is unpaid only the zodiac fortune shows, with an unlock that opens
 * the pay screen for request 13.
 */
public class YuChengFragment extends SaveFragment {
    @BindView(R.id.tv_item_username)
    TextView mTvUsername;
    @BindView(R.id.tv_item_date)
    TextView mTvDate;
    @BindView(R.id.tv_shengxiaoyuncheng)
    TextView mTvShengxiaoyuncheng;
    @BindView(R.id.layout_content)
    View mLayoutContent;
    @BindView(R.id.tv_shengxiao2019)
    TextView mTvShengxiao2019;
    @BindView(R.id.tv_liunian2019)
    TextView mTvLiunian2019;
    @BindView(R.id.layout_dayun)
    LinearLayout mLayoutDayun;
    @BindView(R.id.layout_unlock)
    View mLayoutUnlock;

    /**
     * The person on screen, set only by showUser; loadReading and paySuccess compare against it,
     * and onClick does nothing while it is null.
     */
    private User mUser;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_yuncheng;
    }

    @Override
    public void initData(Bundle bundle) {
        // Selects this tab's entry in getSwitchUserMap() for takeSwitchedUser.
        mSwitchKey = "yuncheng";
    }

    @Override
    public void initView(View view) {
        mTvTitle.setText("运程");
        UIViewUtil.gone(mIvClose);
        // With no unseen switched person this passes null, which shows the selected person or the
        // sample.
        loadUser(takeSwitchedUser());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // If the base call took a switched person, switchUser has already set isHandleNext back to
        // true, so the branch below does not load a second time.
        super.onHiddenChanged(hidden);
        // The person changed while this tab was hidden and no switched person was handed over.
        if (!hidden && !isHandleNext) {
            isHandleNext = true;
            // A null argument makes loadUser re-read the table, so the newly selected person shows
            // even without a map entry.
            loadUser(null);
        }
    }

    @Override
    public void switchUser(boolean isNeedJump, User user) {
        // Marks the change as handled so the next showing does not reload from the table.
        isHandleNext = true;
        loadUser(user);
    }

    /**
     * Finds the local record of the switched person with the status it was switched with, or else
     * the selected one, or else the sample. A switched person without an order number is the sample.
     */
    private void loadUser(final User switched) {
        RxUtil.execute(new RxCallback<User, Integer>() {
            @Override
            public User onSubThreadExecute(Integer integer) {
                // The switched status overrides the stored one: a local record at status 0
                // switched in with status 1 shows unlocked.
                if (switched != null && !TextUtils.isEmpty(switched.getOrder_sn())) {
                    User local = SqlUtil.queryUser(switched);
                    if (local == null) {
                        // Not saved locally yet: the handed-over object is shown as is, and
                        // fetched from the server if it carries no reading.
                        return switched;
                    }
                    local.setStatus(switched.getStatus());
                    return local;
                }
                // When a person was switched in, the selected one in the table is never consulted.
                if (switched == null) {
                    for (User user : SqlUtil.queryUser()) {
                        if (user.isSelected()) {
                            return user;
                        }
                    }
                }
                // Also reached when nobody is selected; the sample takes the data object of the
                // bundled asset as its reading, so it never needs a fetch.
                try {
                    JSONObject data = new JSONObject(new String(AssetsUtil.readAssets(mContext, "czsy_default_info.json"), "utf-8")).getJSONObject("data");
                    User sample = User.generateDefaultUser();
                    sample.setCsData(data.toString());
                    return sample;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a read or parse failure nothing is shown and mUser keeps its previous
                    // value.
                    return null;
                }
            }

            @Override
            public void onMainThreadExecute(User user) {
                if (user != null) {
                    showUser(user);
                    // The person is shown first with only the header and lock, then refilled by
                    // loadReading when the reading arrives.
                    if (TextUtils.isEmpty(user.getCsData())) {
                        loadReading(user);
                    }
                }
            }
        });
    }

    /**
     * A person with no saved reading gets it from the server by order number.
     */
    private void loadReading(final User user) {
        HttpManager.getCzsyData(user.getOrder_sn(), new IResponseCallback2<String>() {
            @Override
            public void onNext(String s) {
                // Drops the answer if another person was shown meanwhile or the fragment is
                // detached; the reading is kept on the User object only, and this method writes
                // nothing to the table.
                if (user == mUser && isAdded()) {
                    user.setCsData(s);
                    showUser(user);
                }
            }

            @Override
            public void onError(int resultCode, String errorMsg) {
                ToastUtils.showToast(mContext, errorMsg);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void showUser(User user) {
        mUser = user;
        // Any gender value other than the female type shows as male.
        String gender = user.getGender() == Gender.FEMALE.getType() ? "女" : "男";
        mTvUsername.setText(user.getUsername() + "  " + gender);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(user.getTime());
        // getTime is read as epoch milliseconds; one is added to the month because Calendar counts
        // months from 0, e.g. MONTH 0 prints as 1.
        mTvDate.setText(getString(R.string.s_time, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), DateUtil.getHour(calendar.get(Calendar.HOUR_OF_DAY))));
        // Clearing first stops the previous person's text from staying where the new reading lacks
        // a section or fails to parse.
        mTvShengxiaoyuncheng.setText("");
        mTvShengxiao2019.setText("");
        mTvLiunian2019.setText("");
        mLayoutDayun.removeAllViews();
        if (!TextUtils.isEmpty(user.getCsData())) {
            try {
                showSections(new JSONObject(user.getCsData()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even when the reading is missing or broken, so the lock always follows the new
        // person's status.
        showOrHideLock();
    }

    private void showSections(JSONObject json) {
        // Each section is optional: optJSONObject gives null for a missing key or a non-object
        // value, and that section stays empty.
        JSONObject obj = json.optJSONObject("shengxiaoyuncheng");
        if (obj != null) {
            ShengxiaoyunchengBean bean = CzsyUtil.formatShengxiaoyuncheng(obj.toString());
            mTvShengxiaoyuncheng.setText("生肖: " + bean.getShengxiao() + "\n" + bean.getContent());
        }
        obj = json.optJSONObject("shengxiao2019");
        if (obj != null) {
            Shengxiao2019Bean bean = CzsyUtil.formatShengxiao2019(obj.toString());
            mTvShengxiao2019.setText("综合: " + bean.getZonghe() + "\n事业: " + bean.getShiye() + "\n财运: " + bean.getCaiyun()
                    + "\n感情: " + bean.getGanqing() + "\n健康: " + bean.getJiankang());
        }
        obj = json.optJSONObject("liunian2019");
        if (obj != null) {
            Liunian2019Bean bean = CzsyUtil.formatLiunian2019(obj.toString());
            mTvLiunian2019.setText(bean.getGanzhi() + "年\n" + bean.getContent());
        }
        obj = json.optJSONObject("shiniandayun");
        if (obj != null) {
            ShiniandayunBean bean = CzsyUtil.formatShiniandayun(obj.toString());
            if (bean.getList() != null) {
                for (ShiniandayunBean.DayunBean dayun : bean.getList()) {
                    // Inflated against the container with attachToRoot false, so the item gets its
                    // layout params and addView attaches it once.
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_dayun, mLayoutDayun, false);
                    tv.setText(dayun.getYears() + "  " + dayun.getGanzhi() + "\n" + dayun.getContent());
                    mLayoutDayun.addView(tv);
                }
            }
        }
    }

    private void showOrHideLock() {
        // Only status 1 counts as paid; every other value hides the reading behind the unlock
        // view.
        if (mUser.getStatus() == 1) {
            UIViewUtil.visible(mLayoutContent);
            UIViewUtil.gone(mLayoutUnlock);
        } else {
            UIViewUtil.gone(mLayoutContent);
            UIViewUtil.visible(mLayoutUnlock);
        }
    }

    @OnClick(R.id.tv_unlock)
    public void onClick(View view) {
        if (mUser != null) {
            // The pay request is built from the order fields of the person on screen, the sample
            // included.
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrder_sn(mUser.getOrder_sn());
            orderInfo.setOrder_title(mUser.getOrder_title());
            orderInfo.setBusiness_types(mUser.getBusiness_types());
            orderInfo.setMoney(mUser.getMoney());
            orderInfo.setRelation(mUser.getRelation());
            UILauncher.jumpToPayActivity(mContext, mUser.getTime(), mUser.getUsername(), String.valueOf(mUser.getGender()), mUser.getId(), 13, orderInfo);
        }
    }

    /**
     * The pay screen saw the order paid for localUserId: the whole reading shows.
     */
    public void paySuccess(int localUserId) {
        // Matches by local table id; only the in-memory person changes, and the sections showUser
        // already rendered are revealed.
        if (mUser != null && mUser.getId() == localUserId) {
            mUser.setStatus(1);
            showOrHideLock();
        }
    }
}
