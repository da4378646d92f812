/*
 * Shows the signed-in member's pictures in a grid. A tap opens a picture full-screen, a long press
 * offers to delete it, and the button adds pictures from the camera or an album screen. Loading,
 * deleting and uploading each send the member's account and access token, and each reply goes to
 * its own inner handler class. A successful delete or upload calls loadPicList again, which
 * replaces pics and builds a new adapter, so the grid shows the server's list after each change.
 * Status 88 in any reply opens the login screen.
 */
package com.lx.app.user.userinfo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.activity.ImageDetailActivity;
import com.lx.app.activity.photo.Item;
import com.lx.app.activity.photo.PhotoAlbumActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Pic;
import com.lx.app.response.Response;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.response.ResponsePicList;
import com.lx.app.user.userinfo.adapter.UserInfoPicsAdapter;
import com.lx.app.util.ImageUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.SelectImage;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.util.http.LoadingDialog;
import com.lx.app.view.dialog.AvatorDialog;
import com.lx.app.view.dialog.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoPicsActivity extends BaseActivity 
{
	/**
	 * Application singleton that supplies the logged-in member and the access token; it is set in
	 * onCreate before any request is built.
	 */
	private MyApplication instance;
	private Member member;
	private GridView userinfoGridView;
	private Button userinfoPicBtn;
	private UserInfoPicsAdapter adapter;
	
	/** 相对路径 **/
	private List<Pic> pics = new ArrayList<Pic>();
	/**
	 * Stays null until the add button is first tapped; onActivityResult checks for null before
	 * asking it for a path.
	 */
	private SelectImage selectImage;
	private AvatorDialog avatorDialog;
	/**
	 * Request code for the album screen; onActivityResult compares against it to read the returned
	 * list of items.
	 */
	private static final int ADD_UPLOAD_PIC_REQUEST = 1454;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_pics);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		// initView must run first because the load handler sets the adapter on userinfoGridView,
		// which has to be found already.
		initView();
		loadPicList();
	}
	
	/**
	 * 加载照片列表
	 */
	public void loadPicList()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		// Asks for page 1 with a page size of 500, so one call fetches at most 500 pictures and
		// nothing past that is loaded.
		map.put("pageNo", "1");
		map.put("pageSize", "500");
		HttpUtil.get(context, ActionURL.OUR_PICS, map, new LoadPicListHandler(),"正在加载");
	}
	private class LoadPicListHandler implements HttpResponseHandler
	{
		@Override
		public void onSuccess(String content) throws Exception
		{
			ResponsePicList response = JsonUtil.fromJson(content, ResponsePicList.class);
			switch(response.getStatus())
			{
			case 1:
				// The field is replaced rather than filled, so a new adapter is built around the
				// new list, and the grid listeners read this same field.
				pics = response.getPics();
				adapter = new UserInfoPicsAdapter(context, pics);
				userinfoGridView.setAdapter(adapter);
        		adapter.notifyDataSetChanged();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		@Override
    	public void onFailure(Throwable error) 
    	{
    		// Shows the generic toast only when hasShowErrorToast returns false for this error.
    		if(!HttpUtil.hasShowErrorToast(error))
    		{
    			Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
    		}
    	}
	}
	
	public void initView()
	{
		userinfoGridView = (GridView) findViewById(R.id.userinfo_gridview);
		userinfoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) 
			{
				// Builds an absolute URL for every picture by putting a fixed server base in front
				// of each stored path. It passes the tapped position with the full list so the
				// detail screen can page through all of them.
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < pics.size(); i++) 
				{
					String imgUrl = "http://203.0.113.10:8080/lx" + pics.get(i).getUrl();
					list.add(imgUrl);
				}
				Intent intent = new Intent(context, ImageDetailActivity.class);
				intent.putExtra("extra_image", postion);
				intent.putStringArrayListExtra("imagelist", list);
				startActivity(intent);
			}
		});
		
		userinfoGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int position, long id) 
			{
				// The dialog's single item deletes the picture captured here; the position passed
				// to the dialog's listener is not used.
				final Pic pic = pics.get(position);
				if (pic != null) 
				{
					String[] keys = {"删除该个人照片"};
					CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() 
					{
						@Override
						public void onItemClick(int position) 
						{
							delete(pic);
						}
					};
					CustomDialog customDialog = new CustomDialog(context, "删除", keys, listener);
					customDialog.show();
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		
		userinfoPicBtn = (Button) findViewById(R.id.userinfo_pic_btn);
		userinfoPicBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// A new SelectImage is made on every tap, so the path read in onActivityResult
				// comes from the latest chooser.
				selectImage = new SelectImage(context);
				
				avatorDialog = new AvatorDialog(context);
				avatorDialog.setTitle("选择照片");
				avatorDialog.setPositiveButton("拍 照", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						selectImage.selectPicFromCamera();
						avatorDialog.dismiss();
					}
				});
				avatorDialog.setNegativeButton("从手机相册中选择", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						// The loading dialog closes after a fixed 1000 ms, however long the album
						// screen takes to appear.
						final LoadingDialog dialog = new LoadingDialog(context, "正在加载");
						dialog.show();
						new Handler().postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								dialog.dismiss();
							}
						}, 1000);
						startActivityForResult(new Intent(context,PhotoAlbumActivity.class), ADD_UPLOAD_PIC_REQUEST);
						avatorDialog.dismiss();
					}
				});
				avatorDialog.show();
			}
		});
	}
	
	public void delete(Pic pic)
	{
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		// Sends a single picture id under the picIds key.
		map.put("picIds", pic.getPicId());
		HttpUtil.get(context, ActionURL.DELETE_OUR_PIC, map, new deleteHandler(), "正在删除");
	}
	
	private class deleteHandler implements HttpResponseHandler
	{
		@Override
		public void onSuccess(String content) throws Exception
		{
			Response response = JsonUtil.fromJson(content, Response.class);
			switch(response.getStatus())
			{
			case 1:
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				// Reloads the whole list from the server instead of removing the item locally.
				loadPicList();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		@Override
    	public void onFailure(Throwable error) 
    	{
			if(!HttpUtil.hasShowErrorToast(error))
			{
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
    	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every result goes to selectImage first when it exists. A non-empty path is uploaded; an
		// empty one shows the cancel toast unless the album returned pictures.
		String path = null;
		if (selectImage != null)
		{
			selectImage.onActivityResult(requestCode, resultCode, data);
			path = selectImage.getImagePath();
		}
		if (!TextUtils.isEmpty(path)) 
		{
			uploadImageView(path);
		}
		else if (!(resultCode == RESULT_OK && requestCode == ADD_UPLOAD_PIC_REQUEST))
		{
			Toast.makeText(context, "已取消", Toast.LENGTH_SHORT).show();
		}
		// Album results are handled here on their own: each returned item's photo path is uploaded
		// in a separate request. If data is null, nothing is uploaded.
		if(resultCode == RESULT_OK && requestCode ==ADD_UPLOAD_PIC_REQUEST)
		{
			ArrayList<Item> list = new ArrayList<Item>();
			if(data != null)
			{
				list = data.getParcelableArrayListExtra("fileNames");
				
				for (Item item : list) 
				{
					uploadImageView(item.getPhotoPath());
				}
			}
		}
		
	}

	public void uploadImageView(String path) 
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", "3");
		// If path is empty, file stays null and the post is still sent, with no file.
		File file = null;
		if(!TextUtils.isEmpty(path))
		{
			file = new File(path);
			try {
				// The thumbnail is written to a separate cache file, so the source stays as it is.
				// On IOException the upload still sends the source file as it is.
				String thumbPath = File.createTempFile("upload", ".jpg", getCacheDir()).getPath();
				// Writes a scaled copy to thumbPath; the next line switches the upload to that
				// copy.
				ImageUtils.createImageThumbnail(context, path, thumbPath, 480, 1);
				file = new File(thumbPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Sends the file under the part name pics, with the account fields, to the same update URL
		// that profile edits use.
		HttpUtil.post(context,ActionURL.UPDATE_INFO, file, "pics",map,
				new UploadImageViewHandler(), "上传个人图片");
	}
	
	private class UploadImageViewHandler implements  HttpResponseHandler
	{
		@Override
		public void onSuccess(String content) throws Exception 
		{
			ResponseMemberLogin response = JsonUtil.fromJson(content,ResponseMemberLogin.class);
			switch (response.getStatus())
			{
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				String logo = response.getMember().getLogoPicPath();
				// Stores the returned member only when it has a non-empty logo path; otherwise the
				// cached member is kept.
				if (!TextUtils.isEmpty(logo)) 
				{
					instance.setMember(response.getMember());
				}
				loadPicList();
				break;
			case 88:
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) 
		{
			if(!HttpUtil.hasShowErrorToast(error))
			{
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}
    }
}
