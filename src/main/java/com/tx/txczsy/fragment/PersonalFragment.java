/*
 * The account header comes from LoginManager's cached data and is redrawn on every resume. refresh
 * also clears the order rows and, when logged in, starts a chain. getCsRecord asks for three
 * records, getServersInfo asks for their services by servers_id, and showServersInfoResult fills
 * names, pictures and urls before any row is drawn. EventBus brings login results and logouts
 * (type 2), and the fragment posts type 2 itself after its own logout. A tapped order either goes
 * out on EventBus or opens a web page, and an order picked in MyOrderActivity is re-posted on
 * EventBus.
 */
package com.tx.txczsy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dh.commonutilslib.ImageUtil;
import com.dh.commonutilslib.ToastUtils;
import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.txczsy.R;
import com.tx.txczsy.activity.Login2Activity;
import com.tx.txczsy.activity.MyInfoActivity;
import com.tx.txczsy.activity.MyOrderActivity;
import com.tx.txczsy.activity.VersionExplainActivity;
import com.tx.txczsy.bean.CommonBean;
import com.tx.txczsy.bean.CsRecordBean;
import com.tx.txczsy.bean.CsRecordServerInfo;
import com.tx.txczsy.bean.LoginEvent;
import com.tx.txczsy.presenter.MyContract;
import com.tx.txczsy.presenter.MyPresenter;
import com.tx.txczsy.utils.UILauncher;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的: the account, its latest orders, and the entries to profile, orders and version.
 */
public class PersonalFragment extends BaseFragment implements MyContract.IMyView {

    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_username)
    TextView mTvUsername;
    @BindView(R.id.layout_orders)
    LinearLayout mLayoutOrders;
    @BindView(R.id.tv_order_empty)
    TextView mTvOrderEmpty;
    @BindView(R.id.tv_logout)
    TextView mTvLogout;

    private MyPresenter mPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    public void initData(Bundle bundle) {
        mPresenter = new MyPresenter();
        mPresenter.attachView(this);
        // Registered here and unregistered only in onDestroy, so events also reach this fragment
        // while the tab is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView(View view) {
        // The header is used without a null check, so fragment_personal has to include it.
        mIvClose.setVisibility(View.GONE);
        mTvTitle.setText("我的");
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume redraws only the account header; the orders reload through refresh when the tab
        // is shown again or an event arrives.
        updateUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again reloads both the account and the orders, while hiding it does
        // nothing.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws the account and, when logged in, asks for the latest three orders.
     */
    private void refresh() {
        updateUI();
        // Clearing first shows the empty hint until the records arrive; when logged out, the hint
        // stays.
        showOrders(null);
        if (LoginManager.getInstance().isLogin()) {
            // Arguments 1 and 3 ask for the first page of three records, and the answer goes to
            // showCsRecordResult.
            mPresenter.getCsRecord(1, 3);
        }
    }

    private void updateUI() {
        if (LoginManager.getInstance().isLogin()) {
            UserData userData = LoginManager.getInstance().getUserData();
            // Shows the nickname, or the username when the nickname is null or empty.
            mTvUsername.setText(TextUtils.isEmpty(userData.getNickname()) ? "" + userData.getUsername() : userData.getNickname());
            if (TextUtils.isEmpty(userData.getAvatar())) {
                mIvAvatar.setImageResource(R.mipmap.icon_avatar_unknow);
            } else {
                ImageUtil.displayImageCircleCenterCrop(mContext, userData.getAvatar(), mIvAvatar, R.mipmap.icon_avatar_unknow);
            }
            mTvLogout.setVisibility(View.VISIBLE);
        } else {
            mIvAvatar.setImageResource(R.mipmap.icon_avatar_unknow);
            mTvUsername.setText("立即登录");
            mTvLogout.setVisibility(View.GONE);
        }
    }

    private void showOrders(List<CsRecordBean.ListBean> list) {
        mLayoutOrders.removeAllViews();
        // Both null and an empty list show the empty hint; null also returns before drawing any
        // rows.
        mTvOrderEmpty.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        if (list == null) {
            return;
        }
        for (final CsRecordBean.ListBean item : list) {
            // Inflating with the parent but attachToRoot false applies mLayoutOrders' layout
            // params; the row is then added by hand below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_order, mLayoutOrders, false);
            TextView tvStatus = view.findViewById(R.id.tv_cs_status);
            // Status 1 shows 已完成 in c_common, and any other value shows 未完成 in c_ff3333.
            tvStatus.setText(item.getStatus() == 1 ? "已完成" : "未完成");
            tvStatus.setTextColor(getResources().getColor(item.getStatus() == 1 ? R.color.c_common : R.color.c_ff3333));
            ((TextView) view.findViewById(R.id.tv_cs_name)).setText(item.getCs_name());
            ((TextView) view.findViewById(R.id.tv_cs_orderno)).setText(item.getOrder_sn());
            // item is final so that each row's listener captures its own record.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrder(item);
                }
            });
            mLayoutOrders.addView(view);
        }
    }

    /**
     * As on the orders page: this app's readings switch home to that person, others open their
     * page.
     */
    private void openOrder(CsRecordBean.ListBean listBean) {
        // The url must already be filled from the servers info, since a null url throws at
        // contains. A url containing ysmyxp or bzzsy posts the record itself; any other opens
        // s_url2, built from the url and the order number, in a web page.
        if (listBean.getUrl().contains("ysmyxp") || listBean.getUrl().contains("bzzsy")) {
            EventBus.getDefault().post(listBean);
        } else {
            UILauncher.startWebActivity(mContext, getString(R.string.s_url2, listBean.getUrl(),
                    listBean.getOrder_sn()), listBean.getCs_pic(), listBean.getCs_name(), true, "测算");
        }
    }

    @OnClick({R.id.layout_login, R.id.layout_info, R.id.layout_order, R.id.layout_version_explain, R.id.tv_logout})
    public void onClick(View v) {
        // Version explain and logout need no login check. The other three entries open the login
        // screen when logged out, passing from 0 for the order entry and 2 for the rest.
        switch (v.getId()) {
            case R.id.layout_version_explain:
                startActivity(new Intent(mContext, VersionExplainActivity.class));
                break;
            case R.id.tv_logout:
                mPresenter.logout();
                break;
            default:
                if (!LoginManager.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, Login2Activity.class);
                    intent.putExtra("from", v.getId() == R.id.layout_order ? 0 : 2);
                    startActivity(intent);
                } else if (v.getId() == R.id.layout_order) {
                    // Request code 41 is matched in onActivityResult to forward the chosen order.
                    startActivityForResult(new Intent(mContext, MyOrderActivity.class), 41);
                } else {
                    startActivity(new Intent(mContext, MyInfoActivity.class));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is forwarded, and the orderItem extra is posted on EventBus
        // as is, so subscribers of its type receive it like a tapped row.
        if (requestCode == 41 && resultCode == Activity.RESULT_OK && data != null) {
            EventBus.getDefault().post(data.getSerializableExtra("orderItem"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(LoginEvent loginEvent) {
        // If the login screen already loaded the user info, refresh at once; otherwise fetch it
        // here, and showUserInfoResult refreshes afterwards.
        if (loginEvent.isGetUserInfoSuccess()) {
            refresh();
        } else {
            mPresenter.getUserInfo();
        }
    }

    /**
     * Type 2: the account was logged out on another screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonBean commonBean) {
        if (commonBean.getType() == 2) {
            refresh();
        }
    }

    @Override
    public void showUserInfoResult(UserData userData) {
        // Saved before refresh so that updateUI reads the new data from LoginManager.
        LoginManager.getInstance().saveUserData(userData);
        refresh();
    }

    @Override
    public void showUserInfoFailed(int resultCode, String errorMsg) {
        ToastUtils.showToast(mContext, errorMsg);
    }

    @Override
    public void showCsRecordResult(CsRecordBean csRecordBean) {
        List<CsRecordBean.ListBean> list = csRecordBean.getList();
        // An empty list skips the servers lookup and shows the empty hint at once.
        if (list.isEmpty()) {
            showOrders(list);
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (CsRecordBean.ListBean listBean : list) {
            // Ids are joined with commas and closed with 0, so ids 5 and 7 give "5,7,0". The list
            // itself is passed along so the answer can be matched back to these records.
            builder.append(listBean.getServers_id()).append(",");
        }
        builder.append("0");
        mPresenter.getServersInfo(list, builder.toString());
    }

    @Override
    public void showCsResultFailed(int resultCode, String errorMsg) {
        ToastUtils.showToast(mContext, errorMsg);
    }

    @Override
    public void showLogout() {
        ToastUtils.showToast(mContext, "退出成功");
        // The uid is read before LoginManager.logout, so the push alias to remove is still known.
        // The type 2 event posted afterwards also reaches this fragment, which then refreshes.
        MiPushClient.unsetAlias(mContext, String.valueOf(LoginManager.getInstance().getUserData().getUid()), null);
        LoginManager.getInstance().logout();
        CommonBean commonBean = new CommonBean();
        commonBean.setType(2);
        EventBus.getDefault().post(commonBean);
    }

    @Override
    public void showLogoutFailed(int resultCode, String errorMsg) {
        ToastUtils.showToast(mContext, "退出失败");
    }

    @Override
    public void showServersInfoResult(Map<String, CsRecordServerInfo> serversInfo, List<CsRecordBean.ListBean> currentList) {
        for (CsRecordBean.ListBean listBean : currentList) {
            // Every record's servers_id, as a string, must be a key in serversInfo, since a
            // missing key gives null and getName would throw.
            CsRecordServerInfo info = serversInfo.get(String.valueOf(listBean.getServers_id()));
            listBean.setCs_name(info.getName());
            listBean.setCs_pic(info.getPic());
            listBean.setUrl(info.getUrl());
        }
        // Rows are drawn only after this fill, which openOrder's url check needs.
        showOrders(currentList);
    }

    @Override
    public void showServersInfoFailed(int resultCode, String errorMsg) {
        ToastUtils.showToast(mContext, errorMsg);
    }

    @Override
    public void showError(String resultCode, String message) {

    }

    @Override
    public void complete() {

    }
}
