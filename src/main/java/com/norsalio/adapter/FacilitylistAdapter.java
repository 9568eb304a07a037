/*
 * Binds family-account rows to list items, each with a mode label, an avatar, an online marker and
 * a delete icon. A row is the own account when its uid matches the uid stored in preferences;
 * otherwise its "parent" value picks parent or baby mode. Two setters store a selected position or
 * a delete flag and redraw the list. The delete icon posts a signed removal request through
 * remove() and drops the row locally at once, without waiting for the server's reply.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.AppImageLoader;
import com.norsalio.util.BitmapCache;
import com.norsalio.util.Constants;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.norsalio.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FacilitylistAdapter extends SimpleBaseAdapte<Map<String, Object>> {

	/**
	 * Starts at -1, which matches no row, so no row shows the selection overlay until
	 * selectpostion(int) is called.
	 */
	private int mpostion =-1;// 被选中项的位置
	/**
	 * Only whether this is null is read: once any non-null name is set, every bound row shows its
	 * delete icon.
	 */
	private String rmname=null;
  private	BitmapUtils bitmapUtils;
	public FacilitylistAdapter(Context ctx, List<Map<String, Object>> lists) {
		super(ctx, lists);
		bitmapUtils=new BitmapUtils(mContext);

	}

	@Override
	public int getItemResouce() {
		return R.layout.modle_item;
	}

	@Override
	public View getItemView(final int position, View convertView) {
       Map<String, Object> map = mItems.get(position);
		final RoundImageView head_img = ViewHolderUtil.getView(convertView, R.id.head_img);
		RelativeLayout relative=ViewHolderUtil.getView(convertView, R.id.image_select);
		TextView identity_phone = ViewHolderUtil.getView(convertView, R.id.identity_phone);
		TextView molde=ViewHolderUtil.getView(convertView,R.id.molde);
		ImageView online = ViewHolderUtil.getView(convertView, R.id.online_state);
		ImageView rmimage=ViewHolderUtil.getView(convertView,R.id.delete_phone);
		// Both branches set visibility explicitly because convertView may be a recycled row that
		// last showed the overlay.
		if (position==mpostion)
		{
			relative.setVisibility(View.VISIBLE);
		}else
		{
			relative.setVisibility(View.GONE);
		}
		// The uid may print as a decimal, so it goes through Double and is cast to int to match the
		// stored uid text: "12.0" becomes "12".
		double uid=Double.valueOf(""+map.get("uid"));
		final String userid=(int)uid+"";
		// Only the own account and the add entry have a label; other rows show none.
		identity_phone.setText("");
		//判断如果是自己
		if(userid.equals(PreferencesUtils.getString(mContext,"uid")))
		{
			identity_phone.setText("我的手机");
			molde.setText("父母模式");
			// The local copy's name is the text after the last "/" of header, so ".../img/a.png"
			// is looked up as FileurL + "a.png".
			String header=map.get("header")+"";
			// This branch is taken only when "online" holds Boolean false; the value must be
			// present, or equals() on null throws.
			if(map.get("online").equals(false))
			{
				if(header!=null&&!header.equals(""))
				{
					int index=header.lastIndexOf("/");
					String image=header.substring(index+1);
					File file=new File(MyApplication.FileurL+image);
					if(file.exists())
					{
						// Offline avatars come from the local file, greyed by BitmapCache.grey; a
						// read or decode exception is swallowed and leaves the image view
						// unchanged.
						try {
							InputStream in=new FileInputStream(new File(MyApplication.FileurL+image));
							Bitmap bitmap= BitmapFactory.decodeStream(in);
							in.close();
							if(bitmap!=null)
							{
								Bitmap bit= BitmapCache.grey(bitmap);
								head_img.setImageBitmap(bit);
							}

						}catch (Exception e)
						{

						}
					}else
					{
						// With no local copy, the remote header is loaded through AppImageLoader
						// and is not greyed.
						AppImageLoader.display(head_img, header);
					}
				}
				online.setImageResource(R.drawable.offline_select);
			}else
			{
				if(header!=null&&!header.equals(""))
				{
					int index=header.lastIndexOf("/");
					String image=header.substring(index+1);
					Log.e("url",MyApplication.FileurL+image+"--");
					File file=new File(MyApplication.FileurL+image);
					if(file.exists())
					{
						// Online avatars show the local file directly by URI, in colour.
						head_img.setImageURI(Uri.parse(MyApplication.FileurL+image));
					}else
					{
						AppImageLoader.display(head_img, header);
					}
				}
				online.setImageResource(R.drawable.online_select);
			}

		}else if(map.get("parent").toString().equals("true"))// 如果是父母模式
		{

			// Parent rows repeat the own-account avatar and marker logic but leave the phone label
			// empty.
			molde.setText("父母模式");
			String header=map.get("header")+"";
			if(map.get("online").equals(false))
			{
				if(header!=null&&!header.equals(""))
				{
					int index=header.lastIndexOf("/");
					String image=header.substring(index+1);
					File file=new File(MyApplication.FileurL+image);
					if(file.exists())
					{
						try {
							InputStream in=new FileInputStream(new File(MyApplication.FileurL+image));
							Bitmap bitmap= BitmapFactory.decodeStream(in);
							in.close();
							if(bitmap!=null)
							{
								Bitmap bit= BitmapCache.grey(bitmap);
								head_img.setImageBitmap(bit);
							}

						}catch (Exception e)
						{

						}
					}else
					{
						AppImageLoader.display(head_img, header);
					}
				}

					online.setImageResource(R.drawable.offline_select);

			}else
			{
				if(header!=null&&!header.equals(""))
				{
					int index=header.lastIndexOf("/");
					String image=header.substring(index+1);
					Log.e("url",MyApplication.FileurL+image+"--");
					File file=new File(MyApplication.FileurL+image);
					if(file.exists())
					{
						head_img.setImageURI(Uri.parse(MyApplication.FileurL+image));
					}else
					{
						AppImageLoader.display(head_img, header);
					}
				}
				online.setImageResource(R.drawable.online_select);

			}
		}
		else // 宝宝模式
		{

			molde.setText("宝宝模式");
			// Baby rows take their avatar from babyHeader instead of header; the rest of the logic
			// is the same.
			String header=map.get("babyHeader")+"";
			if(map.get("online").equals(false))
			{
				if(header!=null&&!header.equals(""))
				{
					int index=header.lastIndexOf("/");
					String image=header.substring(index+1);
					File file=new File(MyApplication.FileurL+image);
					if(file.exists())
					{
						try {
							InputStream in=new FileInputStream(new File(MyApplication.FileurL+image));
							Bitmap bitmap= BitmapFactory.decodeStream(in);
							in.close();
							if(bitmap!=null)
							{
								Bitmap bit= BitmapCache.grey(bitmap);
								head_img.setImageBitmap(bit);
							}

						}catch (Exception e)
						{

						}
					}else
					{
						AppImageLoader.display(head_img, header);
					}
				}
				online.setImageResource(R.drawable.offline_select);

			}else
			{
				if(header!=null&&!header.equals(""))
				{
					int index=header.lastIndexOf("/");
					String image=header.substring(index+1);
					File file=new File(MyApplication.FileurL+image);
					if(file.exists())
					{
						head_img.setImageURI(Uri.parse(MyApplication.FileurL+image));
					}else
					{
						AppImageLoader.display(head_img, header);
					}
				}
				online.setImageResource(R.drawable.online_select);

			}
		}
		if(rmname!=null)
		{
			rmimage.setVisibility(View.VISIBLE);
		}
		// 如果是最后一个
		if(position==mItems.size()-1)
		{
			// The last row always becomes the add entry: its avatar and label are overwritten
			// after the mode logic, though the mode label from its data stays.
			head_img.setImageResource(R.drawable.add);
			 identity_phone.setText("添加亲情账号");
		}

		// The row's uid is normalised the same way as userid before it is compared with the stored
		// uid, so "12.0" still matches "12".
		rmimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid=PreferencesUtils.getString(mContext,"uid");
				String	mid=mItems.get(position).get("uid")+"";
				double midValue=Double.valueOf(mid);
				mid=(int)midValue+"";
				if(mid.equals(uid))
				{	ToastUtil.show(mContext, "自己不能删除自己");
				}else
				{
					// The request is sent and the row is removed right away, whatever the server
					// answers.
					remove(Constants.RM_FAMILY,uid,mid);
					// position is the value captured when this row was bound; notifyDataSetChanged
					// rebinds every row, so later clicks use the shifted positions.
					mItems.remove(position);
					notifyDataSetChanged();
				}

			}
		});

		return convertView;
	}



	public void selectpostion(int postion)
	{
		// Redraws the list so that only the row at postion shows the selection overlay.
		mpostion =postion;
		notifyDataSetChanged();
	}
	public void selectpostion(String name)
	{
		rmname =name;
		notifyDataSetChanged();
	}


	/**
	 * Posts a removal of member mid from account uid to url, with a signature built from the
	 * request's own fields.
	 */
	public void remove(String url, final String uid, final String mid)
	{
		Log.e("url",url);
		RequestParams params = new RequestParams();
		String time=System.currentTimeMillis()+"";
		// Each signed field is its name joined to its value, e.g. uid "7" gives "uid7";
		// SendNetUitl.fun turns these into sign, so they must match the body parameters sent
		// below.
		String nums[]={"timestamp"+time,"format"+"json","v"+"1.0","uid"+uid,"mid"+mid};
		params.addBodyParameter("timestamp",time);
		params.addBodyParameter("format","json");
		params.addBodyParameter("v","1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(nums));
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("mid", mid);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.e("result",""+stringResponseInfo.result);
				// Only a 200 reply is parsed; ret is compared as "1.0" because the parsed number
				// prints as a double. Success is only logged, and onFailure does nothing, so the
				// row stays removed either way.
				if(stringResponseInfo.statusCode==200)
				{
					String r= JsonUtils.parseData(stringResponseInfo.result).get("ret")+"";
					if(r!=null&&r.equals("1.0"))
					{
						Log.e("delete","删除成功");
					}
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

}
