/*
 * Backs an album grid: getView shows each picture's file through Glide and its check mark from
 * isSelected, and updateItem refreshes one cell after the screen toggles a picture. mSelectCount
 * is a running total that the screen raises and lowers with upSelectCount and downSelectCount; the
 * caller keeps it in range.
 */
package com.dh.selectimagelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dh.selectimagelib.R;
import com.dh.selectimagelib.activity.TakePictureActivity;
import com.dh.selectimagelib.bean.ImageItem;

import java.io.File;
import java.util.List;

/**
 * Grid of album pictures; a ticked picture shows its check mark. The select count starts at the
 * number the caller already holds.
 */
public class PictureAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> mList;
    private int mSelectCount;

    /**
     * selectCount is the number of pictures the caller already holds, so the count includes
     * pictures chosen before this grid was shown.
     */
    public PictureAdapter(Context context, List<ImageItem> list, int selectCount) {
        mContext = context;
        mList = list;
        mSelectCount = selectCount;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    public void upSelectCount() {
        mSelectCount++;
    }

    public void downSelectCount() {
        mSelectCount--;
    }

    /**
     * Redraws the check mark of the item's visible cell and hands the item to the screen's
     * selected list.
     */
    public void updateItem(AdapterView<?> parent, int position, ImageItem item) {
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible position; an item that is off screen yields null and gets redrawn
        // by getView when it scrolls in.
        View view = parent.getChildAt(position - parent.getFirstVisiblePosition());
        if (view != null) {
            ((ImageView) view.findViewById(R.id.iv_check)).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        }
        ((TakePictureActivity) mContext).updateSelectList(item);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled cells are reused as they are, so the check mark is set both ways below and
            // a reused cell never keeps the previous item's state.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_take_picture, parent, false);
        }
        ImageItem item = mList.get(position);
        Glide.with(mContext).load(new File(item.imagePath)).into((ImageView) convertView.findViewById(R.id.iv_picture));
        convertView.findViewById(R.id.iv_check).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
