/*
 * Lets a logged-in member change the payment password. The confirm button runs check, which trims
 * the three fields into the string fields and validates them. Only when check passes does update
 * send MD5 digests of the current and new passwords, along with the account and access token.
 * UpdateHandler turns each response status into a toast. It closes the screen on success and opens
 * LoginActivity on status 88.
 */
package com.lx.app.user.wallet.activity;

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

public class UpdatePayPasswordActivity extends BaseActivity {
    private MyApplication instance;
    private Member member;
    private EditText currentPwdEdt;
    private EditText newPwdEdt;
    private EditText repeatPwdEdt;
    /**
     * Written by check and read by update, so update must only run right after a passing check.
     */
    private String currentPwdStr;
    private String newPwdStr;
    private String repeatPwdStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pay_password);
        instance = MyApplication.getInstance();
        member = instance.getMember();
        initView();
    }

    public void initView() {
        currentPwdEdt = (EditText) findViewById(R.id.pay_update_current_Pwd);
        newPwdEdt = (EditText) findViewById(R.id.pay_update_newPwd);
        repeatPwdEdt = (EditText) findViewById(R.id.pay_update_repeatPwd);
        findViewById(R.id.pay_update_sure_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // update is reached only when every rule in check passes. A failed check
                        // has already shown its own toast.
                        if (check()) {
                            update();
                        }
                    }
                });

    }

    //修改支付密码
    public void update() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", member.getAccount());
        params.put("access_token", instance.getAccessToken());
        // Digests are taken of the trimmed text, so typing " 123456 " and "123456" produce the
        // same value sent to the server.
        params.put("curr_payPassword", MD5Util.getMD5(currentPwdStr));
        params.put("new_payPassword", MD5Util.getMD5(newPwdStr));
        HttpUtil.get(context, ActionURL.UPDATE_PAY_PASSWORD, params, new UpdateHandler(),"修改支付密码中..");
    }

    private class UpdateHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            Response response = JsonUtil.fromJson(content, Response.class);
            // Statuses 2, 3 and 4 each get their own toast and leave the form filled in for
            // another try. Status 1 calls finish without setResult, so a caller waiting for a
            // result receives RESULT_CANCELED.
            switch (response.getStatus()) {
                case 1:
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, "当前密码输入错误", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 88:
                    Toast.makeText(context, "登录凭证失效，请重新登录",
                            Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                default:
                    Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable arg0) {
            // Shows a generic failure toast only when HttpUtil.hasShowErrorToast returns false for
            // this error.
            if (!HttpUtil.hasShowErrorToast(arg0)) {
                Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Tests the rules in order and stops at the first failure, so only one toast appears. For
     * example, current "111", new "222" and repeat "223" pass the empty and sameness checks, then
     * fail the new/repeat match.
     */
    public boolean check() {
        boolean result = false;
        currentPwdStr = currentPwdEdt.getText().toString().trim();
        newPwdStr = newPwdEdt.getText().toString().trim();
        repeatPwdStr = repeatPwdEdt.getText().toString().trim();

        if (TextUtils.isEmpty(currentPwdStr)) {
            Toast.makeText(context, "当前密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPwdStr)) {
            Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(repeatPwdStr)) {
            Toast.makeText(context, "重复密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (currentPwdStr.equals(newPwdStr)) {
            Toast.makeText(context, "当前密码和新密码不能相同", Toast.LENGTH_SHORT).show();
        } else if (!newPwdStr.equals(repeatPwdStr)) {
            Toast.makeText(context, "新密码和重复密码不相同", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
}
