/*
 * Lays out a list of items as a wall. Items are grouped into rows of up to three cells, and the
 * row layouts cycle through three-inline, one large left with two small, three-inline, and two
 * small with one large right, after a leading empty row. Each cell shows the item's name, an image
 * decoded from a local file, its 1-based number and a mm:ss duration. Clicks and long clicks on a
 * cell pass the item's raw index and map to the registered listeners. setData replaces the items
 * and appendData adds to them; both rebuild every row through transferData.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.BitmapCache;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RoleWallAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * One list row: type picks the layout, data holds up to three maps with null in unused slots,
     * and firstPos is the mRawData index of data[0].
     */
    private static class AdapterData {
        public static final int TYPE_THREE_INLINE_1 = 0;
        public static final int TYPE_LEFT1_RIGHT2 = 1;
        public static final int TYPE_THREE_INLINE_2 = 2;
        public static final int TYPE_LEFT2_RIGHT1 = 3;
        public static final int TYPE_EMPTY = 4;
        /**
         * Five types, matching getViewTypeCount, so the ListView recycles each layout only into
         * rows of the same type.
         */
        public static final int TYPE_COUNT = TYPE_EMPTY + 1;

        public AdapterData(int type) {
            this.type = type;
        }

        public AdapterData(int type, List<Map<String, Object>> data, int from, int to) {
            this(type);
            firstPos = from;
            int pos = 0;
            if (data != null) {
                // Copies items from index from up to, but not including, to. The copy stops at
                // three slots, so further items are ignored.
                while (from < to && pos < this.data.length) {
                    this.data[pos] = data.get(from);
                    from++;
                    pos++;
                }
            }
        }

        public AdapterData() {
        }

        public int type;
        public Map<String, Object>[] data = new Map[3];
        public int firstPos;
    }

    /**
     * All items in order; an index into this list is shown plus one as the cell number and passed
     * to the listeners.
     */
    private List<Map<String, Object>> mRawData = new ArrayList<>(12);
    private List<AdapterData> mData = new ArrayList<>(8);

    /**
     * Minutes wrap at 60, so 3725 seconds shows as "02:05".
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mFormat = new SimpleDateFormat("mm:ss");

    /**
     * View.setTag(int, Object) rejects keys whose top byte is below 2, and these use 0xFF. The
     * keyed tags do not clash with the plain tag that ViewHolderUtil uses for its cache.
     */
    private final static int TAG_POS = 0xFF000001;
    private final static int TAG_DATA = 0xFF000002;

    /**
     * Id order matches slot order in AdapterData.data, and the largePos passed with each array
     * marks its large cell: index 2 here and index 0 for mL1R2Reses.
     */
    private final int[] mL2R1Reses = {R.id.role_wall_l2r1_small_1, R.id.role_wall_l2r1_small_2, R.id.role_wall_l2r1_large};
    private final int[] mThreeReses = {R.id.role_wall_three_inline_1, R.id.role_wall_three_inline_2, R.id.role_wall_three_inline_3};
    private final int[] mL1R2Reses = {R.id.role_wall_l1r2_large, R.id.role_wall_l1r2_small_1, R.id.role_wall_l1r2_small_2};
    /**
     * One listener serves every cell and reads the item from the cell's tags.
     */
    private CompListener mCommonListener = new CompListener();

    private BitmapUtils mBitmapUtils;

    public RoleWallAdapter(Context context, List<Map<String, Object>> data) {
        // the formatter shows a duration, so it must not be shifted by the local time zone
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The screen size is read once here and used for every cell size.
        mDisplayWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mDisplayHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mBitmapUtils = new BitmapUtils(mContext);

        transferData(data,false);
    }

    /**
     * Invalidated because every row is replaced; appending notifies a change instead.
     */
    public void setData(List<Map<String, Object>> data){
        transferData(data,false);
        notifyDataSetInvalidated();
    }

    public void appendData(List<Map<String, Object>> data){
        transferData(data,true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return AdapterData.TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        final AdapterData adapterData = mData.get(position);
        return adapterData.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AdapterData adapterData = mData.get(position);

        View ret;
        // Both three-inline types share one layout and differ only in their place in the cycle.
        switch (adapterData.type){
            case AdapterData.TYPE_LEFT1_RIGHT2:{
                ret = configViewType(adapterData, position, convertView, parent, R.layout.role_wall_l1r2, mL1R2Reses, 0);
            }
            break;

            case AdapterData.TYPE_LEFT2_RIGHT1:{
                ret = configViewType(adapterData, position, convertView, parent, R.layout.role_wall_l2r1, mL2R1Reses, 2);
            }
            break;

            case AdapterData.TYPE_THREE_INLINE_1:
            case AdapterData.TYPE_THREE_INLINE_2:{
                ret = configViewType(adapterData, position, convertView, parent, R.layout.role_wall_three_inline, mThreeReses, -1);
            }
            break;

            // The empty row is inflated once per recycled view and never filled.
            case AdapterData.TYPE_EMPTY:
            default:{
                if(convertView == null){
                    convertView = mInflater.inflate(R.layout.role_wall_view_empty, parent, false);
                }
                ret = convertView;
            }
            break;
        }

        return ret;
    }

    /**
     * A recycled convertView has the same layout, because getItemViewType returned the same type.
     * Each of the three cells is sized, large or small, and then filled, and slot i gets raw index
     * firstPos + i.
     */
    private View configViewType(AdapterData adapterData,
                                int position,
                                View convertView,
                                ViewGroup parent,
                                int resId,
                                int[] itemReses,
                                int largePos){

        if(convertView == null){
            convertView = mInflater.inflate(resId, parent, false);
        }
        for (int i = 0; i < itemReses.length; i++) {
            // Child lookups are cached in the tag of convertView here and in the tag of itemView
            // in setItemData.
            View itemView = SimpleBaseAdapte.ViewHolderUtil.getView(convertView, itemReses[i]);
            if(i == largePos){
                configLargeItem(itemView);
            }
            else{
                configSmallItem(itemView);
            }
            setItemData(adapterData.data[i],itemView, adapterData.firstPos + i,adapterData,position,convertView,parent);
        }

        return convertView;
    }

    private void setItemData(Map<String, Object> data, View itemView, int indexOfRawData,AdapterData rawData,int position, View convertView, ViewGroup parent) {
        TextView titleTV = SimpleBaseAdapte.ViewHolderUtil.getView(itemView, R.id.title);
        TextView timeTV = SimpleBaseAdapte.ViewHolderUtil.getView(itemView, R.id.time);
        ImageView imageTV = SimpleBaseAdapte.ViewHolderUtil.getView(itemView,R.id.role_ImageView);
        TextView role_number=SimpleBaseAdapte.ViewHolderUtil.getView(itemView,R.id.role_number);

        // Empty slots are hidden and their listeners removed, so a recycled cell keeps no stale
        // click target.
        if(data == null){
            itemView.setVisibility(View.GONE);
            titleTV.setText(null);
            timeTV.setText(null);
            imageTV.setImageDrawable(null);

            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);

        }
        else{

            titleTV.setText("" + data.get("name"));

            // The image is decoded from FileurL + pid + "/" + the last path segment of image, on
            // the calling thread, each time the cell is bound.
            String image = data.get("image") + "";
            int index = image.lastIndexOf("/"); // file name after the last slash
            String image_name = image.substring(index + 1);

            Bitmap cacheItemBitmap = BitmapFactory.decodeFile(MyApplication.FileurL +
                    data.get("pid") +
                    "/"+image_name);
            imageTV.setImageBitmap(BitmapCache.small(cacheItemBitmap, 0.8d, 1.0f, 1.0f));

            // For example, firstPos 3 in slot 1 gives raw index 4, shown as "5".
            role_number.setText((indexOfRawData+1)+"");

            // totle_time is in seconds, so 95 shows as "01:35"; a missing or unparsable value
            // gives 0 and "00:00".
            String time = "" + data.get("totle_time");
            long longTime = 0;
            try {
                longTime = Long.parseLong(time);
            }
            catch (Exception e){
            }
            timeTV.setText(mFormat.format(1000*longTime));


            itemView.setVisibility(View.VISIBLE);

            // Set only for filled cells, which are the only cells that get the listener, so
            // CompListener always finds both tags.
            itemView.setTag(TAG_POS, indexOfRawData);
            itemView.setTag(TAG_DATA, data);

            itemView.setOnClickListener(mCommonListener);
            itemView.setOnLongClickListener(mCommonListener);

        }

    }

    private void configSmallItem(View smallView){
        // size as a fraction of the screen
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)smallView.getLayoutParams();
        // The cast truncates; a 1080 by 1920 screen gives small cells 322 by 378 and large cells
        // 675 by 790.
        lp.width = (int)(0.29841269841 * mDisplayWidth);
        lp.height = (int)(0.19718309859 * mDisplayHeight);
        smallView.setLayoutParams(lp);
    }

    private void configLargeItem(View largeView){
        // size as a fraction of the screen
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)largeView.getLayoutParams();
        lp.width = (int)(0.62539682539 * mDisplayWidth);
        lp.height = (int)(0.41197183098 * mDisplayHeight);
        largeView.setLayoutParams(lp);
    }

    /**
     * mData is always rebuilt. Null or empty input leaves no rows, unless appending keeps raw
     * items. Seven items give the empty row, then [0-2] type 0, [3-5] type 1, and [6] type 2
     * with two null slots.
     */
    private void transferData(List<Map<String, Object>> data, boolean append) {
        mData.clear();
        if(!append) {
            mRawData.clear();
        }
        if(data != null) {
            mRawData.addAll(data);
        }
        if(mRawData.isEmpty()){
            return;
        }

        int COUNT = mRawData.size();

        // When there is at least one item, the empty row always comes first.
        mData.add(new AdapterData(AdapterData.TYPE_EMPTY));

        int pos = 0;
        int type = 0;
        while(true){
            int canProcessCount = Math.min(3,COUNT - pos);
            if(canProcessCount <= 0){
                break;
            }

            int firstPos = pos;

            pos += canProcessCount;
            // type % 4 cycles 0, 1, 2, 3, 0. Because grouping restarts from item 0, appending two
            // items to seven makes the last row [6-8] type 2 with all slots filled.
            mData.add(new AdapterData(type % 4 , mRawData,firstPos,pos));
            type++;
        }
    }

    private class CompListener implements View.OnClickListener,
            View.OnLongClickListener{

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener != null){
                mOnItemClickListener.onItemClick(v, (int)v.getTag(TAG_POS),(Map<String, Object>)v.getTag(TAG_DATA));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener it returns false, so the long click is not consumed.
            return mOnItemLongClickListener == null ?
                    false :
                    mOnItemLongClickListener.
                            onItemLongClick(v, (int)v.getTag(TAG_POS),(Map<String, Object>)v.getTag(TAG_DATA));
        }
    }

    /**
     * The listener is read when a click happens, so it can be set at any time.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        mOnItemLongClickListener = listener;
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemClickListener{

        void onItemClick(View view, int indexOfRawData, Map<String, Object> data);

    }

    public interface OnItemLongClickListener{

        /**
         * 返回true代表事件已经被消费不需要在传播
         */
        boolean onItemLongClick(View view, int indexOfRawData, Map<String, Object> data);

    }
}
