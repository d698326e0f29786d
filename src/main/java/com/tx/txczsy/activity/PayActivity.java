/*
 * Shows an order summary (name, gender, solar and lunar time, order number, price) and a two-hour
 * countdown, then takes payment through Alipay or WeChat Pay. Two callbacks start the flow.
 * initView calls getOrderInfoPre with false, so showOrderInfoPre refreshes the price and requests
 * pay types, and showPayTypeResult filters them and preselects the first. The pay button calls
 * getOrderInfoPre with true, so showOrderInfoPre calls launchPay with the fresh price, and the
 * presenter answers through one of the two launch callbacks. A successful Alipay callback or a
 * WeChat EventBus event then starts polling getOrderStatusAfterPay through showOrderInfoAfterPay
 * until the order is paid or retries run out. mPayType, mPayTypeList and mOrderInfo are shared by
 * these callbacks.
 */
package com.tx.txczsy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.ImageUtil;
import com.dh.commonutilslib.SystemUtil;
import com.dh.commonutilslib.TimeUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.mysharelib.utils.WXPayApiUtil;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.CommonBean;
import com.tx.txczsy.bean.LoginEvent;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.OrderInfoPre;
import com.tx.txczsy.bean.WxPayBean;
import com.tx.txczsy.presenter.PayContract;
import com.tx.txczsy.presenter.PayPresenter;
import com.tx.txczsy.utils.DateUtil;
import com.tx.txczsy.utils.SqlUtil;
import com.tx.txczsy.utils.alipay.AlipayCallback;
import com.tx.txczsy.utils.alipay.AlipayUtil;
import com.tx.txczsy.view.NoScrollListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseActivity implements PayContract.IPayView {
    private PayPresenter mPresenter;
    private String mUsername;
    private CommonAdapter mAdapter;
    @BindView(R.id.tv_username)
    TextView mTvUsername;
    @BindView(R.id.tv_order_number)
    TextView mTvOrderNum;
    @BindView(R.id.tv_xinli)
    TextView mTvXinli;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    @BindView(R.id.tv_lunar)
    TextView mTvLunar;
    @BindView(R.id.tv_time_down)
    TextView mTvTimeDown;
    @BindView(R.id.tv_gender)
    TextView mTvGender;
    private String mGender;
    private OrderInfo mOrderInfo;
    private List<BaseCSItem> mPayTypeList = new ArrayList<>();
    /**
     * Empty means no method is chosen, and the pay button refuses to continue. It is set by
     * tapping a row or by the default choice in showPayTypeResult.
     */
    private String mPayType = "";
    private WXPayApiUtil mWxPayApiUtil;
    /**
     * Epoch milliseconds from the Intent, shown in initView as a solar date and hour and converted
     * to lunar strings. It is 0 if absent.
     */
    private long mTime;

    @BindView(R.id.listView)
    NoScrollListView mLv;
    /**
     * Local database id used by SqlUtil.updateUser after each status check and returned to the
     * caller when payment succeeds. It is 0 if the extra is missing.
     */
    private int mLocalUserId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mUsername = getIntent().getStringExtra("username");
        mGender = getIntent().getStringExtra("gender");
        mLocalUserId = getIntent().getIntExtra("localUserId", 0);
        mTime = getIntent().getLongExtra("time", 0);
        // initView reads this without a null check, so the launching Intent must carry an
        // orderInfo extra.
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        mPresenter = new PayPresenter();
        mPresenter.attachView(this);
        // Registration lets wxPayResult receive the WeChat Pay outcome. It is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        mLayoutHeader.setBackgroundColor(Color.parseColor("#bb8c5e"));
        mTvUsername.setText("命主姓名: " + mUsername);
        // Only "1" selects the first label. Any other value, including a missing extra, takes the
        // else branch.
        if ("1".equals(mGender)) {
            mTvGender.setText("命主性别: 女");
        } else {
            mTvGender.setText("命主性别: 男");
        }
        // Initial price from the Intent, later replaced by the server price in showOrderInfoPre.
        mTvPrice.setText(String.valueOf(mOrderInfo.getMoney()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;// +1是因为月份的值是从0开始的
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//24小时返回
        // Month and day are padded to two digits but the hour is not: month 3, day 5, hour 9 give
        // "03月05日 9时".
        mTvXinli.setText(String.format("新历: %1$d年%2$02d月%3$02d日 %4$d时", year, month, day, hour));
        // Takes the one-based month. Index 0 of the result holds the lunar month string and index
        // 1 the lunar day.
        String[] lunarMonthDayString = DateUtil.getLunarMonthDayString(year, month, day);
        mTvLunar.setText(String.format("农历: %1$s年%2$s%3$s %4$s时", DateUtil.getLunarYearString(year), lunarMonthDayString[0], lunarMonthDayString[1], DateUtil.getHour(hour)));
        mTvOrderNum.setText(mOrderInfo.getOrder_sn());
        mAdapter = new CommonAdapter<BaseCSItem>(this, mPayTypeList, R.layout.item_paytype) {
            @Override
            public void convert(ViewHolder holder, final BaseCSItem item, int position) {
                ImageView icon = holder.getView(R.id.iv);
                ImageView ivCheck = holder.getView(R.id.iv_check_alipay);
                TextView tvPayType = holder.getView(R.id.tv_paytype);
                tvPayType.setText(item.getTitle());
                ImageUtil.displayImage(PayActivity.this, item.getImage(), icon);
                // The check icon follows each item's selected flag. The row index is stored as a
                // tag so the click listener finds the right item.
                if (item.isSelected()) {
                    ivCheck.setImageResource(R.mipmap.icon_pay_check);
                } else {
                    ivCheck.setImageResource(R.drawable.shape_pay_uncheck);
                }
                ivCheck.setTag(position);
                ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        BaseCSItem baseCSItem = mPayTypeList.get(pos);
                        // Tapping the selected row does nothing. Otherwise the tapped row becomes
                        // the only selected one, mPayType follows it, and the list redraws.
                        // Example: row 0 selected, tap row 2, then row 2 is true, rows 0 and 1 are
                        // false, and mPayType is row 2's paytype.
                        if (!baseCSItem.isSelected()) {
                            baseCSItem.setSelected(true);
                            mPayType = baseCSItem.getPaytype();
                            for (int i = 0; i < mPayTypeList.size(); i++) {
                                if (i != pos) {
                                    mPayTypeList.get(i).setSelected(false);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

            }
        };
        mLv.setAdapter(mAdapter);
        // Counts down two hours in one-second ticks. It only updates the label; onFinish just
        // shows zeros.
        countDownTimer.start();

        LoadingUtil.showDefaultProgressBar(this);
        // Passing false makes showOrderInfoPre refresh the price and load pay types instead of
        // launching payment.
        mPresenter.getOrderInfoPre(mOrderInfo.getOrder_sn(), false);
    }

    @OnClick({R.id.tv_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pay:
                //根据id号发起支付
                if (TextUtils.isEmpty(mPayType)) {
                    ToastUtils.showToast(this, "请选择支付方式");
                    return;
                }
                LoadingUtil.showDefaultProgressBar(this);
                // The price is fetched again before paying. Passing true makes showOrderInfoPre
                // call launchPay with that fresh amount.
                mPresenter.getOrderInfoPre(mOrderInfo.getOrder_sn(), true);
                break;
        }
    }

    private CountDownTimer countDownTimer = new CountDownTimer(2L * 60 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isFinishing()) {
                // The isFinishing guard stops ticks from writing to a closing screen. Example:
                // 3,725,000 ms left becomes 3725 seconds before formatting.
                String time = TimeUtil.convertSecondsToTime(millisUntilFinished / 1000);
                mTvTimeDown.setText("优惠倒计时: " + time);
            }
        }

        @Override
        public void onFinish() {
            mTvTimeDown.setText("优惠倒计时: 00:00:00");
        }
    };

    @Override
    public void showError(String resultCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        // Stops the ticks once the screen is gone. mWxPayApiUtil exists only if WeChat Pay was
        // launched.
        countDownTimer.cancel();
        if (mWxPayApiUtil != null) {
            mWxPayApiUtil.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showPayTypeResult(ArrayList<BaseCSItem> list) {
        LoadingUtil.closeProgressBar();
        mPayTypeList.clear();
        int versionCode = SystemUtil.getVersionCode(PayActivity.this);
        // keep only pay types that are shown and supported by this app version
        for (int i = 0; i < list.size(); ) {
            BaseCSItem baseCSItem = list.get(i);
            // i advances only when an item is kept, because remove shifts the next item into index
            // i. Example: with versionCode 20, a shown item needing "18" stays, one needing "25"
            // is removed, and any item whose isshow is not "1" is removed. The presenter's list is
            // changed in place.
            if ("1".equals(baseCSItem.getIsshow()) && versionCode >= Integer.valueOf(baseCSItem.getVersioncode())) {
                i++;
            } else {
                list.remove(i);
            }
        }
        mPayTypeList.addAll(list);
        // The first remaining type becomes the default. If none remain, mPayType keeps its
        // previous value.
        if (mPayTypeList.size() > 0) {
            BaseCSItem baseCSItem = mPayTypeList.get(0);
            baseCSItem.setSelected(true);
            mPayType = baseCSItem.getPaytype();
        }
        // Redraws only once initView has created the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPayTypeFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showLaunchAlipayPayResult(String data) {
        LoadingUtil.closeProgressBar();
        AlipayUtil alipayUtil = new AlipayUtil();
        // Success starts status polling at attempt 1. Failure only shows a toast, so the user can
        // press pay again.
        alipayUtil.startPay(PayActivity.this, data, new AlipayCallback() {
            @Override
            public void onSuccess(String resultStatus, Map<String, String> map, String result) {
                LoadingUtil.showProgressBar(PayActivity.this, "订单支付状态确认中", true);
                mPresenter.getOrderStatusAfterPay(mOrderInfo.getOrder_sn(), 1);
            }

            @Override
            public void onFailed(String resultStatus) {
                ToastUtils.showToast(PayActivity.this, "支付失败");
            }
        });
    }

    @Override
    public void showLaunchWxPayResult(WxPayBean bean) {
        LoadingUtil.closeProgressBar();
        // Kept in a field so onDestroy can call clear() on it.
        mWxPayApiUtil = new WXPayApiUtil(PayActivity.this, bean.getAppid());
        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.packageValue = bean.getPackageX();
        req.nonceStr = bean.getNoncestr();
        // PayReq takes the timestamp as a string.
        req.timeStamp = String.valueOf(bean.getTimestamp());
        req.sign = bean.getSign();
        mWxPayApiUtil.sendPayReq(req);
    }

    @Override
    public void showLaunchPayFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(PayActivity.this, msg);
    }

    @Override
    public void showOrderInfoPre(final OrderInfoPre orderInfoPre, boolean isLaunchPay) {
        // The server price overwrites both the label and mOrderInfo, so any later read of
        // mOrderInfo's money sees it.
        mTvPrice.setText(String.valueOf(orderInfoPre.getMoney()));
        mOrderInfo.setMoney(orderInfoPre.getMoney());
        if (isLaunchPay) {
            // The last argument formats the s_url string resource with a fixed segment and the
            // order number.
            mPresenter.launchPay(mOrderInfo.getOrder_title(), mPayType, mOrderInfo.getBusiness_types(),
                    mOrderInfo.getRelation(), orderInfoPre.getMoney(),
                    getString(R.string.s_url, "ysmyxp", mOrderInfo.getOrder_sn()));
        }else{
            // The answer arrives in showPayTypeResult or showPayTypeFailed.
            mPresenter.getPayType("108","10");
        }
    }

    @Override
    public void showOrderInfoAfterPay(final OrderInfoPre orderInfoPre, final int requestTimes) {
        // The local record is updated with whatever status came back, paid or not.
        SqlUtil.updateUser(mLocalUserId, orderInfoPre.getStatus());
        // Status 1 ends polling: the caller gets RESULT_OK with localUserId and the screen
        // finishes.
        if (orderInfoPre.getStatus() == 1) {
            LoadingUtil.closeProgressBar();
            Intent intent = new Intent();
            intent.putExtra("localUserId", mLocalUserId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Polling starts at 1 and retries every 500 ms while requestTimes is below 6, so at
            // most six requests are made before the failure toast. The delay is posted on
            // mTvUsername only for its handler.
            if (requestTimes < 6) {
                mTvUsername.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.getOrderStatusAfterPay(orderInfoPre.getOrder_sn(), requestTimes + 1);
                    }
                }, 500);
            } else {
                LoadingUtil.closeProgressBar();
                ToastUtils.showToast(PayActivity.this, "订单支付状态确认失败");
            }
        }
    }

    @Override
    public void showOrderInfoPreFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(PayActivity.this, msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(LoginEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(CommonBean event) {
        // Type 15 starts the same status polling as Alipay success. Types 16 and 17 show the
        // pay-failed and pay-cancel strings. Other types are ignored.
        switch (event.getType()) {
            case 15://成功
                LoadingUtil.showProgressBar(this, "订单支付状态确认中", true);
                mPresenter.getOrderStatusAfterPay(mOrderInfo.getOrder_sn(), 1);
                break;
            case 16:
                ToastUtils.showToast(this, R.string.s_pay_failed);
                break;
            case 17:
                ToastUtils.showToast(this, R.string.s_pay_cancel);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
