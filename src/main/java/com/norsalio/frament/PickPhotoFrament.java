/*
 * Lets a fragment get a photo from the camera or the gallery, optionally crop it through an
 * external crop activity, and write the result as a PNG to one fixed file under the external image
 * folder before passing that path to afterSavePhoto. Until initVariable runs, the field defaults
 * stay in force; it sizes the crop box from screen density, reads doCrop and the target width and
 * height from the host activity's intent, and creates the folder. The dialog methods start the
 * camera or the picker, and onActivityResult then sends each request code either to cropping or to
 * saving. The static picPath holds the current image path and is shared by every instance.
 */
package com.norsalio.frament;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.activity.R;
import com.norsalio.util.Utils;
import com.norsalio.view.ActionSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class PickPhotoFrament extends BaseFragment implements OnClickListener {
	// 请求码
		public final static int PHOTO_PICKED_WITH_GALLERY = 9001;
		public final static int PHOTO_PICKED_WITH_CAMERA = 9002;
		public final static int CROPED_PHOTO = 9003;
		/**
		 * Crop box size in dp, which initVariable turns into pixels. For example, 80 dp at density
		 * 2.0 gives 160 px, the same as the fallback values of cropWidth and cropHeight.
		 */
		private final int CROP_WIDTH_DP = 80;
		private final int CROP_HEIGHT_DP = 80;
		// 当前选择的图片路径名
		protected static String picPath;
		private int cropWidth = 160;
		private int cropHeight = 160;
		/**
		 * When false, camera and gallery images are scaled and saved without starting the crop
		 * activity. It is set from the intent extra doCrop.
		 */
		private boolean doCrop = true;
		// 屏幕尺寸
		protected int SCREEN_WIDTH = 480;// 默认480
		protected int SCREEN_HEIGHT = 480;// 默认480
		/**
		 * Target bounds for decodeBitmap's down-sampling of uncropped images. They default to the
		 * screen size unless the intent supplies width and height extras.
		 */
		protected int width;// 默认存储到本地的宽高
		protected int height;
		@Override
		protected void initVariable() {
			// 默认的裁剪图片大小为80DP
			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			SCREEN_WIDTH = metric.widthPixels;
			SCREEN_HEIGHT = metric.heightPixels;
			float density = metric.density;
			cropWidth = ((int) (CROP_WIDTH_DP * density));
			cropHeight = ((int) (CROP_HEIGHT_DP * density));
			Intent ic=mActivity.getIntent();
			doCrop=ic.getBooleanExtra("doCrop", true);
			width=ic.getIntExtra("width", SCREEN_WIDTH);
			height=ic.getIntExtra("height", SCREEN_HEIGHT);
			// Creates the save folder before any pick, because the camera writes its output file
			// into it.
			File picturePathFile = new File(getPicFolderPath());
			if (!picturePathFile.exists()) {
				picturePathFile.mkdirs();
			}

		}
		/**
		 * A gallery result is resolved to a file path and a camera result uses the fixed temp
		 * file; each is then either cropped or saved directly. A crop result arrives as a Bitmap
		 * and is saved. Any result other than OK clears picPath.
		 */
		@Override
		public void onActivityResult(int requestCode,
				int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case PHOTO_PICKED_WITH_GALLERY:
					// 直接选择的图片
					picPath = getPathFromURI(data.getData().toString());
					// The gallery URI may not resolve to a file path, for example when the query
					// returns no cursor; in that case nothing more happens.
					if (picPath == null) {
						break;
					}
					if (doCrop) {
						doCropPhoto(new File(picPath), cropWidth, cropHeight);
					} else {
						savePicture(picPath, null);
					}
					break;

				case PHOTO_PICKED_WITH_CAMERA:
					// 使用拍摄后的图片
					if (doCrop) {
						// The camera wrote to getFullPath() because takePickture set EXTRA_OUTPUT
						// to that path.
						doCropPhoto(new File(getFullPath()), cropWidth, cropHeight);
					} else {
						// picPath still holds the temp path that takePickture set before starting
						// the camera.
						savePicture(picPath, null);
					}
					break;

				case CROPED_PHOTO:
					// The crop result is read from the "data" extra because the crop intent asks
					// for return-data rather than an output file.
					Bitmap img=data.getParcelableExtra("data");
					savePicture(null, img);
					break;
				default:
					break;
				}
			} else {
				// 操作失败的时候清除当前选中的图片
				clearFullPath();

			}
		}

		/**
		 * [设置照片对话框]
		 */
		protected void showSelectImageDialog() {
			// Shows a two-option dialog. The camera option refuses to start when external storage
			// is not mounted, because the capture target lives there, and in that case the dialog
			// stays open.
			final Dialog dialog = new Dialog(mActivity, R.style.MyDialog);
			dialog.setContentView(R.layout.update_image_dialog);
			TextView camera = (TextView) dialog.findViewById(R.id.camera);
			TextView photo = (TextView) dialog.findViewById(R.id.photo);
			camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(mActivity,
								"没有检测到sd卡,请插入sd卡后再拍照!", Toast.LENGTH_SHORT).show();
						return;
					}
					takePickture();
					dialog.dismiss();
				}

			});
			photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					takePicktureFromGallery();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	
		/**
		 * Offers the same camera-or-gallery choice through ActionSheetDialog, using labels
		 * supplied by the caller. The sheet cannot be cancelled by touching outside it.
		 */
		public void selectitme(String camera,String photo,int identity,int identify)
		{
			new ActionSheetDialog(mActivity).builder()
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.addSheetItem(camera, ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {

							if (!Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Toast.makeText(mActivity,
										"没有检测到sd卡,请插入sd卡后再拍照!", Toast.LENGTH_SHORT).show();
							} else {
								takePickture();
							}

						}
					})
			.addSheetItem(photo, ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							takePicktureFromGallery();
							
						}
					}).show();

		}
		/**
		 * picPath is static, so clearing it affects the path seen by every instance.
		 */
		public static void clearFullPath() {
			picPath = null;
		}

		/**
		 * The folder lies under the external storage root and ends with a separator, so a file
		 * name can be appended directly.
		 */
		public static String getPicFolderPath() {
			return Environment.getExternalStorageDirectory().toString() + File.separator
					+ Utils.EWK_EXTERNAL_IMAGE_PATH + File.separator;
		}

		/**
		 * 保存图片到SD卡中
		 * 
		 * @param picturePath
		 * @param bitmap
		 */
		private void savePicture(String picturePath, Bitmap bitmap) {
			// Only one source is used: a given bitmap is saved as it is; otherwise the file at
			// picturePath is decoded and down-sampled toward width × height.
			Bitmap photo;
			try {
				if (bitmap == null) {
					// 从文件解码并按目标宽高缩放
					photo = decodeBitmap(picturePath, width, height);
				} else {
					photo = bitmap;
				}
				if (photo == null) {
					return;// 没有可保存的图片
				}
				// Writes to the fixed temp name, so the saved image replaces whatever was there,
				// including the camera's original capture.
				savePictrue(photo);// 保存到SD
				// savePhotoToSDCard already recycles the bitmap in its finally block when storage
				// is mounted, so this check usually finds it recycled.
				if (photo != null && !photo.isRecycled()) {
					photo.recycle();// 释放
				}
				// After saving, picPath points to the written file, and that path is what
				// afterSavePhoto receives.
				picPath = getFullPath();
				afterSavePhoto(picPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 返回照片本地地址
		 * 
		 * @return
		 */
		public static String getFullPath() {
			// The file name is constant, so every call returns the same path, and the camera
			// output and the saved result share one file.
			return getPicFolderPath() + getTempImageName();
		}

		/**
		 * 保存照片到sd卡
		 * 
		 * @param newBitmap
		 */
		private void savePictrue(Bitmap newBitmap) {
			savePhotoToSDCard(newBitmap, getPicFolderPath(),
					getTempImageName());
		}


		/**
		 * 保存照片到SD卡中
		 * 
		 * @param photoBitmap
		 * @param photoName
		 * @param path
		 * @return void
		 */
		public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
				String photoName) {

			// Does nothing when external storage is not mounted. Otherwise it writes a PNG,
			// deletes the partial file if the write fails, and recycles a non-null bitmap in the
			// finally block, so callers must not use the bitmap afterwards.
			if (checkSDCardAvailable()) {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File photoFile = new File(path, photoName);
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(photoFile);
					if (photoBitmap != null) {
						if (photoBitmap.compress(Bitmap.CompressFormat.PNG,
								100, fileOutputStream)) {
							fileOutputStream.flush();
						}
					}
				} catch (FileNotFoundException e) {
					photoFile.delete();
					e.printStackTrace();
				} catch (IOException e) {
					photoFile.delete();
					e.printStackTrace();
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (photoBitmap != null) {
							photoBitmap.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

		}

		/**
		 * 检查SDCard是否存在
		 * 
		 * @return boolean
		 */
		public static boolean checkSDCardAvailable() {
			return android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		}

		/**
		 * 从相册获取图像
		 */
		protected void takePicktureFromGallery() {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_GALLERY);
		}

		/**
		 * 拍照获取图像
		 */
		protected void takePickture() {
			// Points the camera at the fixed temp file through EXTRA_OUTPUT and records that path
			// in picPath, so the result handler can find the capture.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			picPath = getFullPath();
			Uri imageUri = Uri.fromFile(new File(picPath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			if (doCrop) {
				intent.putExtra("return-data", true);
			}
			startActivityForResult(intent, PHOTO_PICKED_WITH_CAMERA);
		}

		/**
		 * 图片的另存为文件的名字
		 * 
		 * @return
		 */
		protected static String getTempImageName() {
			return "IMG_TEMP.png";
		}

		/**
		 * 从Uri中获取到文件路径
		 * 
		 * @param uriString
		 * @return
		 */
		public String getPathFromURI(String uriString) {
			// Queries the content resolver for the MediaStore DATA column of the picked URI and
			// returns null when no cursor comes back. The finally block closes the cursor on every
			// path after it is obtained.
			Uri uri = Uri.parse(uriString);
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = mActivity.getContentResolver().query(uri, proj, null, null, null);
			if (actualimagecursor == null) {
				return null;
			}
			try {
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				return actualimagecursor
						.getString(actual_image_column_index);
			} finally {
				actualimagecursor.close();
			}
		}

		/**
		 * Decodes in two passes: the first reads only the dimensions, the second decodes with an
		 * integer sample size. For example, a 4000×3000 image with a 1080×1920 target gives max(3,
		 * 1) = 3, so each side is decoded at about a third. The decoder may round the sample size
		 * down to a power of two.
		 */
		public Bitmap decodeBitmap(String path, int width, int height) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true; // 在decodeFile()时为null
			BitmapFactory.decodeFile(path, op); // 获取尺寸信息
			float realWidth = op.outWidth;
			float realHeight = op.outHeight;
			// 取宽高缩放比例中较大的一个作为采样率，最小为1
			int scale = Math.max((int) (realWidth / width), (int) (realHeight / height));
			// A result of 0, meaning the image is smaller than the target, is raised to 1 so the
			// image is decoded at full size.
			if (scale <= 1) {
				scale = 1;
			}
			op.inSampleSize = scale;
			op.inJustDecodeBounds = false; // 重新设为false以真正加载图片
			return BitmapFactory.decodeFile(path, op);
		}

		/**
		 * Hands the file to an external crop activity and falls back to saving the uncropped file
		 * if starting that activity throws.
		 */
		private void doCropPhoto(File f, int outWith, int outHeight) {
			try {
				// 启动gallery去剪辑这个照片
				final Intent intent = getCropImageIntent(Uri.fromFile(f),
						outWith, outHeight);
				startActivityForResult(intent, CROPED_PHOTO);
			} catch (Exception e) {
				// 没有可裁剪的应用时保存未裁剪的图片
				savePicture(f.getPath(), null);
			}
		}

		/**
		 * Sets both the aspect ratio and the output size to the crop size in pixels, so the crop
		 * activity returns a cropWidth × cropHeight bitmap in the data extra.
		 */
		private Intent getCropImageIntent(Uri photoUri,int cropWidth,int cropHeight) {
			Intent intent = new Intent("com.android.camera.action.CROP")
					.setDataAndType(photoUri, "image/*").putExtra("crop", "true")
					.putExtra("return-data", true);// 裁剪结果通过data直接返回
			intent.putExtra("aspectX", cropWidth); // aspectX aspectY 是宽高的比例
			intent.putExtra("aspectY", cropHeight);
			intent.putExtra("outputX", cropWidth); // outputX outputY 是裁剪图片宽高
			intent.putExtra("outputY", cropHeight);
			return intent;
		}
		// 拍摄或者针对当前图片进行缩放之后的回调
		protected abstract void afterSavePhoto(String path);
}
