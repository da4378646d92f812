/*
 * Drives avatar selection: a dialog starts either the camera or the gallery, the chosen image goes
 * to a crop activity for a 200 by 200 square, and the cropped bitmap is saved to protraitFile. The
 * hosting Activity must pass results to onActivityResult using request codes 4 (gallery), 5
 * (camera) and 6 (crop). imageChooseItem calls init first, which creates the save directory and
 * the time-stamped file names that later steps use. getFile and getBitmap expose the saved result.
 */
package com.lx.app.util;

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
import android.widget.Toast;

import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.view.dialog.AvatorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserHeadSelectImage {
	
	AvatorDialog avatorDialog;
	
	/** 头像文件 */
    private String protraitPath;
    
	/** 头像保存目录 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LYEAT/Portrait/" ;
	
	private File protraitFile;
	private Bitmap bitmap;
	/** 拍照的照片存储位置 */
	public Uri origUri;
	/** 照片保存的Uri */
	public Uri cropUri;
	/** 裁剪后图片文件 */
	private File file;
	
	protected int mScreenWidth;
	
	public PreferencesConfig preferencesConfig;
	private Context context;
	private MyApplication appInstance;
	private Member member;
	
	/**
	 * The context is cast to an Activity to read the screen width; the preferences and the member
	 * are read once here.
	 */
	public UserHeadSelectImage(Context context) {
		this.context = context;
		preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		appInstance = MyApplication.getInstance();
		member = appInstance.getMember();
	}
	
	public void imageChooseItem() {
		init();
		avatorDialog = new AvatorDialog( context );
		// 定义弹出框内容
		avatorDialog.setTitle( "选择照片" );
		avatorDialog.setPositiveButton( "拍 照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				startActionCamera(origUri);
				avatorDialog.dismiss();
			}
		});
		
		avatorDialog.setNegativeButton( "从手机相册中选择" , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				startActionPickCrop(cropUri);
				avatorDialog.dismiss();
			}
		});
		// 显示弹出框
		avatorDialog.show();
	}
	
	/**
	 * When storage is not mounted, initFile is skipped, so origUri and protraitFile keep their
	 * previous values, which are null on the first call.
	 */
	public void init() {
		// 判断SD卡是否挂载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(context, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return;
		}
		// 初始化文件
		initFile();
	}
	
	public void initFile() {
		// Both names share one second-resolution stamp, giving ly_<stamp>.jpg for the photo and
		// ly_crop_<stamp>.jpg for the crop.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		String origFileName = "ly_" + timeStamp + ".jpg";
		String cropFileName = "ly_crop_" + timeStamp + ".jpg";
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		origUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
	}
	
	private void startActionPickCrop( Uri output ) {
		// The crop target is not fixed here; onActivityResult chooses protraitFile when request 4
		// returns.
		Intent intent = new Intent(android.content.Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, 4);
	}
	
	/**
     * 打开拍照程序
     */
    public void startActionCamera(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The full-size photo is written to output, which is origUri, and request 5 later crops it
        // from there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        ((Activity) context).startActivityForResult(intent, 5);
    }
    
    /**
     * 打开截图程序
     */
    public void startActionCrop(Uri input, Uri output) {
        Intent intentCarema = new Intent("com.android.camera.action.CROP");
        intentCarema.setDataAndType(input, "image/*");
        intentCarema.putExtra("crop", true);
        intentCarema.putExtra("aspectX", 1);
        intentCarema.putExtra("aspectY", 1);
        intentCarema.putExtra("outputX", 200);
        intentCarema.putExtra("outputY", 200);
        intentCarema.putExtra("output", output);
        // return-data makes the crop activity return the bitmap in the "data" extra, which upload
        // reads.
        intentCarema.putExtra("return-data", true);
        ((Activity) context).startActivityForResult(intentCarema, 6);
    }
    
    /**
     * Writes the returned bitmap to temp as a PNG at quality 100; file is set only if the write
     * and close finish without an exception, so otherwise it keeps its previous value.
     */
    public void upload(File temp, Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap photo = (Bitmap) bundle.getParcelable("data");//获取经过压缩的缩略图
                bitmap = photo;
                if (bitmap != null) {
                    try {
						FileOutputStream out = new FileOutputStream(temp);
						try {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						} finally {
							out.close();
						}
						file = temp;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            }
        }
    }
	
	public File getFile() {
		return file;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * resultCode is consulted only for the camera step; the other steps proceed on requestCode alone.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
			// 如果是直接从相册获取
            case 4:
            	// The picked image is cropped into protraitFile, replacing any earlier crop with
            	// the same name.
            	if( data != null ) {
            		Uri uri = data.getData();
            		if( uri != null )
            			startActionCrop(uri, Uri.fromFile(protraitFile));
            	}
                break;
                // 如果是调用相机拍照时
            case 5:
                if (resultCode != Activity.RESULT_OK)
                    break;
                startActionCrop(origUri, Uri.fromFile(protraitFile));
                break;
                // 取得裁剪后的图片并保存
            case 6:
                // Runs even when the crop was cancelled; upload ignores a null intent or one
                // without extras.
                upload(protraitFile, data);
                break;
		}
	}
}
