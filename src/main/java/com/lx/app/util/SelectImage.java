/*
 * Lets the hosting Activity pick an image from the gallery or take a photo, and keeps the chosen
 * image's file path for getImagePath. The context must be an Activity because each launcher casts
 * it to one. The Activity must pass its result to onActivityResult, which compares the request
 * code with REQUEST_CODE_LOCAL or REQUEST_CODE_CAMERA. For a gallery result it resolves the Uri to
 * a file path; for a camera result it uses the file the camera was asked to write. isSelected is
 * true from launch until that result is handled.
 */
package com.lx.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class SelectImage {

	/**
	 * Set by initResultImagePath to a time-named jpg in the package directory; stays null when
	 * external storage is not mounted.
	 */
	private File resultImagePath;
	/** 相机拍的照片保存在本地的文件位置 */
	private File cameraFile;

	public static final int REQUEST_CODE_LOCAL = 19;

	public static final int REQUEST_CODE_CAMERA = 18;

	private Context context;
	
	private String imagePath;
	
	/**
	 * Raised by both launchers and cleared at the start of onActivityResult, whatever the request
	 * code.
	 */
	public boolean isSelected;
	
	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 6;
	public int type;

	
	/**
	 * Runs initResultImagePath, so when storage is not mounted a toast appears as soon as the
	 * object is built.
	 */
	public SelectImage( Context context ) {
		this.context = context;
		initResultImagePath();
	}
	
    public SelectImage( Context context, int type) {
		this.context = context;
		this.type = type;
		initResultImagePath();
	}
	
	
	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		((Activity) context).startActivityForResult(intent,
				REQUEST_CODE_LOCAL);
		isSelected = true;
	}

	/**
	 * 拍照获取图片
	 */
	public void selectPicFromCamera() {
		// The photo is written to external storage, so without a mounted card nothing is launched
		// and cameraFile keeps its earlier value.
		if (!isExitsSdcard()) {
			Toast.makeText(context.getApplicationContext(), "SD卡不存在，不能拍照" , Toast.LENGTH_LONG).show();
			return;
		}

		// The name is the current time in milliseconds plus ".jpg", so each capture gets a new
		// file in the package directory.
		cameraFile = new File( getDirectory() 
				, System.currentTimeMillis() + ".jpg");
		// The directory must exist before the camera app is asked to write into it through
		// EXTRA_OUTPUT.
		cameraFile.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		((Activity) context).startActivityForResult(intent, REQUEST_CODE_CAMERA);
		isSelected = true;
	}

	/**
	 * 初始化图片的地址
	 */
	public void initResultImagePath() {
		// 设置保存文件夹地址及名称

		if (!isExitsSdcard()) {
			Toast.makeText(context.getApplicationContext(), "SD卡不存在，不能拍照" , Toast.LENGTH_LONG).show();
			return;
		}

		resultImagePath = new File( getDirectory() 
				, System.currentTimeMillis() + ".jpg");
		resultImagePath.getParentFile().mkdirs();

	}

	/**
	 * The path is the external storage root joined with the package name.
	 */
	private File getDirectory() {
		String packageName = context.getPackageName();
		File dir = new File( Environment
				.getExternalStorageDirectory(), packageName ) ;
		return dir;
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
	/**
	 * resultCode is not checked; the camera branch only tests that cameraFile exists, and request
	 * codes other than the two shown are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isSelected = false;
		if (requestCode == REQUEST_CODE_LOCAL) {
			
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					sendPicByUri(selectedImage);
				}
			}

		} else if (requestCode == REQUEST_CODE_CAMERA) {
			if (cameraFile != null && cameraFile.exists()) 
				setImagePath(cameraFile.getAbsolutePath());
		}
	}
	
	/**
	 * 根据图库图片uri设置图片路径
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {
		// Every column is queried and the DATA column is read from the first row; a missing row or
		// column leaves picturePath null.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage,
				null, null, null, null);
		if (cursor != null) {
			String picturePath = null;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (columnIndex >= 0)
					picturePath = cursor.getString(columnIndex);
			}
			cursor.close();
			// The literal text "null" is treated the same as a missing path.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(context , "找不到图片" , Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			setImagePath(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(context, "找不到图片" , Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			setImagePath(file.getAbsolutePath());
		}

	}
	
    /**
     * Asks a crop activity for a 1:1 crop scaled to 200 by 200, written to output and also
     * returned as data, under REQUEST_CODE_GETIMAGE_BYCROP.
     */
    private void startActionCrop( Uri input , Uri output ) {  
        Intent intentCarema = new Intent( "com.android.camera.action.CROP" );  
        intentCarema.setDataAndType( input , "image/*" );  
        intentCarema.putExtra( "crop" , true );  
        intentCarema.putExtra( "aspectX" , 1);  
        intentCarema.putExtra( "aspectY" , 1);  
        intentCarema.putExtra( "outputX" , 200 );  
        intentCarema.putExtra( "outputY" , 200 );  
        intentCarema.putExtra( "output" , output);  
        intentCarema.putExtra( "return-data" , true );    
        ((Activity) context).startActivityForResult( intentCarema , REQUEST_CODE_GETIMAGE_BYCROP );  
    }
    
    private void setImagePath( String absolutePath ) {
    	imagePath = absolutePath;
    }
    
    public String getImagePath() {
    	return imagePath;
    }
    
    /**
     * Builds a multipart entity with one file part named idcardPic that holds the file at
     * absolutePath.
     */
    private HttpEntity getEntity( String absolutePath ) {
    	MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();
        Map<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("idcardPic", absolutePath);
 
        Iterator<Entry<String, String>> iterator = fileMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            mBuilder.addPart(entry.getKey(), new FileBody(new File(entry.getValue())));
        }
        HttpEntity reqEntity = mBuilder.build();
        return reqEntity;
    }
	
}
