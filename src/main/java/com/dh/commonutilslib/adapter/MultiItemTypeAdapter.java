/*
 * Drives a RecyclerView whose rows can have different layouts: each registered ItemViewDelegate
 * claims rows through isForViewType, and that delegate's index in registration order serves as the
 * view type. getItemViewType picks the delegate, onCreateViewHolder inflates that delegate's
 * layout and wires the click handlers, and onBindViewHolder hands the row's data to the same
 * delegate's convert. Delegates must be added before the list is first laid out.
 */
package com.dh.commonutilslib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多种 item 布局的 RecyclerView 适配器：每种布局一个 ItemViewDelegate
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    /**
     * Order matters here: the first delegate whose isForViewType accepts a row wins, so a delegate
     * that accepts every row must be added last.
     */
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    protected void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(mDatas.get(position), position)) {
                return i;
            }
        }
        // Thrown when no registered delegate accepts the row, which happens for every row if none
        // were added.
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mDelegates.get(viewType).getItemViewLayoutId(), parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time rather than captured at creation, because
                    // the holder is reused for other rows; during a pending layout change it can
                    // be RecyclerView.NO_POSITION.
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener set, the long click returns false, so the event is not
                // consumed.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Uses the view type stored on the holder instead of asking the delegates again, so
        // binding always goes to the delegate whose layout was inflated.
        mDelegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
