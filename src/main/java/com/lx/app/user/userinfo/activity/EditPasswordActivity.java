/*
 * Lets the signed-in member change their password. editPassword hides the keyboard, then runs
 * checkInput, which copies the trimmed entries into fields that editPassword then reads, so
 * checkInput must run first. editPassword then posts the account, access token and MD5 digests of
 * the current and new passwords to the edit-password endpoint. EditPasswordHandler turns the
 * server's numeric status into a toast, and on success replaces the application-wide access token
 * and member with the returned ones.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class EditPasswordActivity extends BaseActivity {

    private InputMethodManager imm;

    private String currentPassword, newPassword, confirmNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
    }

    /**
     * Takes the clicked View, in the form of a click handler; the view itself is not used.
     */
    public void editPassword(View view) {
        imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        if (checkInput()) {
            MyApplication myApplication = MyApplication.getInstance();
            String account = myApplication.getMember().getAccount();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("account", account);
            params.put("access_token", myApplication.getAccessToken());
            // Only digests are sent, and the confirmation is never sent, because checkInput has
            // already required it to equal the new password.
            params.put("curr_password", MD5Util.getMD5(currentPassword));
            params.put("new_password", MD5Util.getMD5(newPassword));
            HttpUtil.post(context, ActionURL.EDIT_PASSWORD, params, new EditPasswordHandler(),
                    "正在修改密码");
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast. The first check is an
     * empty current password. The second is a new password that is empty or shorter than 4
     * characters. The third is a mismatch with the confirmation. For example, "abc" fails the
     * length check, while "abcd" with "abcd " passes because both are trimmed.
     */
    private boolean checkInput() {
        boolean isRight = false;
        EditText currentPasswodEdt = (EditText)findViewById(R.id.currentPasswodEdt);
        EditText newPasswordEdt = (EditText)findViewById(R.id.newPasswordEdt);
        EditText confirmNewPasswordEdt = (EditText)findViewById(R.id.confirmNewPasswordEdt);
        currentPassword = currentPasswodEdt.getText().toString().trim();
        newPassword = newPasswordEdt.getText().toString().trim();
        confirmNewPassword = confirmNewPasswordEdt.getText().toString().trim();

        if (TextUtils.isEmpty(currentPassword)) {
            Toast.makeText(context, "请输入账号", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(newPassword) || newPassword.length() < 4) {
            Toast.makeText(context, "密码长度不能少于4位", Toast.LENGTH_LONG).show();
        } else if (!newPassword.equals(confirmNewPassword)) {
            Toast.makeText(context, "新密码跟确认密码不一致", Toast.LENGTH_LONG).show();
        } else {
            isRight = true;
        }
        return isRight;
    }

    private class EditPasswordHandler implements HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject jsonObject = new JSONObject(content);
            // optInt yields 0 when status is missing or not numeric, so the default failure toast
            // is shown.
            int status = jsonObject.optInt("status");
            switch (status) {
                case 1:
                    Toast.makeText(context, "修改密码成功", Toast.LENGTH_LONG).show();
                    String accessToken = jsonObject.optString("access_token");
                    // getString throws when member is missing, and the exception leaves onSuccess
                    // before either the token or the member is stored.
                    String memberStr = jsonObject.getString("member");
                    Member memberObj = JsonUtil.fromJson(memberStr, Member.class);
                    MyApplication myApplication = MyApplication.getInstance();
                    myApplication.setAccessToken(accessToken);
                    myApplication.setMember(memberObj);
                    break;
                case 2:
                    Toast.makeText(context, ":必填项未输入", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_LONG).show();
                    break;
                case 88:
                    Toast.makeText(context, "未登录或凭证已过期", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    break;
                case 99:
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(context, "修改密码失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // The generic toast appears only if HttpUtil has not already shown one for this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "修改密码失败", Toast.LENGTH_LONG).show();
            }
        }

    }

}
