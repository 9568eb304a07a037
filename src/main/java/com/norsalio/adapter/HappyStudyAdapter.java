package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.BitmapCache;
import com.norsalio.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Rows of study items showing a cover image, a duration and a play/pause state.
 */
public class HappyStudyAdapter extends SimpleBaseAdapte<Map<String, Object>> {
	public boolean state = true;
	public int mpostion =-1;
	 private BitmapUtils bitmapUtils;

   public HappyStudyAdapter(Context ctx, List<Map<String, Object>> lists) {
        super(ctx, lists);
        bitmapUtils=new BitmapUtils(mContext);
    }

    //列表项的布局资源
    @Override
    public int getItemResouce() {
        return R.layout.happy_study_item;
    }

    @SuppressLint("NewApi")
	@Override
    public View getItemView(int position, View convertView) {
	     Map<String, Object> map = mItems.get(position);
	     RoundImageView imageView=ViewHolderUtil.getView(convertView,R.id.avatar);
         TextView titleNameView=ViewHolderUtil.getView(convertView, R.id.storyNameView);
		 TextView timeTextView=ViewHolderUtil.getView(convertView,R.id.time_TextView);
		 ImageView palyview=ViewHolderUtil.getView(convertView,R.id.paly);
		 titleNameView.setText(""+map.get("name"));
		 // totle_time is in seconds and is turned into milliseconds for "mm:ss", so 125 shows
		 // "02:05". Only minutes and seconds are shown, so 3725 also shows "02:05". UTC keeps a
		 // zone's offset out of it.
		 SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		 format.setTimeZone(TimeZone.getTimeZone("UTC"));
		 timeTextView.setText(format.format(Integer.parseInt(""+map.get("totle_time"))*1000));
		 String logo=""+map.get("image");
		int index=logo.lastIndexOf("/");
		 String image=logo.substring(index+1);
		  try {
				// Covers are read from FileurL + pid + "/" + file name. On any exception the row
				// shows no cover rather than a reused row's.
				InputStream in=new FileInputStream(new File(MyApplication.FileurL+map.get("pid")+"/"+image));
				Bitmap bitmap= BitmapFactory.decodeStream(in);
				in.close();
				imageView.setImageBitmap(BitmapCache.small(bitmap,0.3,1,1));

		}catch (Exception e)
		{
			imageView.setImageDrawable(null);
		}
		 // Only the row at mpostion shows the play background. The value -1 marks no row.
		 if(mpostion==position)
		 {
			 palyview.setBackgroundResource(R.drawable.play);

		 }else
		 {
			 palyview.setBackgroundResource(R.drawable.pause);
		 }

		 return convertView;
    }

    public void setSelectedPos(int pos) {
      	mpostion=pos;
        notifyDataSetChanged();
    }

}
