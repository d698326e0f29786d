/*
 * The arguments are read in onCreate, before the view exists. initView then calls
 * notifyDataChanged, which is also what callers must call after resetData or setData, since those
 * only store values. Subclasses build getContent from mMore or mDetail and may override
 * isLockable.
 */
package com.tx.txczsy.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dh.commonutilslib.UIViewUtil;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.CZSYData;
import com.tx.txczsy.interfaces.IHomeCallback;

import java.util.List;

/**
 * One tab of the home reading. It shows its part of the reading (getContent); while the person
 * is unpaid (status other than 1, and not the sample) a locked tab shows only the start of it and
 * an unlock hint that opens the pay screen. The data comes from the arguments HomeFragment sets
 * and later from resetData/setData + notifyDataChanged.
 */
public abstract class BaseHomeFragment extends BaseFragment {
    @BindView(R.id.tv_tab_content)
    TextView mTvContent;
    @BindView(R.id.tv_tab_lock)
    TextView mTvLock;

    protected boolean mIsDefault;
    protected int mStatus;
    protected CZSYData.MoreBean mMore;
    protected List<CZSYData.TableBeanX.DetailedBean> mDetail;
    /**
     * Set by the owner through setHomeCallback; while it is null, a tap on the unlock hint does
     * nothing.
     */
    private IHomeCallback mHomeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mIsDefault = args.getBoolean("isDefault");
            mStatus = args.getInt("status");
            mMore = (CZSYData.MoreBean) args.getSerializable("more");
            // An unchecked cast: whatever was stored under detail must be a List of DetailedBean,
            // or a ClassCastException appears later when a subclass iterates it.
            mDetail = (List<CZSYData.TableBeanX.DetailedBean>) args.getSerializable("detail");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_tab;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        notifyDataChanged();
    }

    /**
     * This tab's text of the reading, or null before the reading is there.
     */
    protected abstract String getContent();

    /**
     * Whether this tab needs the reading paid (all but the first tab).
     */
    protected boolean isLockable() {
        return true;
    }

    public void setHomeCallback(IHomeCallback homeCallback) {
        mHomeCallback = homeCallback;
    }

    /**
     * Stores only the sample flag and the pay status; nothing is redrawn until notifyDataChanged
     * is called.
     */
    public void resetData(boolean isDefault, int status, String username, String gender, String dateTime) {
        mIsDefault = isDefault;
        mStatus = status;
    }

    public void setData(CZSYData.MoreBean more) {
        mMore = more;
    }

    public void setData(List<CZSYData.TableBeanX.DetailedBean> detail) {
        mDetail = detail;
    }

    public void notifyDataChanged() {
        // A call made before onCreateView, or after unbinding, finds no view and returns; initView
        // redraws once the view exists.
        if (mTvContent == null) {
            return;
        }
        String content = getContent();
        if (content == null) {
            content = "";
        }
        // The tab is locked only when it is lockable, the person is not the sample, and the status
        // is not 1. For example, a real person with status 0 is locked, while status 1 or the
        // sample never is.
        boolean locked = isLockable() && !mIsDefault && mStatus != 1;
        // Locked text over 20 chars keeps its first 20 plus "……". For example, 25 chars become 20
        // plus the ellipsis, and text of 20 or fewer shows whole.
        if (locked && content.length() > 20) {
            content = content.substring(0, 20) + "……";
        }
        mTvContent.setText(content);
        if (locked) {
            UIViewUtil.visible(mTvLock);
        } else {
            UIViewUtil.gone(mTvLock);
        }
    }

    @OnClick(R.id.tv_tab_lock)
    public void onClick(View view) {
        if (mHomeCallback != null) {
            mHomeCallback.jump2PayActivity();
        }
    }
}
