/*
 * Lets a logged-in member change the login password. The confirm button runs check, which copies
 * the three fields as typed into the string fields and validates them. If check passes,
 * editPassword sends MD5 digests of the current and new passwords with the account and access
 * token. editPasswordHandler maps the response status to a toast. On success it sets RESULT_OK and
 * finishes, and on status 88 it opens LoginActivity.
 */
package com.lx.app.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.Response;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoLoginPasswordActivity extends BaseActivity {
    private MyApplication instance;
    private Member member;
    private EditText currentPwdEdt;
    private EditText newPwdEdt;
    private EditText repeatPwdEdt;
    /**
     * Filled by check and read by editPassword. They hold the raw field text, including any
     * surrounding spaces.
     */
    String currentPwdStr;
    String newPwdStr;
    String repeatStr;
    public static final int SUCC_PASSWORD_REULST = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_login_password);
        instance = MyApplication.getInstance();
        member = instance.getMember();
        initView();
    }

    public void initView() {
        currentPwdEdt = (EditText) findViewById(R.id.oldPwd);
        newPwdEdt = (EditText) findViewById(R.id.newPwd);
        repeatPwdEdt = (EditText) findViewById(R.id.repeatPwd);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editPassword runs only after check returns true, so the string fields are
                // current when it reads them.
                if (check()) {
                    editPassword();
                }
            }
        });

    }

    //修改用户密码
    public void editPassword() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", member.getAccount());
        params.put("access_token", instance.getAccessToken());
        // Hashes the untrimmed text, so a leading or trailing space changes the digest. This
        // differs from the payment-password screen, which trims first.
        params.put("curr_password", MD5Util.getMD5(currentPwdStr));
        params.put("new_password", MD5Util.getMD5(newPwdStr));
        HttpUtil.get(context, ActionURL.EDIT_LOGIN_PASSWORD, params, new editPasswordHandler(), "正在修改中");
    }

    public class editPasswordHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            Response response = JsonUtil.fromJson(content, Response.class);
            // Only status 1 closes the screen, and it sets RESULT_OK first. Statuses 2 and 3 and
            // unknown codes show a toast and keep the form open for another attempt.
            switch (response.getStatus()) {
                case 88:
                    Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                case 1:
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 2:
                    Toast.makeText(context, "未填写完整", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "当前用户密码输入错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable arg0) {
            // The generic failure toast appears only when HttpUtil.hasShowErrorToast returns false
            // for the error.
            if (!HttpUtil.hasShowErrorToast(arg0)) {
                Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Checks the rules in order and shows one toast for the first that fails. Nothing is trimmed,
     * so new "abc " with repeat "abc" fails the final match check. Only a fully passing set
     * returns true.
     */
    public boolean check() {
        boolean result = false;
        currentPwdStr = currentPwdEdt.getText().toString();
        newPwdStr = newPwdEdt.getText().toString();
        repeatStr = repeatPwdEdt.getText().toString();

        if (TextUtils.isEmpty(currentPwdStr)) {
            Toast.makeText(context, "当前使用密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPwdStr)) {
            Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(repeatStr)) {
            Toast.makeText(context, "重复新密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (currentPwdStr.equals(newPwdStr)) {
            Toast.makeText(context, "当前密码不能和新密码相同", Toast.LENGTH_SHORT).show();
        } else if (currentPwdStr.equals(repeatStr)) {
            Toast.makeText(context, "当前密码不能和重复密码相同", Toast.LENGTH_SHORT).show();
        } else if (!newPwdStr.equals(repeatStr)) {
            Toast.makeText(context, "新密码和重复密码不相同", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
}
