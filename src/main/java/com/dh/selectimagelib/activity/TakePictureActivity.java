/*
 * Album picker screen. initData reads the mode and the initial count from the intent, loads image
 * buckets through AlbumHelper, and copies the first bucket's images into a list. initView then
 * builds the grid adapter over that same list. In single mode a tap returns the tapped ImageItem
 * at once under "imageItem". In multi mode taps toggle each item's isSelected flag and the
 * adapter's count, up to MAX_COUNT. The complete button returns mSelectList under "mSelectList",
 * and updateSelectList keeps that list and the count label in step with an item's flag. onDestroy
 * clears the flags of the listed items.
 */
package com.dh.selectimagelib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.commonutilslib.SystemBarUtil;
import com.dh.commonutilslib.ToastUtils;
import com.dh.commonutilslib.UIViewUtil;
import com.dh.selectimagelib.R;
import com.dh.selectimagelib.adapter.PictureAdapter;
import com.dh.selectimagelib.bean.ImageBucket;
import com.dh.selectimagelib.bean.ImageItem;
import com.dh.selectimagelib.utils.AlbumHelper;
import com.dh.utils.GlideCacheUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 从相册选择图片界面
 */

public class TakePictureActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code used by both starters, so callers match the result on it in onActivityResult.
     */
    public final static int TO_TAKE_A_PIC = 18;
    /**
     * Multi-mode cap, checked against the adapter's own select count, not against mSelectList.
     */
    public final static int MAX_COUNT = 9;

    private boolean isMultiMode = false;  //是否多选

    //相册目录列表
    private ArrayList<ImageBucket> mDataList;
    //当前显示的目录
    private String currentBucket;
    //图片适配器
    private PictureAdapter mPictureAdapter;
    //已选择的数据
    private ArrayList<ImageItem> mSelectList = new ArrayList<>();
    /**
     * This one instance is handed to the adapter; onItemCheck clears and refills it in place so
     * the adapter sees the new bucket after notifyDataSetChanged.
     */
    private ArrayList<ImageItem> mCurrentThumbInfoList = new ArrayList<>();
    /**
     * Initial count from the "count" extra, passed to the adapter constructor.
     */
    private int mSelectedCount;

    /**
     * Placeholder view under the status bar, resized to the bar's height in onCreate.
     */
    View mViewStatusBarPlace;
    GridView mGridView;
    TextView btnSelectComplete;
    TextView tvSelectCount;
    View mLayoutBottom;
    View mLine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initData runs before initView, so the first onItemCheck fills the list while the adapter
        // is still null; the adapter is then built over the already-filled list.
        initData(savedInstanceState);
        initView();
        // Null when the layout has no view with this id.
        if (mViewStatusBarPlace != null) {
            ViewGroup.LayoutParams params = mViewStatusBarPlace.getLayoutParams();
            // getStatusBarHeight yields 0 when the system dimension is not found, which collapses
            // the placeholder.
            params.height = getStatusBarHeight();
            mViewStatusBarPlace.setLayoutParams(params);
        }

        // fontIconDark is false, so only the translucent setup and the placeholder color take
        // effect.
        setImmersiveStatusBar(false, Color.parseColor("#de4643"));
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int height = 0;
        // Looks up the platform dimension by name; an identifier of 0 means it does not exist.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 设置沉浸式
     *
     * @param fontIconDark 状态栏字体和图标颜色是否为深色
     */
    protected void setImmersiveStatusBar(boolean fontIconDark, int statusBarPlaceColor) {
        setTranslucentStatus();
        // Dark status bar icons are tried through MIUI first, then Flyme, then the API 23 light
        // status bar flag.
        if (fontIconDark) {
            //状态栏 字体 及 图标颜色
            boolean result = SystemBarUtil.MIUISetStatusBarLightMode(this, true);
            if (!result) {
                result = SystemBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
                if (!result) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else if (statusBarPlaceColor == Color.WHITE) {
                        statusBarPlaceColor = Color.LTGRAY;
                    }
                }
            }
        }

        setStatusBarPlaceColor(statusBarPlaceColor);
    }

    public void setStatusBarPlaceColor(int color) {
        if (mViewStatusBarPlace != null) {
            mViewStatusBarPlace.setBackgroundColor(color);
        }
    }

    /**
     * 透明一切
     */
    //设置沉浸式状态栏
    private void setTranslucentStatus() {
        // On API 21+ the layout is drawn under a transparent status bar; on 19 and 20 only the
        // translucent flag is set, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) { // 5.0及以上
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) { // 4.4及以上
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 启动该Activity
     */
    public static void startTakePictureActivity(Activity activity, boolean isMulti, int selectCount) {
        // The "count" and "isMultiMode" extras are read back in initData.
        Intent intent = new Intent(activity, TakePictureActivity.class);
        intent.putExtra("count", selectCount);
        intent.putExtra("isMultiMode", isMulti);
        activity.startActivityForResult(intent, TO_TAKE_A_PIC);
    }

    /**
     * 启动该Activity
     */
    public static void startTakePictureActivity(Fragment fragment, boolean isMulti, int selectCount) {
        // The fragment variant delivers the result to the fragment's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), TakePictureActivity.class);
        intent.putExtra("count", selectCount);
        intent.putExtra("isMultiMode", isMulti);
        fragment.startActivityForResult(intent, TO_TAKE_A_PIC);
    }

    public int getLayoutId() {
        return R.layout.activity_take_picture;
    }

    public void initData(Bundle savedInstanceState) {
        isMultiMode = getIntent().getBooleanExtra("isMultiMode", false);
        // Defaults to 0 when the caller gave no count.
        mSelectedCount = getIntent().getIntExtra("count", 0);
        // init must come before getImagesBucketList, which works on the helper's loaded state.
        AlbumHelper.getHelper().init(this);
        mDataList = AlbumHelper.getHelper().getImagesBucketList(false);
        // With no buckets, onItemCheck gets null and does nothing, so the grid stays empty.
        onItemCheck(mDataList.isEmpty() ? null : mDataList.get(0));
    }

    public void initView() {
        mViewStatusBarPlace = findViewById(R.id.view_status_bar_place);
        mGridView = findViewById(R.id.gridView_take_pic);
        btnSelectComplete = findViewById(R.id.btn_take_a_pic_complete);
        btnSelectComplete.setOnClickListener(this);

        tvSelectCount = findViewById(R.id.tv_select_count);
        mLayoutBottom = findViewById(R.id.activity_take_a_picture_bottom);
        mLine = findViewById(R.id.view_line);

        final ImageView ivClose = findViewById(R.id.iv_header_left);
        ivClose.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_header_mid);
        tvTitle.setText("相册");

        // The bottom bar holds the complete button and count label, which only multi mode uses.
        if (isMultiMode) {
            UIViewUtil.visible(mLayoutBottom);
        } else {
            UIViewUtil.gone(mLayoutBottom);
        }

        // Looks up the same view already assigned a few lines above.
        mGridView = findViewById(R.id.gridView_take_pic);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ImageItem imageItem = (ImageItem) parent.getAdapter().getItem(position);
                // Single mode: the tapped item is returned right away and the screen closes.
                if (!isMultiMode) {
                    Intent intent = new Intent();
                    intent.putExtra("imageItem", imageItem);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Deselecting: the adapter count goes down, the flag flips, and only the
                    // tapped cell is redrawn.
                    if (imageItem.isSelected) {
                        mPictureAdapter.downSelectCount();
                        imageItem.isSelected = !imageItem.isSelected;
                        mPictureAdapter.updateItem(parent, position, imageItem);
                    } else {
                        // Selecting is allowed only below the cap; at 9 selected, a tenth tap
                        // shows "最多选择9张图片" and changes nothing.
                        if (mPictureAdapter.getSelectCount() < MAX_COUNT) {
                            mPictureAdapter.upSelectCount();
                            imageItem.isSelected = !imageItem.isSelected;
                            mPictureAdapter.updateItem(parent, position, imageItem);
                        } else {
                            ToastUtils.showToast(TakePictureActivity.this, String.format("最多选择%1$d张图片", MAX_COUNT));
                        }
                    }
                }
            }
        });
        // The adapter gets the shared list and the starting count from the intent.
        mPictureAdapter = new PictureAdapter(this, mCurrentThumbInfoList, mSelectedCount);
        mGridView.setAdapter(mPictureAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_take_a_pic_complete) {
            // An empty selection blocks completion with a toast.
            if (mSelectList.size() == 0) {
                ToastUtils.showToast(this, "请选择图片");
            } else {
                Intent intent = new Intent();
                intent.putExtra("mSelectList", mSelectList);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (v.getId() == R.id.iv_header_left) {
            finish();
        }
    }

    /**
     * 切换到选中的目录
     */
    public void onItemCheck(ImageBucket bucket) {
        // A null bucket is ignored.
        if (bucket != null) {
            bucket.isSelected = true;
            currentBucket = bucket.bucketName;
            if (mCurrentThumbInfoList != null) {
                mCurrentThumbInfoList.clear();
                mCurrentThumbInfoList.addAll(bucket.imageList);
            }
            // Null on the first call from initData; on later calls the grid scrolls to the top and
            // redraws with the new bucket.
            if (mPictureAdapter != null) {
                mGridView.setSelection(0);
                mPictureAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees Glide's in-memory image cache for this screen.
        GlideCacheUtil.getInstance().clearImageMemoryCache(this);
        // Resets isSelected on the chosen items, so those objects do not keep a selected flag
        // after the picker closes.
        Iterator<ImageItem> iterator = mSelectList.iterator();
        while (iterator.hasNext()) {
            iterator.next().isSelected = false;
        }
        super.onDestroy();
    }

    public void updateSelectList(ImageItem item) {
        // Adds the item when its flag is set and removes it otherwise; the label then shows the
        // list size.
        if (item.isSelected) {
            mSelectList.add(item);
        } else {
            mSelectList.remove(item);
        }
        tvSelectCount.setText(String.valueOf(mSelectList.size()));
    }
}
