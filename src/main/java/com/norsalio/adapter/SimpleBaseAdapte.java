package com.norsalio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter where subclasses supply the layout and bind each row. mItems holds the caller's
 * list reference.
 */
abstract class SimpleBaseAdapte<T> extends BaseAdapter {

    public List<T> mItems = new ArrayList<T>();
    public Context mContext;

    public SimpleBaseAdapte(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Inflating with a null parent means the layout_* attributes of the XML root are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(getItemResouce(), null);
        } else {
            view = convertView;
        }
        return getItemView(position, view);
    }

    public abstract int getItemResouce();

    public abstract View getItemView(int position, View convertView);

    /**
     * A Utility class to access views in ListView Item.
     */
    static class ViewHolderUtil {
        /**
         * Looks up a child view by id, caching it in a SparseArray kept as the
         * tag of the given view.
         *
         * @param <E> Auto casts the view to prevent explicit casts.
         * @return The child view with the given id.
         */
        public static <E extends View> E getView(View convertview, int resId) {
            // The cache lives in the view's plain tag, so the view must not use setTag(Object) for
            // anything else or this cast fails. Keyed tags do not conflict.
            SparseArray<View> holder = (SparseArray<View>) convertview.getTag();
            if (holder == null) {
                holder = new SparseArray<>();
                convertview.setTag(holder);
            }
            View childView = holder.get(resId);
            if (childView == null) {
                childView = convertview.findViewById(resId);
                holder.put(resId, childView);
            }
            return (E) childView;
        }
    }
}
