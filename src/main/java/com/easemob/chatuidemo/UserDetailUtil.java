/*
 * Fetches one user's detail record from the server by user id and passes it to a callback supplied
 * by the caller. loadUserDetail posts the id. UserDetailHandler parses the reply and, only for
 * status 0, converts result into a UserDetail, copies userInfoId into id and calls the callback if
 * one was given. Other statuses and request failures end silently, without calling the callback.
 */
package com.easemob.chatuidemo;

import android.content.Context;

import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 从服务器加载用户详情的工具类
 */
public class UserDetailUtil {
    private UserDetailUtil() {
    }

    /**
     * 用来查详细信息
     */
    public static void loadUserDetail(Context context, String username, UserDetailCallback callback) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", username);
        HttpUtil.post(context, "http://www.app.example//im/imUserInfoAction!info.do",
                map, new UserDetailHandler(callback));
    }

    /**
     * 保存用户详情
     */
    public static interface UserDetailCallback {
        void saveUserDetail(UserDetail userDetail);
    }

    static class UserDetailHandler implements HttpResponseHandler {
        private UserDetailCallback callback;

        public UserDetailHandler(UserDetailCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            switch (status) {
                case 0:
                    String result = object.getString("result");
                    UserDetail userDetail = JsonUtil.fromJson(result, UserDetail.class);
                    String userId = userDetail.getUserInfoId();
                    // id mirrors userInfoId so that lookups by id, like the one in
                    // getContactListMap, find this record.
                    userDetail.setId(userId);
                    if (callback != null) {
                        callback.saveUserDetail(userDetail);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {

        }
    }
}
