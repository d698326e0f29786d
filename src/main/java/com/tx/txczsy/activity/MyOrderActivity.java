/*
 * Lists the user's orders in pages of 10 and loads further pages when the list is pulled up. Each
 * page is fetched through MyOrderPresenter in two steps. First come the order records, then server
 * info for their servers_id values, which fills in each row's name, picture and URL before the
 * rows are shown. mPage, isLoadMore and mList are shared by the load-more listener and the result
 * callbacks, which step the page back when a load-more fails or returns nothing. Tapping an order
 * either returns it to the calling screen as a result or opens it in a web page.
 */
package com.tx.txczsy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.ScreenUtils;
import com.dh.commonutilslib.ToastUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.CsRecordBean;
import com.tx.txczsy.bean.CsRecordServerInfo;
import com.tx.txczsy.presenter.MyOrderContract;
import com.tx.txczsy.presenter.MyOrderPresenter;
import com.tx.txczsy.utils.UILauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */

public class MyOrderActivity extends BaseActivity implements MyOrderContract.IMyOrderView {

    @BindView(R.id.refreshLayout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.listView)
    ListView mLv;

    private MyOrderPresenter mPresenter;
    private CommonAdapter mAdapter;

    /**
     * One-based page number. It is raised before a load-more request and lowered again when that
     * page fails or is empty, so the next pull asks for the same page.
     */
    private int mPage = 1;
    /**
     * Chooses whether results are appended or replace the list, and which refresh indicator is
     * finished.
     */
    private boolean isLoadMore = false;
    /**
     * Backing list of the adapter. It is cleared or appended to only in the result callbacks.
     */
    private List<CsRecordBean.ListBean> mList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter = new MyOrderPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initView() {
        mLayoutHeader.setBackgroundColor(Color.WHITE);
        mIvClose.setImageResource(R.mipmap.icon_back2);
        mTvTitle.setText("我的订单");
        mTvTitle.setTextColor(getResources().getColor(R.color.c_order_title_color));
        mTvTitle.setTextSize(17);

        ProgressLayout headerView = new ProgressLayout(this);
        mRefreshLayout.setHeaderView(headerView);

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if(LoginManager.getInstance().isLogin()){
                    isLoadMore = true;
                    // The page is advanced before the request, and the callbacks undo this on
                    // failure or an empty page.
                    mPage++;

                    getCsRecord();
                }else{
                    // Logged-out users get no request, so the indicator is stopped here.
                    refreshLayout.finishLoadmore();
                }
            }
        });

        View spacerView = new View(this);
        // A 5dp spacer header sits above the orders, which shifts every row position by one.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPxInt(this, 5));
        spacerView.setLayoutParams(params);
        mLv.addHeaderView(spacerView);
        mAdapter = new CommonAdapter<CsRecordBean.ListBean>(this, mList, R.layout.item_order) {
            @Override
            public void convert(ViewHolder viewHolder, final CsRecordBean.ListBean item, int position) {
                TextView tvName = viewHolder.getView(R.id.tv_cs_name);
                TextView tvStatus = viewHolder.getView(R.id.tv_cs_status);
                TextView tvOrderNo = viewHolder.getView(R.id.tv_cs_orderno);

                // Status 1 shows as done in the common color. Any other value shows as not done in
                // red.
                if(item.getStatus() == 1){
                    tvStatus.setText("已完成");
                    tvStatus.setTextColor(getResources().getColor(R.color.c_common));
                }else{
                    tvStatus.setText("未完成");
                    tvStatus.setTextColor(getResources().getColor(R.color.c_ff3333));
                }

                tvName.setText(item.getCs_name());
                tvOrderNo.setText(item.getOrder_sn());
            }
        };
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header positions are skipped: tapping the spacer at position 0 does nothing, and
                // position 3 maps to mList index 2.
                if(position - mLv.getHeaderViewsCount() >= 0){
                    CsRecordBean.ListBean listBean = mList.get(position - mLv.getHeaderViewsCount());

                    // Orders whose URL contains "ysmyxp" or "bzzsy" are returned to the caller
                    // under "orderItem" with RESULT_OK. Others open a web page whose address is
                    // built from s_url2 with the URL and the order number.
                    if(listBean.getUrl().contains("ysmyxp") || listBean.getUrl().contains("bzzsy")){
                        Intent intent = new Intent();
                        intent.putExtra("orderItem", listBean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        UILauncher.startWebActivity(MyOrderActivity.this, getString(R.string.s_url2, listBean
                                .getUrl(), listBean.getOrder_sn()), listBean.getCs_pic(), listBean.getCs_name(), true, "测算");
                    }
                }
            }
        });

        LoadingUtil.showDefaultProgressBar(this);
        getCsRecord();
    }

    private void getCsRecord() {
        // Always asks for 10 records of the current page.
        mPresenter.getCsRecord(10, mPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPresenter.detachView();
    }

    private void completeRefresh() {
        // Stops whichever indicator started the request.
        if(isLoadMore){
            mRefreshLayout.finishLoadmore();
        }else{
            mRefreshLayout.finishRefreshing();
        }
    }

    @Override
    public void showCsRecordResult(CsRecordBean csRecordBean) {
        // Joins the page's server ids, each followed by a comma, and ends with "0": ids 7 and 9
        // give "7,9,0". The progress bar stays open until the server-info step reports back.
        StringBuilder builder = new StringBuilder();
        List<CsRecordBean.ListBean> list = csRecordBean.getList();
        if (list.size() > 0) {
            for(int i=0; i<list.size(); i++){
                CsRecordBean.ListBean listBean = list.get(i);
                builder.append(listBean.getServers_id());
                builder.append(",");
            }
            builder.append("0");
            mPresenter.getServersInfo(list, builder.toString());
        } else {
            LoadingUtil.closeProgressBar();
            completeRefresh();

            // An empty load-more page rolls the page back and adds nothing. An empty first load
            // clears the list.
            if (isLoadMore){
                mPage--;

                mList.addAll(csRecordBean.getList());
            }else{
                mList.clear();
                mList.addAll(csRecordBean.getList());
            }
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showCsResultFailed(int resultCode, String errorMsg) {
        LoadingUtil.closeProgressBar();
        completeRefresh();
        if (isLoadMore) {
            // The failed page is asked again by the next load-more.
            mPage--;
        }
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void showServersInfoResult(Map<String, CsRecordServerInfo> data, List<CsRecordBean.ListBean> list) {
        LoadingUtil.closeProgressBar();
        completeRefresh();

        for (CsRecordBean.ListBean listBean : list) {
            // Server info is keyed by the id as a string. Name, picture and URL are copied onto
            // each order before the rows are shown.
            CsRecordServerInfo csRecordServerInfo = data.get(String.valueOf(listBean.getServers_id()));
            listBean.setCs_name(csRecordServerInfo.getName());
            listBean.setCs_pic(csRecordServerInfo.getPic());
            listBean.setUrl(csRecordServerInfo.getUrl());
        }

        // Load-more appends. Otherwise the first page replaces the list.
        if (isLoadMore){
            mList.addAll(list);
        }else{
            mList.clear();
            mList.addAll(list);
        }
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showServersInfoFailed(int resultCode, String errorMsg) {
        // A failure in this second step discards the records already fetched, so nothing from this
        // page is added.
        LoadingUtil.closeProgressBar();
        completeRefresh();
        if (isLoadMore) {
            mPage--;
        }
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void showError(String resultCode, String message) {

    }

    @Override
    public void complete() {

    }
}
