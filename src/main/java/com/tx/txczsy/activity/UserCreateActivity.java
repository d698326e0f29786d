/*
 * Lists saved user profiles and creates new ones by placing an order. The ListView carries three
 * header views (a divider, the input form, another divider), so every row handler subtracts 3 to
 * reach the mList index. On start the presenter loads all users. showUserResult puts a generated
 * default user at index 0 and marks it selected when no loaded user is. Tapping a row returns that
 * User with RESULT_OK; long-pressing a row that is neither default nor selected offers deletion.
 * The form's name, gender and birth time go to createOrder; the result is turned into a User,
 * saved through saveUser, and then returned to the caller.
 */
package com.tx.txczsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dh.commonlibrary.utils.LoadingUtil;
import com.dh.commonutilslib.ScreenUtils;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.dh.commonutilslib.SoftKeyBoardUtil;
import com.dh.commonutilslib.TimeUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.UIViewUtil;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.tx.txczsy.R;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.dialog.HintDialog;
import com.tx.txczsy.enums.Gender;
import com.tx.txczsy.presenter.UserCreateContract;
import com.tx.txczsy.presenter.UserCreatePresenter;
import com.tx.txczsy.utils.DateUtil;
import com.tx.txczsy.utils.TimePickerViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserCreateActivity extends BaseActivity implements View.OnClickListener, UserCreateContract.IUserCreateView {
    @BindView(R.id.listView)
    ListView mLv;

    /**
     * Check icons for the two gender options; the click handler swaps them and updates mGender to
     * match.
     */
    private ImageView mIvMaleCheck, mIvFemaleCheck;

    private TextView mTvTime;
    private EditText mEtName;

    /**
     * Backs the adapter. After each load, index 0 holds the generated default user and the loaded
     * users follow.
     */
    private List<User> mList = new ArrayList<>();
    /**
     * Starts as the male type and changes only when a gender layout is tapped.
     */
    private int mGender = Gender.MALE.getType();
    /**
     * Stays null until a time is picked, and returns to null after an order is created; tv_check
     * refuses to submit while it is null.
     */
    private Calendar mSelectedCalendar;
    private CommonAdapter mAdapter;
    private UserCreatePresenter mPresenter;
    private TimePickerView mTimePickerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_create;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter = new UserCreatePresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initView() {
        mTvTitle.setText("创建用户");
        View divider = new View(this);
        // Each divider is 5dp high, converted to pixels for this screen.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPxInt(this, 5));
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.mipmap.icon_line_bg);
        // The order of the headers matters: divider, form, divider makes three headers, which is
        // why the listeners subtract 3. Adding or removing a header means changing that offset.
        mLv.addHeaderView(divider);

        // The form lives in this inflated header rather than in bound fields, so its views are
        // looked up on headView.
        View headView = getLayoutInflater().inflate(R.layout.include_input_name, null);
        mEtName = headView.findViewById(R.id.et_input_name);
        mTvTime = headView.findViewById(R.id.tv_input_time);
        mTvTime.setOnClickListener(this);
        TextView tvCheck = headView.findViewById(R.id.tv_check);
        View layoutMale = headView.findViewById(R.id.layout_male);
        layoutMale.setOnClickListener(this);
        View layoutFemale = headView.findViewById(R.id.layout_female);
        layoutFemale.setOnClickListener(this);
        mIvFemaleCheck = headView.findViewById(R.id.iv_female_check);
        mIvMaleCheck = headView.findViewById(R.id.iv_male_check);
        tvCheck.setOnClickListener(this);
        mLv.addHeaderView(headView);

        View bottomDivider = new View(this);
        AbsListView.LayoutParams bottomParams = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPxInt(this, 5));
        bottomDivider.setLayoutParams(bottomParams);
        bottomDivider.setBackgroundResource(R.mipmap.icon_line_bg);
        mLv.addHeaderView(bottomDivider);

        // A single Calendar is shared by all rows and reset for each row with setTimeInMillis
        // before it is read.
        final Calendar ca = Calendar.getInstance();
        mAdapter = new CommonAdapter<User>(this, mList, R.layout.layout_userinfo_item) {
            @Override
            public void convert(ViewHolder holder, User user, int position) {
                ImageView ivGender = holder.getView(R.id.iv_gender);
                ImageView ivSelected = holder.getView(R.id.iv_selected);
                TextView tvUsername = holder.getView(R.id.tv_item_username);
                TextView tvDate = holder.getView(R.id.tv_item_date);
                TextView tvGender = holder.getView(R.id.tv_item_gender);
                View layoutShili = holder.getView(R.id.layout_shili);
                tvUsername.setText("姓名: " + user.getUsername());
                if (user.isSelected()) {
                    ivSelected.setImageResource(R.drawable.layer_list_user_item_gou);
                } else {
                    ivSelected.setImageResource(R.drawable.shape_circle_c7b57a);
                }

                if (user.isDefault()) {
                    UIViewUtil.visible(layoutShili);
                } else {
                    UIViewUtil.gone(layoutShili);
                }

                // Any gender value other than the female type is shown as male.
                if (user.getGender() == Gender.FEMALE.getType()) {
                    tvGender.setText("性别: 女");
                    ivGender.setImageResource(R.mipmap.icon_default_avatar_female);
                } else {
                    tvGender.setText("性别: 男");
                    ivGender.setImageResource(R.mipmap.icon_default_avatar_male);
                }
                ca.setTimeInMillis(user.getTime());
                // Calendar months start at 0, hence the +1; a March date is stored as 2 and shown
                // as 3.
                tvDate.setText(getString(R.string.s_time, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH), DateUtil.getHour(ca.get(Calendar.HOUR_OF_DAY))));
            }
        };
        mLv.setAdapter(mAdapter);

        mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 are the headers. Position 3 maps to mList index 0, the default
                // user.
                if (position - 3 >= 0) {
                    final User user = mList.get(position - 3);
                    // The default row and the selected row are never offered for deletion;
                    // long-pressing them does nothing visible.
                    if (!user.isDefault() && !user.isSelected()) {

                        final HintDialog hintDialog = new HintDialog(UserCreateActivity.this);
                        hintDialog.setConfirmText("删除");
                        hintDialog.setHintText("确定要删除吗？");
                        hintDialog.setOnCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintDialog.dismiss();
                            }
                        });
                        hintDialog.setOnConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintDialog.dismiss();
                                mPresenter.deleteUser(user);
                            }
                        });
                        hintDialog.show();

                    }
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire and close the screen.
                return true;
            }
        });

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header taps are ignored; for example position 4 returns mList.get(1).
                if (position - 3 >= 0) {
                    User user = mList.get(position - 3);
                    Intent intent = new Intent();
                    // The whole User goes back in the result Intent under "user", the same key
                    // showSaveUserResult uses.
                    intent.putExtra("user", user);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        //时间选择器
        mTimePickerView = TimePickerViewUtil.getTimePickerView(this, Calendar.getInstance(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The selection is kept as a new Calendar. The label shows year, month, day and
                // hour only.
                Calendar calendarSelected = Calendar.getInstance();
                calendarSelected.setTime(date);
                mSelectedCalendar = calendarSelected;
                mTvTime.setText(getString(R.string.s_time2, calendarSelected.get(Calendar.YEAR), calendarSelected.get(Calendar.MONTH) + 1, calendarSelected.get(Calendar.DAY_OF_MONTH), calendarSelected.get(Calendar.HOUR_OF_DAY)));
            }
        }, null);

        // Closed again in showUserResult or showUserFailed.
        LoadingUtil.showDefaultProgressBar(this);
        mPresenter.getAllUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.tv_input_time:
                // The keyboard is hidden first so it does not cover the time picker.
                SoftKeyBoardUtil.hideSoftKeyBroad(this, mEtName);
                if (mTimePickerView != null) {
                    mTimePickerView.show();
                }
                break;
            case R.id.tv_check:
                // The name is not trimmed, so a name made only of spaces passes the empty check.
                String name = mEtName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "请输入姓名");
                    return;
                }
                if (mSelectedCalendar == null) {
                    ToastUtils.showToast(this, "请选择出生时辰");
                    return;
                }
                // The date and the hour are sent as separate strings alongside the full millis.
                // Example: a pick of 1990-05-12 at hour 14 gives "1990-05-12" and "14".
                String birthday = TimeUtil.formatTime2String(mSelectedCalendar.getTime(), "yyyy-MM-dd");
                int timeHour = mSelectedCalendar.get(Calendar.HOUR_OF_DAY);
                LoadingUtil.showProgressBar(this, "订单创建中", true);
                mPresenter.createOrder(name, String.valueOf(mGender), birthday, String.valueOf(timeHour), mSelectedCalendar.getTimeInMillis());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public void showUserResult(List<User> list) {
        LoadingUtil.closeProgressBar();
        mList.clear();
        mList.addAll(list);

        // Stops at the first loaded user marked selected.
        boolean isHasSelected = false;
        for (User user : mList) {
            if (user.isSelected()) {
                isHasSelected = true;
                break;
            }
        }

        User user = User.generateDefaultUser();
        // The default row is checked only when no loaded user is.
        user.setSelected(!isHasSelected);
        mList.add(0, user);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showUserFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showSaveUserResult(User user) {
        LoadingUtil.closeProgressBar();
        SharedPreferencesUtil.getInstance().putBoolean("isHideInputLayout", true); //隐藏输入层
        Intent intent = new Intent();
        intent.putExtra("user", user);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showSaveUserFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "用户保存失败");
    }

    @Override
    public void showCreateOrderResult(OrderInfo orderInfo) {
        //清空EditText
        mEtName.setText("");
        // The form is cleared as soon as the order succeeds, before the save result is known.
        mTvTime.setText("");
        // Forces a new time pick before the next order can be created.
        mSelectedCalendar = null;

        User user = new User();
        user.setGender(orderInfo.getOrder_info().getGender());
        user.setUsername(orderInfo.getOrder_info().getUsername());
        user.setCreateTime(System.currentTimeMillis());
        // The order birthday is in seconds and is multiplied into millis. The 1000L keeps the
        // arithmetic in long: 631152000 * 1000 would overflow an int, but here it gives
        // 631152000000.
        user.setTime(orderInfo.getOrder_info().getBirthday() * 1000L);
        user.setRelation(orderInfo.getRelation());
        user.setMoney(orderInfo.getMoney());
        user.setBusiness_types(orderInfo.getBusiness_types());
        user.setOrder_title(orderInfo.getOrder_title());
        user.setOrder_sn(orderInfo.getOrder_sn());

        // The order spinner is closed and success is toasted before saveUser runs; the outcome of
        // the save arrives in showSaveUserResult or showSaveUserFailed.
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, "订单创建成功");
        mPresenter.saveUser(user);
    }

    @Override
    public void showCreateOrderFailed(int code, String msg) {
        LoadingUtil.closeProgressBar();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showDeleteUserResult(User user) {
        // Matches by id and removes only the first match, then stops so the loop never steps past
        // a removed index.
        for (int i = 0; i < mList.size(); i++) {
            User userItem = mList.get(i);
            if (user.getId() == userItem.getId()) {
                mList.remove(i);
                break;
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDeleteUserFailed(int code, String msg) {
        // The list is left unchanged when deletion fails.
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showError(String resultCode, String errorMsg) {

    }

    @Override
    public void complete() {

    }
}
