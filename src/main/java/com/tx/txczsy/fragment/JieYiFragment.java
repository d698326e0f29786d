/*
 * Two presenters feed two lists. JieYiPresenter answers this fragment, which handles the person
 * card and the main list. JieYiSubPresenter answers mSubView, which handles the sub list. Both are
 * attached in initData and detached in onDestroy. initView sets up the adapters and tap listeners
 * before any request starts. It then shows either a user handed over by SaveFragment or asks for
 * the selected user, and falls back to the sample's data when there is none. Results replace each
 * list's contents in place.
 */
package com.tx.txczsy.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dh.commonutilslib.ImageUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.UIViewUtil;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.CZSYData;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.enums.Gender;
import com.tx.txczsy.presenter.JieYiContract;
import com.tx.txczsy.presenter.JieYiPresenter;
import com.tx.txczsy.presenter.JieYiSubContract;
import com.tx.txczsy.presenter.JieYiSubPresenter;
import com.tx.txczsy.utils.DateUtil;
import com.tx.txczsy.utils.UILauncher;
import com.tx.txczsy.view.NoScrollListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tab 1: the selected person (or the sample) and two article lists from the server; a tap opens
 * the article.
 */
public class JieYiFragment extends SaveFragment implements JieYiContract.IJieYiView {
    @BindView(R.id.tv_item_username)
    TextView mTvUsername;
    @BindView(R.id.tv_item_gender)
    TextView mTvGender;
    @BindView(R.id.tv_item_date)
    TextView mTvDate;
    @BindView(R.id.iv_gender)
    ImageView mIvAvatar;
    @BindView(R.id.lv_sub)
    NoScrollListView mLvSub;
    @BindView(R.id.listView)
    NoScrollListView mLv;

    private JieYiPresenter mPresenter;
    private JieYiSubPresenter mSubPresenter;
    /**
     * The adapters and tap listeners hold these same list objects, so results must clear and
     * refill them; assigning new lists would leave both showing stale data.
     */
    private List<BaseCSItem> mList = new ArrayList<>();
    private List<BaseCSItem> mSubList = new ArrayList<>();
    private CommonAdapter<BaseCSItem> mAdapter;
    private CommonAdapter<BaseCSItem> mSubAdapter;

    /**
     * A separate anonymous view lets the sub presenter report into mSubList without clashing with
     * this fragment's own IJieYiView methods of the same names.
     */
    private JieYiSubContract.IJieYiSubView mSubView = new JieYiSubContract.IJieYiSubView() {
        @Override
        public void showCsDataResult(ArrayList<BaseCSItem> list) {
            mSubList.clear();
            mSubList.addAll(list);
            mSubAdapter.notifyDataSetChanged();
        }

        @Override
        public void showCsDataFailed(int resultCode, String errorMsg) {
            ToastUtils.showToast(mContext, errorMsg);
        }

        @Override
        public void showError(String errorCode, String errorMsg) {

        }

        @Override
        public void complete() {

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_jieyi;
    }

    @Override
    public void initData(Bundle bundle) {
        mSwitchKey = "jieyi";
        mPresenter = new JieYiPresenter();
        // onCreateView runs initData before initView, so both presenters are attached before
        // initView sends their first requests.
        mPresenter.attachView(this);
        mSubPresenter = new JieYiSubPresenter();
        mSubPresenter.attachView(mSubView);
    }

    @Override
    public void initView(View view) {
        // Uses the nullable header views without a check, so the layout has to include the header.
        mTvTitle.setText("解疑");
        UIViewUtil.gone(mIvClose);
        mAdapter = createAdapter(mList);
        mSubAdapter = createAdapter(mSubList);
        mLv.setAdapter(mAdapter);
        mLvSub.setAdapter(mSubAdapter);
        // Each listener holds the list its own adapter shows, so a tapped position maps to an item
        // of that list.
        mLv.setOnItemClickListener(new OnArticleClickListener(mList));
        mLvSub.setOnItemClickListener(new OnArticleClickListener(mSubList));
        // A user handed over through SaveFragment wins over the stored selection; otherwise the
        // presenter answers in showNewestUserResult.
        User switched = takeSwitchedUser();
        if (switched != null) {
            switchUser(true, switched);
        } else {
            mPresenter.getSelectedUser();
        }
        // Fixed argument pairs pick what each list loads; the answers come back through mSubView
        // and this fragment respectively, in either order.
        mSubPresenter.getCsData("111", "4");
        mPresenter.getCsData("110", "10");
    }

    /**
     * Both lists share one row layout and binding: the item's title text and the image loaded from
     * its image value.
     */
    private CommonAdapter<BaseCSItem> createAdapter(List<BaseCSItem> list) {
        return new CommonAdapter<BaseCSItem>(mContext, list, R.layout.item_jieyi) {
            @Override
            public void convert(ViewHolder holder, BaseCSItem item, int position) {
                TextView tvTitle = holder.getView(R.id.tv_title);
                tvTitle.setText(item.getTitle());
                ImageUtil.displayImage(mContext, item.getImage(), (ImageView) holder.getView(R.id.iv));
            }
        };
    }

    private class OnArticleClickListener implements AdapterView.OnItemClickListener {
        private List<BaseCSItem> list;

        OnArticleClickListener(List<BaseCSItem> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseCSItem item = list.get(position);
            UILauncher.startWebActivity(mContext, item, item.getTitle());
        }
    }

    /**
     * Any gender other than FEMALE's code shows male, so 0 and any unknown value such as 2 both
     * show 男.
     */
    private void showPerson(String username, int gender, long time) {
        mTvUsername.setText("姓名: " + username);
        if (gender == Gender.FEMALE.getType()) {
            mTvGender.setText("性别: 女");
            mIvAvatar.setImageResource(R.mipmap.icon_default_avatar_female);
        } else {
            mTvGender.setText("性别: 男");
            mIvAvatar.setImageResource(R.mipmap.icon_default_avatar_male);
        }
        // time is in milliseconds. Calendar.MONTH is zero-based, hence the +1, and the hour goes
        // through DateUtil.getHour before it is formatted into s_time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        mTvDate.setText(getString(R.string.s_time, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), DateUtil.getHour(calendar.get(Calendar.HOUR_OF_DAY))));
    }

    @Override
    public void switchUser(boolean isNeedJump, User user) {
        showPerson(user.getUsername(), user.getGender(), user.getTime());
    }

    @Override
    public void showCsDataResult(ArrayList<BaseCSItem> list) {
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCsDataFailed(int resultCode, String errorMsg) {
        ToastUtils.showToast(mContext, errorMsg);
    }

    @Override
    public void showNewestUserResult(User user) {
        // No selected user yet, so the sample's data is requested, and it arrives in
        // showDefaultResult.
        if (user == null) {
            mPresenter.getDefaultData(true);
        } else {
            showPerson(user.getUsername(), user.getGender(), user.getTime());
        }
    }

    @Override
    public void showDefaultResult(CZSYData czsyData) {
        // The sample's dateTime is in seconds.
        if (czsyData != null) {
            // For example, a dateTime of 946684800 becomes 946684800000 ms before showPerson
            // formats it.
            showPerson(czsyData.getUsername(), Integer.valueOf(czsyData.getSex()), Long.valueOf(czsyData.getDateTime()) * 1000);
        }
    }

    @Override
    public void showError(String errorCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the attachView calls in initData, so neither presenter keeps this fragment
        // after it is destroyed.
        mPresenter.detachView();
        mSubPresenter.detachView();
    }
}
