/*
 * Settings screen. The logout button asks for confirmation, then clears the application-wide
 * member and finishes with result code 151. onCreate also shows the installed version name. The
 * public methods that take a View open the feedback screen, a share dialog, an update dialog, the
 * about screen, or the phone dialer with the number shown in the layout.
 */
package com.lx.app.setting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.model.ShareLogo;
import com.lx.app.util.ShareSDKUtil;
import com.lx.app.util.versionUpdate.UpdateDialog;
import com.lx.app.view.dialog.CommonDialog;
import com.lx.app.view.dialog.ShareDialog;

import java.util.List;

/**
 * 设置
 */
public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declared final so the negative button's listener can dismiss this same dialog.
                final CommonDialog dialog = new CommonDialog(context);
                dialog.setTitle("提示");
                dialog.setMsg("确定退出？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing the member logs out for the whole app. Result 151 lets the
                        // launching activity tell a logout apart from a plain back press, which
                        // returns RESULT_CANCELED (0).
                        MyApplication.getInstance().setMember(null);
                        MoreActivity.this.setResult(151);
                        MoreActivity.this.finish();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        initView();
    }

    private void initView() {
        // A failed package lookup only prints the stack trace, and the version text keeps its
        // layout default.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            TextView tvVersion = (TextView) findViewById(R.id.version_info);
            tvVersion.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 意见反馈
     *
     * @param view
     */
    public void feedback(View view) {
        // 启动 意见反馈activity
        Intent intent = new Intent(context, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * 分享
     *
     * @param view
     */
    public void share(View view) {
        // 分享
        ShareDialog shareDialog = new ShareDialog(context,
                new ShareDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, List<ShareLogo> mShareLogoList) {
                        // The clicked position indexes the logo list the dialog hands back. That
                        // logo's platform name chooses where ShareSDKUtil shares the fixed
                        // message.
                        ShareLogo shareLogo = mShareLogoList.get(position);
                        ShareSDKUtil shareSDKUtil = new ShareSDKUtil(context);
                        shareSDKUtil.showShare(true, shareLogo.getPlatformName(),
                                "一个人的旅行，是孤独的，请安装http://203.0.113.10:8080/lx/download/app/android/lx_v31_20141217235508.apk");
                    }
                });
        shareDialog.show();
    }

    /**
     * 更新
     *
     * @param view
     */
    public void update(View view) {
        UpdateDialog updateDialog = new UpdateDialog(context);
        updateDialog.show();
    }

    /**
     * 关于我们
     *
     * @param view
     */
    public void aboutUs(View view) {
        // 关于我们activity
        Intent intent = new Intent(context, AboutUsActivity.class);
        startActivity(intent);
    }

    public void call(View view) {
        // The number is read from the phone text view at click time, so whatever that view shows
        // is what gets dialed.
        String number = ((TextView)findViewById(R.id.phone)).getText().toString();
        try {
            // ACTION_DIAL only pre-fills the dialer; the user still places the call. Any failure
            // to start it is just printed to standard output.
            Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + number));
            startActivity(myIntentDial);
        }catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
