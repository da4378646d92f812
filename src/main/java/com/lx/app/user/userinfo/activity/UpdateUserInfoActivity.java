/*
 * Profile-editing screen with two tabs: a RadioGroup swaps the content area between a newly built
 * UserInfoView and GuideInfoView. Picked images come back through onActivityResult(). There,
 * UserHeadSelectImage handles avatar results and a picked file is uploaded as logoPic. Then the
 * static SelectImage handles guide pictures, and any non-empty path is passed to the
 * GuideInfoView. A successful avatar upload replaces the application's member and refreshes the
 * UserInfoView, which is also refreshed in every onResume().
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.userinfo.view.GuideInfoView;
import com.lx.app.user.userinfo.view.UserInfoView;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.SelectImage;
import com.lx.app.util.UserHeadSelectImage;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.io.File;
import java.util.HashMap;

//编辑资料主页
public class UpdateUserInfoActivity extends BaseActivity {

    private MyApplication instance;
    private Member member;
    public UserHeadSelectImage selectImage;
    private ViewGroup viewGroup;
    /**
     * Static, so it is shared by all instances of this activity; onDestroy() clears it only if it
     * still holds the picker this instance created, leaving one set by a newer instance in place.
     */
    public static SelectImage selectImages;
    /**
     * Remembers this instance's own picker for the check in onDestroy().
     */
    private SelectImage ownSelectImages;
    UserInfoView userinfoView;
    GuideInfoView guideInfoView;
    
    /**用户头像**/
    private ImageView userHeadImageView;
    
    RadioGroup userinfoRadioGroup;
    private RadioButton userinfoBtn;
	private RadioButton expertBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);
        instance = MyApplication.getInstance();
        member = instance.getMember();
        selectImage = new UserHeadSelectImage(context);
        selectImages = new SelectImage(context);
        ownSelectImages = selectImages;
        initView();
    }

    @Override
    public void onDestroy() {
        if (selectImages == ownSelectImages) {
            selectImages = null;
        }
        ownSelectImages = null;
        super.onDestroy();
    }

    public void initView() {
    	viewGroup = (ViewGroup) findViewById(R.id.contentlayout);
    	userinfoRadioGroup=(RadioGroup) findViewById(R.id.userinfo_radio_group);
        userinfoBtn=(RadioButton) findViewById(R.id.userinfo_btn);
        expertBtn=(RadioButton) findViewById(R.id.expertinfo_radio_btn);
    	
    	// The user-info tab is shown first; each tab switch builds a new view instead of reusing
    	// the old one, so anything held by the previous view is dropped.
    	userinfoView = new UserInfoView(context);
    	viewGroup.addView(userinfoView);
        userinfoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==userinfoBtn.getId()){//选择了用户信息
					viewGroup.removeAllViews();
					userinfoView = new UserInfoView(context);
			    	viewGroup.addView(userinfoView);
				}else if (checkedId==expertBtn.getId()) {//选择了向导用户信息
					viewGroup.removeAllViews();
					guideInfoView = new GuideInfoView(context);
					viewGroup.addView(guideInfoView);
				}
				
			}
		});
    }

    
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // initData() runs on the most recently built UserInfoView, even while the guide tab is
        // showing.
        userinfoView.initData();//设置用户信息数据
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both pickers in turn, whatever the request code; each picker
        // decides whether the result applies to it.
        selectImage.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with result 102 clears the shared member and finishes; the picker checks
        // below still run afterwards.
        if (requestCode == 10 && resultCode == 102) {//我退拉
            MyApplication.getInstance().setMember(null);
            finish();
        }
        // Uploads only when the picker holds both a file and a decoded bitmap.
        File file = selectImage.getFile();
        if (file != null) {
            Bitmap bitmap = selectImage.getBitmap();
            if (bitmap != null) {

                upload(file);
            }
        }
        
        //导游上传图片		
        selectImages.onActivityResult(requestCode, resultCode, data);
        // A non-empty path from the guide picker goes to the guide view.
        String path = selectImages.getImagePath();
        if (!TextUtils.isEmpty(path)) {
        	guideInfoView.uploadImageView(path);
        }
    }

   
    /**
     * Posts the file as multipart field logoPic to UPDATE_INFO with account and access token; this
     * is the same endpoint SetUserInfoActivity uses for field updates.
     */
    public void upload(File file) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("account", member.getAccount());
        requestMap.put("access_token", instance.getAccessToken());
        HttpUtil.post(context, ActionURL.UPDATE_INFO, file, "logoPic",
                requestMap, new UploadFileHandler(), "正在上传图片");
    }

    private class UploadFileHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            ResponseMemberLogin response = JsonUtil.fromJson(content,
                    ResponseMemberLogin.class);
            // Status 1 stores the returned member and redraws the user view; -3 asks the user to
            // log in; any other status shows an upload-failure toast.
            switch (response.getStatus()) {
            case 1:
                // 成功
                Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
                instance.setMember(response.getMember());
                userinfoView.initData();
                break;
            case -3:
                Toast.makeText(context, "用户信息不能为空，请先登录！", Toast.LENGTH_LONG).show();
                break;
            default:
                // 失败
                Toast.makeText(context, "上传图片失败", Toast.LENGTH_LONG).show();
                break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Shows the upload-failure toast only when HttpUtil.hasShowErrorToast returns false
            // for this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "上传图片失败", Toast.LENGTH_LONG).show();
            }
        }
    }

}
