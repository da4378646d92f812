/*
 * Profile-completion screen: it shows the logged-in member's fields from the shared MyApplication
 * member, lets the user pick sex, age group and industry from CustomDialog lists, and opens other
 * activities for name, signature, pictures and style. A dialog pick stores its code in one of the
 * pending fields sex, age or profession and calls update(). update() sends only the non-empty
 * pending fields with account and access token, then clears them. A successful response replaces
 * the shared member and re-runs initData(). initData() also runs in every onResume(), so edits
 * made in the other activities show on return.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.userinfo.adapter.ImageAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.CustomDialog;

import java.util.HashMap;
import java.util.List;

//完善资料
public class SetUserInfoActivity extends BaseActivity {

    TextView sexTxt;// 性别
    TextView ageTxt;// 年龄
    TextView professionTxt;// 行业

    TextView namedTxt;// 姓名
    TextView signatureTxt;// 个性签名
    GridView gridView;// 个人图片
    TextView industrysTxt;// 我的风格

    /**
     * Application singleton holding the current member and access token; set in onCreate() before
     * anything reads it.
     */
    MyApplication instance;
    /**
     * Last member read from the application; initData() and check() refresh it, and update() reads
     * its account, so update() depends on initData() having run in onResume() first.
     */
    Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_userinfo_activity);
        instance = MyApplication.getInstance();
        initView();
    }

    public void initView() {
        sexTxt = (TextView) findViewById(R.id.sex_txt);// 性别
        ageTxt = (TextView) findViewById(R.id.age_txt);// 年龄
        professionTxt = (TextView) findViewById(R.id.profession_txt);// 行业

        namedTxt = (TextView) findViewById(R.id.named_txt);// 姓名
        signatureTxt = (TextView) findViewById(R.id.signature_txt);// 个性签名
        gridView = (GridView) findViewById(R.id.gridview);// 个人图片
        industrysTxt = (TextView) findViewById(R.id.industrys_txt);// 我的风格

        // Any tap in the picture grid opens the picture page, whichever item was hit.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                Intent intent = new Intent(context,
                        UserInfoPicsActivity.class);
                startActivity(intent);
            }

        });
    }

    /**
     * Each view is set only when its value is non-empty, so a value that became empty leaves the
     * earlier text on screen.
     */
    public void initData() {
        member = instance.getMember();
        if (member != null) {
            if (!TextUtils.isEmpty(member.getSex())) {
                // Sex is stored as a code: "1" shows male and "0" shows female; any other
                // non-empty value leaves the text unchanged.
                if ("1".equals(member.getSex())) {
                    sexTxt.setText("男");
                }

                if ("0".equals(member.getSex())) {
                    sexTxt.setText("女");
                }
            }

            String ageGroup = member.getAgegroup();
            if (!TextUtils.isEmpty(ageGroup)) {
                // Age group and industry are stored as codes and turned into labels through the
                // Dictionary maps.
                ageTxt.setText(Dictionary.agegroupMap.get(ageGroup));
            }

            String profession = member.getIndustry();
            if (!TextUtils.isEmpty(profession)) {
                professionTxt.setText((Dictionary.industryMap.get(profession)));
            }

            String surname = member.getSurname();
            if (!TextUtils.isEmpty(surname)) {
                namedTxt.setText(surname);
            }

            String signature = member.getSignature();
            if (!TextUtils.isEmpty(signature)) {
                signatureTxt.setText(signature);
            }

            // A new adapter is built on each call so the grid follows the current picture list; an
            // empty list keeps whatever adapter was set before.
            List<String> paths = member.getSelfPicPaths();
            if (paths.size() > 0) {
                ImageAdapter adapter = new ImageAdapter(context, paths);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            String mystyle = member.getMyStyles();
            if (!TextUtils.isEmpty(mystyle)) {
                StringBuffer mystyleBuffer = new StringBuffer();
                // Styles are a comma-separated list of codes; each is looked up in
                // Dictionary.myStlyeMap and followed by "、", and the last separator is cut off,
                // e.g. "a,b" becomes label(a)、label(b).
                String[] mystyles = mystyle.split(",");
                for (int i = 0; i < mystyles.length; i++) {
                    mystyleBuffer.append(Dictionary.myStlyeMap.get(mystyles[i])
                            + "、");
                }
                String tags = mystyleBuffer.toString();
                if (!TextUtils.isEmpty(tags)) {
                    industrysTxt.setText(tags
                            .substring(0, tags.length() - 1));
                }
            }
        }
    }

    // 性别
    public void sex(View view) {
        // keys and values are parallel arrays: the dialog shows keys, and the clicked position
        // picks the code at the same index, e.g. position 1 sends "1".
        String[] keys = {
                "女",
                "男",
        };
        final String[] values = {
                "0",
                "1",
        };

        CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                sex = values[position];
                // update() sends the pending code at once; the screen only changes when the server
                // reply comes back.
                update();
            }
        };
        CustomDialog dialog = new CustomDialog(context, keys, listener);
        dialog.show();
    }

    /**
     * Pending sex code; non-null only between a dialog pick and the next update(), which sends and
     * clears it.
     */
    String sex;

    // 年龄
    public void age(View view) {
        final String[] keys = {
                "00后",
                "90后",
                "80后",
                "70后",
                "60后",
                "50后",
        };
        // Position 2 ("80后") sends "80"; the labels must stay in the same order as these codes.
        final String[] values = {
                "00",
                "90",
                "80",
                "70",
                "60",
                "50",
        };
        CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                age = values[position];
                update();
            }
        };
        CustomDialog dialog = new CustomDialog(context, keys, listener);
        dialog.show();
    }

    String age;

    // 行业
    public void profession(View view) {
        final String[] keys = {
                "教育",
                "学生",
                "互联网",
                "金融",
                "政府机构",
                "其他",
        };
        // Industry codes run "001" to "006" in the same order as the labels above.
        final String[] values = {
                "001",
                "002",
                "003",
                "004",
                "005",
                "006",
        };
        CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                profession = values[position];
                update();
            }
        };
        CustomDialog dialog = new CustomDialog(context, keys, listener);
        dialog.show();
    }

    String profession;

    // 姓名
    public void named(View view) {
        Intent intent = new Intent(context, UserInfoNickNameActivity.class);
        // The extra "type" is 1 for this entry point.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    // 个性签名
    public void signature(View view) {
        Intent intent = new Intent(context, UserinfoSignatureActivity.class);
        startActivity(intent);
    }

    // 图片
    public void picture(View view) {
        Intent intent = new Intent(context, UserInfoPicsActivity.class);
        startActivity(intent);
    }

    // 我的范儿
    public void mystyle(View view) {
        Intent intent = new Intent(context, MyStyleActivity.class);
        startActivity(intent);
    }

    /**
     * Raises the static flag MyInfoActivity.mRefresh and closes without running check().
     */
    public void skip(View view) {
        Toast.makeText(context, "开启快乐之旅", Toast.LENGTH_SHORT).show();
        MyInfoActivity.mRefresh = true;
        finish();
    }

    // 开启快乐之旅
    public void start(View view) {
        // Closes only when check() passes, raising the same flag as skip().
        if (check()) {
            MyInfoActivity.mRefresh = true;
            finish();
        }
    }

    /**
     * Re-reads the member and tests fields in a fixed order: name, sex, industry, age group,
     * signature, pictures, style. The first missing one shows its own toast and returns false, so
     * only one prompt appears per tap.
     */
    public boolean check() {
        // 判断是否完善了信息
        member = instance.getMember();
        if (TextUtils.isEmpty(member.getSurname())) {
            Toast.makeText(context, "请补充一下称呼", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(member.getSex())) {
            Toast.makeText(context, "请补充一下性别", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(member.getIndustry())) {
            Toast.makeText(context, "请补充一下所属行业", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(member.getAgegroup())) {
            Toast.makeText(context, "请补充一下年龄层", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(member.getSignature())) {
            Toast.makeText(context, "请补充一下个性签名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (member.getSelfPicPaths().size() == 0) {
            Toast.makeText(context, "请补充一下个人照片", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(member.getMyStyles())) {
            Toast.makeText(context, "请补充一下我的范儿", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private class UpdateHandler implements HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            ResponseMemberLogin response = JsonUtil.fromJson(content,
                    ResponseMemberLogin.class);
            // Status 1 stores the returned member and redraws the screen. Status 88 shows a
            // re-login toast and opens LoginActivity without finishing this one. Any other status
            // shows a failure toast.
            switch (response.getStatus()) {
                case 1:
                    Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
                    instance.setMember(response.getMember());
                    initData();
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
        public void onFailure(Throwable error) {
            // The generic toast is shown only when HttpUtil.hasShowErrorToast returns false for
            // this error, so one failure does not produce two toasts.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the request from account and access token plus each non-empty pending field. Each
     * field is cleared once copied, so a later update() does not send it again. For example,
     * picking "80后" sends account, access_token and agegroup=80.
     */
    public void update() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("account", member.getAccount());
        map.put("access_token", instance.getAccessToken());

        if (!TextUtils.isEmpty(sex)) {
            map.put("sex", sex);
            sex = null;
        }
        if (!TextUtils.isEmpty(age)) {
            map.put("agegroup", age);
            age = null;
        }
        if (!TextUtils.isEmpty(profession)) {
            map.put("industry", profession);
            profession = null;
        }
        HttpUtil.get(context, ActionURL.UPDATE_INFO, map, new UpdateHandler(),
                "正在更新");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each return to the screen, picking up changes saved by the activities
        // opened from here.
        initData();
    }

}
