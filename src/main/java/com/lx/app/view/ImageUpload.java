/*
 * Lets an Activity choose an avatar from the camera or the gallery, crop it to a 200x200 square
 * and save the crop as a local file whose path goes into preferences under configStr.
 * imageChooseItem calls init, which creates the folder and the time-stamped file names, then shows
 * a dialog whose buttons start the camera (request code 5) or the gallery (request code 4). The
 * host Activity must pass its onActivityResult calls to this object. Codes 4 and 5 start the crop
 * (code 6), and code 6 calls upload, which writes the returned bitmap to protraitFile. origUri and
 * protraitFile are set by init, so the same instance must live through the whole sequence.
 */
package com.lx.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.lx.app.app.MyApplication;
import com.lx.app.util.PreferencesConfig;
import com.lx.app.view.dialog.AvatorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUpload {
	/* 头像文件 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/LX/Portrait/";
	/**
	 * Full path of the cropped file, built by initFile from FILE_SAVEPATH and the crop file name.
	 */
	private String protraitPath;
	/**
	 * Preferences key that upload stores the saved path under; it stays null when the one-argument
	 * constructor is used.
	 */
	private String configStr;
	/* 拍照路径 */
	private Uri origUri;
	/* 裁剪头像的绝对路径 */
	private Uri cropUri;
	/**
	 * Crop destination, used both as the crop output URI and as the file upload writes to; it is
	 * null until init runs with storage mounted.
	 */
	private File protraitFile;
	
	private Context context;
	/**
	 * Screen width in pixels, read once at construction.
	 */
	protected int mScreenWidth;
	AvatorDialog avatorDialog;
	public PreferencesConfig preferencesConfig;
	
	/**
	 * The context must be an Activity, because it is cast both to read the display metrics and to
	 * call startActivityForResult.
	 */
	public ImageUpload(Context context, String configStr) {
		this.context = context;
		this.configStr = configStr;
		preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
	}
	
	/**
	 * Same as the other constructor but leaves configStr null, and upload passes that null key to
	 * setString as it is.
	 */
	public ImageUpload(Context context) {
		this.context = context;
		preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
	}
	
	/**
	 * 选择照片
	 */
	public void imageChooseItem(View allview) {
		// init runs before the mounted check so that the missing-storage toast is shown; the check
		// then returns without a dialog.
		init();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		avatorDialog = new AvatorDialog(context);
		avatorDialog.setTitle("选择照片");
		
		avatorDialog.setPositiveButton("拍 照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The camera writes the full-size photo to origUri, which init prepared.
				startActionCamera(origUri);
				avatorDialog.dismiss();
			}
		});
		
		avatorDialog.setNegativeButton("从手机相册中选择",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The picked image comes back through onActivityResult with request code 4.
				startActionPickCrop(cropUri);
				avatorDialog.dismiss();
			}
		});
		
		avatorDialog.show();
	}
	
	/**
	 * 初始化数据
	 */
	public void init() {
		/* sd是否可用，做一次初始化 */
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断sdcard是否存在
			// Creates the folder and any missing parent folders under the external storage root.
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			initFile();
		} else {
			Toast.makeText(context, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化创建文件名称
	 */
	public void initFile() {
		/** 保存命名以当前时间 */
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.CHINA);
		// The 14-digit stamp has one-second resolution, so two inits in the same second produce
		// the same file names.
		String time = timeStampFormat.format(new Date());
		String origFileName = "lx_" + time + ".jpg";/** 拍照保存的原始图片名称 */
		String cropFileName = "lx_crop_" + time + ".jpg";/** 裁剪保存的图片名称 */

		/** 裁剪后的头像路径字符串 */
		protraitPath = FILE_SAVEPATH + cropFileName;
		/** 裁剪头像的绝对路径 */
		protraitFile = new File(protraitPath);

		this.origUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
	}

	/**
	 * 从相册选择图片
	 * 
	 * @param output
	 *            裁剪后图片
	 */
	private void startActionPickCrop(Uri output) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		((Activity) context).startActivityForResult(intent, 4);
	}

	/**
	 * 拍照
	 * 
	 * @param output
	 *            拍照保存的图片
	 */
	private void startActionCamera(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera saves to the file and returns no image data, so case 5
		// crops origUri instead of reading the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		((Activity) context).startActivityForResult(intent, 5);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param input
	 *            原始图片
	 * @param output
	 *            裁剪后图片
	 */
	public void startActionCrop(Uri input, Uri output) {
		// Requests a 1:1 crop scaled to 200x200; return-data asks for the bitmap in the result
		// extras under "data", which upload reads.
		Intent intentCarema = new Intent("com.android.camera.action.CROP");
		intentCarema.setDataAndType(input, "image/*");
		intentCarema.putExtra("crop", true);
		intentCarema.putExtra("aspectX", 1);
		intentCarema.putExtra("aspectY", 1);
		intentCarema.putExtra("outputX", 200);
		intentCarema.putExtra("outputY", 200);
		intentCarema.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intentCarema.putExtra("return-data", true);
		((Activity) context).startActivityForResult(intentCarema, 6);
	}

	/**
	 * Writes the bitmap from the "data" extra as PNG at quality 100 into temp, then stores temp's
	 * canonical path in preferences and shows a toast. A null Intent, extras or bitmap does
	 * nothing, and an IO error is only printed, so no path is stored.
	 */
	public void upload(File temp, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap photo = bundle.getParcelable("data");
				if (photo != null) {
					// 保存头像到本地
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(temp);
						photo.compress(Bitmap.CompressFormat.PNG, 100,
								out);
						// The stream is closed and nulled inside try so that finally does not
						// close it a second time.
						out.close();
						out = null;
						String path = temp.getCanonicalPath();
						preferencesConfig.setString(configStr, path);
						Toast.makeText(context, "已保存到本地", Toast.LENGTH_SHORT).show();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}
		}
	}
	/**
	 * Must be called from the host Activity's onActivityResult with the same arguments.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
			case 4:// 相册返回，需调用getData()取得图片
				// A cancelled pick gives null data or a null URI, and no crop starts.
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						startActionCrop(uri, Uri.fromFile(protraitFile));
					}
				}
				break;
			case 5:// 调用照相机返回照片data为空
				// The camera returns no data because of EXTRA_OUTPUT, so only the result code is
				// checked.
				if (resultCode == Activity.RESULT_OK) {
					startActionCrop(origUri, Uri.fromFile(protraitFile));
				}
				break;
			case 6:
				// Runs whatever the result code is; upload itself skips null data or a missing
				// bitmap.
				upload(protraitFile, data);
				break;
		}
	}
}
