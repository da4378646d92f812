/*
 * Runs a stepped sign-up screen whose current step is held in mStep and saved under STEP, so that
 * onCreateView can replay step 2 or 3 after the fragment is recreated. getPhoneCode sends the
 * phone field to the code-request URL and records the request type. Its handler reads a numeric
 * status from the reply: on status 1 it either moves to the password step (type 1) or calls count
 * on setPasswordView, and otherwise it shows a message. setPassword and setUserinfo highlight the
 * current step's button, set the other buttons to black, and empty the content container.
 */
package com.lx.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.register.CheckPhoneView;
import com.lx.app.view.register.SetPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuideRegsterFragment extends Fragment {
    private View layout;
    private Context context;
    /**
     * Starts at 1; setPassword sets it to 2 and setUserinfo to 3, and this is the value
     * onSaveInstanceState writes.
     */
    private int mStep = 1;
    private static final String STEP = "step";
    public static final int LOGIN_SUCCESS = 0x4c;
    RadioButton checkPhoneRbtn;
    RadioButton setPasswordRbtn;
    RadioButton addUserinfoRbtn;
    private ViewGroup viewGroup;
    private CheckPhoneView checkPhoneView;
    private SetPasswordView setPasswordView;
    /**
     * Sent as the "phone" request parameter; this class only reads it.
     */
    public String phone;
    /**
     * Kept in a field because the response handler runs later and needs it to pick the success
     * path.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_guide, null);
        // initView must follow the inflate, because it looks up every view inside layout.
        initView();
        if (savedInstanceState != null) {
            // A missing key gives -1, and 1 matches neither branch, so only a saved 2 or 3 changes
            // the screen; for example, a saved 2 calls setPassword.
            int step = savedInstanceState.getInt(STEP, -1);
            if (step == 2) {
               setPassword();
            } else if (step == 3) {
               setUserinfo();
            }
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STEP, mStep);
    }

    public void initView() {
        this.context = getActivity();
        viewGroup = (ViewGroup) layout.findViewById(R.id.contentlayout);
        checkPhoneRbtn = (RadioButton) layout.findViewById(R.id.check_phone);
        setPasswordRbtn = (RadioButton) layout.findViewById(R.id.set_password);
    }

    public void setPassword() {
        mStep = 2;
        // Highlighting pattern: the current step's button takes title_bar_bg and the other two
        // take black.
        checkPhoneRbtn.setTextColor(getResources().getColor(R.color.black));
        setPasswordRbtn.setTextColor(getResources().getColor(R.color.title_bar_bg));
        addUserinfoRbtn.setTextColor(getResources().getColor(R.color.black));
        viewGroup.removeAllViews();
    }


    public void setUserinfo() {
        mStep = 3;
        checkPhoneRbtn.setTextColor(getResources().getColor(R.color.black));
        setPasswordRbtn.setTextColor(getResources().getColor(R.color.black));
        addUserinfoRbtn.setTextColor(getResources().getColor(R.color.title_bar_bg));
        viewGroup.removeAllViews();
    }

    public void getPhoneCode(int type) {
        this.type = type;
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("phone", phone);
        String requestURL = ActionURL.GUIDE_REGISTER_GET_CODE;
        // The last argument is the progress text HttpUtil shows while the request runs.
        HttpUtil.get(context, requestURL, requestMap,
                new getPhoneCodeHandler(), "正在获取验证码");
    }

    public class getPhoneCodeHandler implements HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject jsonObject = new JSONObject(content);
            // optInt returns 0 for a missing or non-numeric status, which falls through to the
            // default failure toast.
            int status = jsonObject.optInt("status");
            switch (status) {
                case 1:
                    Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                    // Type 1 advances to the password step; any other type keeps the step and
                    // calls count on setPasswordView.
                    if (type == 1) {
                        setPassword();
                    } else {
                        setPasswordView.count();
                    }
                    break;
                case 2:
                    Toast.makeText(context, "手机号为空或格式不正确", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "手机号已使用", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Shows the generic toast only when HttpUtil has not already shown one for this error,
            // so the user never sees two.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
