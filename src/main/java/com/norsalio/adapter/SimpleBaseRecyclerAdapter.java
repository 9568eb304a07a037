/*
 * Base RecyclerView adapter that keeps its own copy of the item list, sets click and long-click
 * callbacks on every bound row, and can add a spacing decoration. Subclasses create holders, bind
 * rows and return a dimension resource for the spacing. The constructor calls provideDividerRes
 * through initDecor, so an override runs before the subclass's own fields are assigned. setData
 * replaces the list and refreshes the rows, and recycle detaches the decoration and the click
 * listener. SimpleDecor reads the adapter's item count and the RecyclerView's layout manager to
 * decide where the gap goes.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleBaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected RecyclerView mRecyclerView;
    protected Context mContext;
    protected LayoutInflater mInflater;

    /**
     * Items are copied into this list, so later changes to the caller's list are not seen until
     * setData is called.
     */
    protected List<T> mItems = new ArrayList<T>();
    protected SimpleDecor mSimpleDecor;

    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClick mOnItemLongClicklistener;

    public interface OnItemClickListener{
        public void onItemClick(RecyclerView parent, View view, int Position);
    }
    public interface OnItemLongClick{
        public void onItemLongClick(RecyclerView parent, View view, int Position);
    }
    /**
     * The RecyclerView supplies the context, the inflater and the place where the decoration is
     * attached; a null items list leaves the adapter empty.
     */
    public SimpleBaseRecyclerAdapter(RecyclerView recyclerView ,List<T> items) {
        mRecyclerView = recyclerView;
        mContext = mRecyclerView.getContext();
        mInflater = LayoutInflater.from(mContext);

        if(items != null){
            mItems.addAll(items);
        }
        initDecor();
    }
    /**
     * Clears the list, then refills it from items (null gives an empty list), and triggers a full
     * rebind.
     */
    public void setData(List<T> items) {
        mItems.clear();
        if(items != null)
            mItems.addAll(items);

        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    public void setOnItemLongClick(OnItemLongClick listener) {
        mOnItemLongClicklistener = listener;
    }
    /**
     * it should be called when this adapter will not be used any more;
     */
    public void recycle(){
        // Removes the decoration from the RecyclerView and nulls it, so a second call skips this
        // step.
        if(mSimpleDecor != null){
            mRecyclerView.removeItemDecoration(mSimpleDecor);
            mSimpleDecor = null;
        }
        mOnItemClickListener = null;
    }
    /**
     * A result of 0 or below means no spacing. A positive value is treated as a dimension resource
     * id and converted to pixels in SimpleDecor.
     */
    protected void initDecor(){
        int dividerRes = provideDividerRes();
        if(dividerRes > 0){
            mRecyclerView.addItemDecoration(mSimpleDecor = new SimpleDecor(dividerRes));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
    @Override
    public void onBindViewHolder(final VH viewHolder, final int position) {
        // New listeners are set on each bind and capture the position passed to that bind. The
        // listener fields are read at click time, so a listener set after binding still receives
        // clicks.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(mRecyclerView, viewHolder.itemView, position);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mOnItemLongClicklistener!=null){
                    mOnItemLongClicklistener.onItemLongClick(mRecyclerView, viewHolder.itemView, position);
                }
                // Returning true consumes the long press even when no listener is set, so a plain
                // click is not delivered after it.
                return true;
            }
        });
        onBindView(viewHolder, position);
    }
    /**
     * Inflates with attachToRoot false, so the parent's layout params apply while RecyclerView
     * adds the view itself.
     */
    protected View createView(ViewGroup viewGroup ,int layoutRes) {
        View view = mInflater.inflate(layoutRes, viewGroup, false);
        return view;
    }
    public abstract VH onCreateViewHolder(final ViewGroup viewGroup, int i);
    public abstract void onBindView(VH holder ,final int position);
    protected abstract int provideDividerRes();

    /**
     * Leaves a gap of mSize pixels after every item except the last; onDraw draws nothing, so the
     * gap shows whatever is behind the items.
     */
    protected class SimpleDecor extends RecyclerView.ItemDecoration{
        protected int mSize;

        protected SimpleDecor(int size) {
            mSize = mContext.getResources().getDimensionPixelSize(size);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int size = mSize;
            //最后一项不加间隔
            if(position == getItemCount() - 1){
                size = 0;
            }
            boolean isHor = false;
            // Orientation is read only from a LinearLayoutManager or a subclass such as
            // GridLayoutManager; any other manager, or none, falls back to a bottom gap. Example:
            // a horizontal list with mSize 8 gets right=8 on each item but the last.
            RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
            if(lm instanceof LinearLayoutManager){
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                isHor = llm.canScrollHorizontally();
            }
            //水平方向留右间隔，垂直方向留下间隔
            if(isHor){
                outRect.set(0,0,size,0);
            }else{
                outRect.set(0,0,0,size);
            }

        }
    }

}
