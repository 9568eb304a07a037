/*
 * Shows family members as tiles, one per member map, with the final position used as an "add
 * family number" tile. Two fields, the selected position and a delete-mode flag, are set through
 * selectpostion and read on every bind to draw the highlight and the delete buttons. Binding reads
 * members from the shared ResourceDataUitl.userlist by position, while the add tile is found from
 * the adapter's own item count, so the two lists must stay aligned. Avatars come from local files
 * named after the last path segment of the member's header address, greyed when the member is
 * offline. A delete click posts a signed request through remove, drops the member from the shared
 * list at once and reloads the adapter.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.BitmapCache;
import com.norsalio.util.Constants;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.norsalio.view.RoundImageView;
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
public class FacilityAdapter extends SimpleBaseRecyclerAdapter<Map<String, Object>, FacilityAdapter.ViewHolder>{
	/**
	 * Position whose tile shows the selected background; starts at 0 and is reset to 0 after a
	 * delete.
	 */
	private int mpostion=0;
	/**
	 * Delete mode is on only when this holds the text "true"; null or any other value hides every
	 * delete button.
	 */
	private String rmname=null;
	/**
	 * Caches the tile's views so each bind only sets their content and visibility.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		RoundImageView head_img;
		ImageView online,rmimage;//在线状态，删除按钮
		TextView identity_phone,molde;	//身份显示，模式显示
		RelativeLayout relative;   //背景选中也没有选中
		public ViewHolder(View convertView) {
			super(convertView);
			head_img=(RoundImageView) convertView.findViewById(R.id.head_img);
			identity_phone=(TextView) convertView.findViewById(R.id.identity_phone);
			molde=(TextView) convertView.findViewById(R.id.molde);
			online=(ImageView) convertView.findViewById(R.id.online_state);
			rmimage=(ImageView) convertView.findViewById(R.id.delete_phone);
			relative=(RelativeLayout) convertView.findViewById(R.id.image_select);
		}
	}
	public FacilityAdapter(RecyclerView recyclerView, List<Map<String, Object>> items) {
		super(recyclerView, items);
	}
	
	/**
	 * 选择项位置
	 * @param postion
	 */
	public void selectpostion(int postion,String name){
		// Both values affect every tile, not just the chosen one, so the whole list is rebound.
		mpostion=postion;
		rmname=name;
		notifyDataSetChanged();
	}
	/**
	 * 删除亲情号
	 * @param url
	 * @param uid
	 * @param mid
	 */
	public void remove(String url,String uid,String mid){
		// Builds a form POST carrying a timestamp, format, version, the caller's uid and the
		// member's mid, plus a sign made from those same values.
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		// Each entry joins a parameter name to its value, for example "uid12"; the timestamp is
		// read once so the signed value and the sent value agree.
		String signs[] = new String[] { "timestamp" + time, "format" + "json", "v" + "1.0","uid"+uid,"mid"+mid };
		params.addBodyParameter("timestamp", time);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(signs));
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("mid", mid);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
	         new RequestCallBack<String>() {
		         // A failed request does nothing here; the click handler has already removed the
		         // member from the local list.
		         @Override
		         public void onFailure(HttpException e, String strMsg) {
		         }
		         @Override
		         public void onSuccess(ResponseInfo<String> responseInfo) {
		        	 Log.e("result", "" + responseInfo.result);
		        	 // The reply is parsed only for status 200 with text that passes JSON
		        	 // validation; a ret parsed as the double 1 prints as "1.0", which is the
		        	 // success case, and it is only logged.
		        	 if (responseInfo.statusCode == 200) {
		        	 JsonValidator jsonValidator = new JsonValidator();
		        	 if (jsonValidator.validate(responseInfo.result)) {
		        		
		        		Map<String, Object> mapData = JsonUtils.parseData(responseInfo.result);
		        		 String state = String.valueOf(mapData.get("ret"));
		        		 if (state != null && state.equals("1.0")) {
		        			 Log.e("delete","删除成功");
		        		 }
		        		 }
		        	 }
		         }
		 });
	}
	@Override
	public void onBindView(ViewHolder viewHolder, final int position) {
		// Members are read from the shared list by position, so the shared list must hold every
		// member at the same index as this adapter's items.
		final Map<String, Object> map=ResourceDataUitl.userlist.get(position);
		// The last item position is the add tile; every other position is a member.
		if(position!=(mItems.size()-1)){
		if(position==mpostion){//选中状态的背景改变 
			viewHolder.relative.setVisibility(View.VISIBLE);
		}else{
			viewHolder.relative.setVisibility(View.GONE);
		}
		// The uid arrives as number text such as "12.0"; parsing through double and casting to int
		// gives "12", the form compared with the stored preference.
		double uid=Double.valueOf(""+map.get("uid")).doubleValue();
		String userid=(int)uid+"";
		// A recycled view may come from the add tile, which hides status and mode and sets its own
		// label, so these are restored before the member is drawn.
		viewHolder.online.setVisibility(View.VISIBLE);
		viewHolder.molde.setVisibility(View.VISIBLE);
		viewHolder.identity_phone.setText("");
		// The entry whose uid matches the saved uid is the user's own phone and is always labelled
		// parent mode, whatever its parent flag says.
		if(userid.equals(PreferencesUtils.getString(mContext, "uid"))){//身份或模式的判断是否为自己 
			viewHolder.identity_phone.setText("我的手机");
			viewHolder.molde.setText("父母模式");
			String header=map.get("header")+"";
			// Offline members get a grey avatar and the offline icon. The file name is the text
			// after the last "/", so a header of "img/abc.png" looks for FileurL + "abc.png"; with
			// no "/" the whole header is used.
			if(map.get("online").equals(false)){
				if(header!=null &&!header.equals("")){
					int index=header.lastIndexOf("/");
					String image=header.substring(index+1);
					if(new File(MyApplication.FileurL+image).exists()){
						// If opening or decoding throws, the exception is dropped and the avatar
						// view keeps its previous image; the status icon below is still set.
						try {
							InputStream inputStream=new FileInputStream(new File(MyApplication.FileurL+image));
							Bitmap mbitmap=BitmapFactory.decodeStream(inputStream);
							inputStream.close();
						if(mbitmap!=null){
							viewHolder.head_img.setImageBitmap(BitmapCache.grey(mbitmap));
						}else{
							Bitmap bmp= BitmapCache.readBitMap(mContext,R.drawable.person_head);//头像
							viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));
						}
						
						}catch(Exception e){}
					}else{
						Bitmap bmp= BitmapCache.readBitMap(mContext,R.drawable.person_head);//头像
						viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));
					}
				}else{
					Bitmap bmp= BitmapCache.readBitMap(mContext,R.drawable.person_head);//头像
					viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));
				}
				viewHolder.online.setImageResource(R.drawable.offline_select);
			}else{
				// Online members get the avatar in colour, falling back to the default person
				// image when the file is missing or cannot be decoded.
				if(header!=null &&!header.equals("")){
					int index=header.lastIndexOf("/");
					String image=header.substring(index+1);
					if(new File(MyApplication.FileurL+image).exists()){
						try{
						InputStream inputStream=new FileInputStream(new File(MyApplication.FileurL+image));
						Bitmap mbitmap=BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						if(mbitmap!=null){
							viewHolder.head_img.setImageBitmap(mbitmap);
						}else{
							viewHolder.head_img.setImageResource(R.drawable.person_head);
						}
						}catch(Exception e){}
					}else{
						viewHolder.head_img.setImageResource(R.drawable.person_head);
					}
				}
				viewHolder.online.setImageResource(R.drawable.online_select);
			}
		}else{//不是自己 
			String header;
			// For other members the parent flag picks the mode: parent mode uses the header field
			// and the person image as default.
			if(map.get("parent").equals(true)){//标示父母模式 
				viewHolder.molde.setText("父母模式");
				header=map.get("header")+"";
				if(map.get("online").equals(false)){
					if(header!=null &&!header.equals("")){
						int index=header.lastIndexOf("/");
						String image=header.substring(index+1);
						if(new File(MyApplication.FileurL+image).exists()){
							try{
							InputStream inputStream=new FileInputStream(new File(MyApplication.FileurL+image));
							Bitmap mbitmap=BitmapFactory.decodeStream(inputStream);
							inputStream.close();
							if(mbitmap!=null){
								viewHolder.head_img.setImageBitmap(BitmapCache.grey(mbitmap));//离线图片 
							}else{
								Bitmap bmp= BitmapCache.readBitMap(mContext,R.drawable.person_head);
								viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));//离线图片 
							}
							}catch(Exception e){}
						}else{
							Bitmap bmp= BitmapCache.readBitMap(mContext,R.drawable.person_head);
							viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));//离线图片 
						}
					}else{
						Bitmap bmp= BitmapCache.readBitMap(mContext,R.drawable.person_head);
						viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));
					}
					viewHolder.online.setImageResource(R.drawable.offline_select);//离线状态
				}else{
					if(header!=null &&!header.equals("")){
						int index=header.lastIndexOf("/");
						String image=header.substring(index+1);
						if(new File(MyApplication.FileurL+image).exists()){
							try{
							InputStream inputStream=new FileInputStream(new File(MyApplication.FileurL+image));
							Bitmap mbitmap=BitmapFactory.decodeStream(inputStream);
							inputStream.close();
							if(mbitmap!=null){
								viewHolder.head_img.setImageBitmap(mbitmap);
							}else{
								viewHolder.head_img.setImageResource(R.drawable.person_head);
							}
							}catch(Exception e){}
						}else{
							viewHolder.head_img.setImageResource(R.drawable.person_head);
						}
					}else{
						viewHolder.head_img.setImageResource(R.drawable.person_head);
					}
					viewHolder.online.setImageResource(R.drawable.online_select);//在线状态
				}
			}
			// Baby mode uses the babyHeader field and the baby image as default, with the same
			// grey-when-offline rule.
			if(map.get("parent").equals(false)){//标示宝宝模式 
				viewHolder.molde.setText("宝宝模式");
				header=""+map.get("babyHeader");
				if(map.get("online").equals(false)){
					if(header!=null &&!header.equals("")){
						int index=header.lastIndexOf("/");
						String image=header.substring(index+1);
						if(new File(MyApplication.FileurL+image).exists()){
							try{
							InputStream inputStream=new FileInputStream(new File(MyApplication.FileurL+image));
							Bitmap mbitmap=BitmapFactory.decodeStream(inputStream);
							inputStream.close();
							if(mbitmap!=null){
								viewHolder.head_img.setImageBitmap(BitmapCache.grey(mbitmap));//离线图片 
							}else{
								Bitmap bmp = BitmapCache.readBitMap(mContext, R.drawable.baby_head);
								viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));//离线图片 
							}
							}catch(Exception e){}
						}else{
							Bitmap bmp = BitmapCache.readBitMap(mContext, R.drawable.baby_head);
							viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));//离线图片 
						}
					}else{
						Bitmap bmp = BitmapCache.readBitMap(mContext, R.drawable.baby_head);
						viewHolder.head_img.setImageBitmap(BitmapCache.grey(bmp));//离线图片 
					}
					viewHolder.online.setImageResource(R.drawable.offline_select);//离线状态
				}else{
					if(header!=null &&!header.equals("")){
						int index=header.lastIndexOf("/");
						String image=header.substring(index+1);
						if(new File(MyApplication.FileurL+image).exists()){
							try{
							InputStream inputStream=new FileInputStream(new File(MyApplication.FileurL+image));
							Bitmap mbitmap=BitmapFactory.decodeStream(inputStream);
							inputStream.close();
							if(mbitmap!=null){
								viewHolder.head_img.setImageBitmap(mbitmap);
							}else{
								viewHolder.head_img.setImageResource(R.drawable.baby_head);
							}
							}catch(Exception e){}
						}else{
							viewHolder.head_img.setImageResource(R.drawable.baby_head);
						}
					}else{
						viewHolder.head_img.setImageResource(R.drawable.baby_head);
					}
					viewHolder.online.setImageResource(R.drawable.online_select);//在线状态
				}
			}
		}
		//删除按钮的显示
		if(rmname!=null && rmname.equals("true")){
			if(mpostion!=ResourceDataUitl.userlist.size()-1 && position!=0){
				viewHolder.rmimage.setVisibility(View.VISIBLE);
			}else{
				viewHolder.rmimage.setVisibility(View.GONE);
			}
		}else{
			viewHolder.rmimage.setVisibility(View.GONE);
		}
		// The listener keeps the position from bind time, so it must be rebound after the list
		// changes, which setData below does.
		viewHolder.rmimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String uid=PreferencesUtils.getString(mContext, "uid");
				// The member's uid is read again from the shared list at click time, in the same
				// numeric text form handled during binding.
				String mid=""+ResourceDataUitl.userlist.get(position).get("uid");
				// Same double-to-int conversion as in binding, so "12.0" matches a stored uid of
				// "12".
				double midValue=Double.valueOf(mid).doubleValue();
				String memberId=(int)midValue+"";
				if(memberId.equals(uid)){ 
					ToastUtil.show(mContext, "自己不能删除自己");
				}else{
				// The entry is removed locally right after the request is sent, without waiting
				// for the reply; selection returns to 0, delete mode is turned off and the adapter
				// reloads from the shared list.
				remove(Constants.RM_FAMILY ,uid, (int)midValue+"");
				ResourceDataUitl.userlist.remove(position);
				mpostion=0;
				rmname=null;
				setData(ResourceDataUitl.userlist);
			 }
		   }
	    });
		Log.e("postion", position+viewHolder.molde.getText().toString());
	   }else{
		   // The add tile hides status, mode, highlight and delete button, which member binds must
		   // set again.
		   viewHolder.head_img.setImageResource(R.drawable.add);
		   viewHolder.relative.setVisibility(View.GONE);
		   viewHolder.rmimage.setVisibility(View.GONE);
		   viewHolder.online.setVisibility(View.GONE);
		   viewHolder.identity_phone.setText("添加亲情号");
		   viewHolder.molde.setVisibility(View.GONE);
		   Log.e("postion2", position+viewHolder.molde.getText().toString());
	   }
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every position, including the add tile, uses the same item layout, so there is a single
		// view type.
		return new ViewHolder(createView(parent, R.layout.modle_item));
	}
	@Override
	protected int provideDividerRes() {
		// Supplies the dimension resource the base adapter uses for spacing between tiles.
		return R.dimen.baby_soleirt_gallery_item_spacing;
	}
	
}
