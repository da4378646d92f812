/*
 * Binds a list of member share posts to list rows, each showing the poster's avatar, name, time,
 * text, a grid of attached pictures and a like count. getView recycles row views through a
 * ViewHolder kept as the view tag and attaches per-row listeners. The like label goes through
 * OptionHandler to zan, which sends an HTTP GET and lets ZanHanlder update that label from the
 * response status. The reply label opens VisitorCommentActivity with the share, and a picture tap
 * opens ImageDetailsActivity with all picture URLs and the tapped index.
 */
package com.lx.app.user.guide.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.activity.ImageDetailsActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.MemberShareinfo;
import com.lx.app.model.Pic;
import com.lx.app.response.Response;
import com.lx.app.user.guide.activity.VisitorCommentActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.util.DateUtils;
import com.lx.app.util.ImageUtil;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class DynamicAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so outside getView it points at the row bound most
     * recently; initDefaultHead writes to whichever row that is.
     */
    private ViewHolder holder;
    private Context context;
    private List<MemberShareinfo> list;
    private MyApplication instance;
    private Member member;
    private FinalBitmap fb;
    private BitmapUtils bitMapUtils;

    private LayoutInflater inflater;

    public DynamicAdapter(Context context, List<MemberShareinfo> list) {
        this.context = context;
        this.list = list;
        instance = MyApplication.getInstance();
        // The member is read once here. The comment parameters use this snapshot; a like re-reads
        // it from MyApplication.
        member = instance.getMember();
        // The head drawable is shown while an avatar loads and also when loading fails.
        fb = FinalBitmap.create(context);
        fb.configLoadfailImage(R.drawable.head);
        fb.configLoadingImage(R.drawable.head);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the list size on each call, so changes the caller makes to the list appear after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int postion) {
        return list.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup group) {
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_dynamic_list, null);

            holder.headImageView = (ImageView) convertView
                    .findViewById(R.id.dynamic_guide_head_imageview);
            holder.nickNameTxt = (TextView) convertView
                    .findViewById(R.id.dynamic_guide_name);
            holder.dynamicTimeTxt = (TextView) convertView
                    .findViewById(R.id.dynamic_time);
            holder.dynamicDescTxt = (TextView) convertView
                    .findViewById(R.id.dynamic_desc);

            holder.gridView = (GridView) convertView
                    .findViewById(R.id.gridView); // 动态图片

            holder.zanTxt = (TextView) convertView.findViewById(R.id.zan_txt);
            holder.talkTxt = (TextView) convertView.findViewById(R.id.talk_txt);
            holder.findMoreTxt = (TextView) convertView
                    .findViewById(R.id.find_more_txt);
            holder.replyTxt = (TextView) convertView
                    .findViewById(R.id.reply_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, so a recycled row keeps the previous post's content and
        // listeners.
        final MemberShareinfo share = list.get(postion);

        if (share != null) {
            // The relative head logo path is appended to a fixed server prefix to form the full
            // avatar URL.
            fb.display(holder.headImageView, "http://203.0.113.10:8080/lx" + share.getHeadLogo());
            List<Pic> pics = share.getPics(); // 获取分享图片
            if (null != pics && pics.size() > 0) {
                holder.gridView.setVisibility(View.VISIBLE);
                // A fresh picture adapter is built on every bind, so a recycled grid never shows
                // the previous post's pictures.
                GridViewImageAdapter adapter = new GridViewImageAdapter(context,
                        pics);
                holder.gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // GONE rather than INVISIBLE, so a post without pictures takes up no grid space.
                holder.gridView.setVisibility(View.GONE);
            }

            holder.nickNameTxt.setText(share.getNickName());
            holder.nickNameTxt.getPaint().setFakeBoldText(true);
            holder.dynamicTimeTxt.setText(DateUtils.formatDate(share.getCreateDate() , "yyyy-MM-dd HH:mm:ss"));

            holder.dynamicDescTxt.setText(share.getContent());

            int zancount = share.getZanCount();
            // Any count above zero is shown as the number, for example 3 shows "3"; zero or a
            // negative count shows the placeholder label instead.
            if (zancount > 0) {
                holder.zanTxt.setText("" + zancount);
            } else {
                holder.zanTxt.setText("赞");
            }

            // Runs on every bind, using the member snapshot taken in the constructor.
            loadComment(share.getMemberShareinfoId(), share.getNickName());
            // A new handler is created per bind so the recycled label captures the share now shown
            // in this row.
            holder.zanTxt.setOnClickListener(new OptionHandler(share));

            holder.replyTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context,
                            VisitorCommentActivity.class);
                    Bundle bundle = new Bundle();
                    // VisitorCommentActivity reads the share back from the bundle under the key
                    // "memberShareinfo".
                    bundle.putSerializable("memberShareinfo", share);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            });

            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    // Rebuilds the URL list from the share's pics on each tap; since the grid
                    // adapter was built from the same list, the tapped position indexes the same
                    // picture.
                    ArrayList<String> list = new ArrayList<String>();
                    List<Pic> string = share.getPics();
                    for (int i = 0; i < string.size(); i++) {
                        list.add(string.get(i).getUrl());
                    }
                    Intent intent = new Intent(context,
                            ImageDetailsActivity.class);
                    intent.putExtra("image_position", position);
                    intent.putStringArrayListExtra("imagelist", list);
                    context.startActivity(intent);

                }
            });

        }

        return convertView;
    }

    // Only builds the comment query parameters; no request is sent.
    public void loadComment(final int shareId, final String nickName) {

        // With no logged-in member, only the share id and paging values are put in; with one, the
        // account and access token are added.
        Map<String, Object> map = new HashMap<String, Object>();

        if (member != null) {
            map.put("account", member.getAccount());
            map.put("access_token", instance.getAccessToken());
        }
        map.put("id", shareId);
        map.put("pageNo", "1");
        map.put("pageSize", "10");

    }

    /**
     * Draws the rounded default avatar into the head view of the holder field, which is the last
     * bound row.
     */
    public void initDefaultHead() {
        Bitmap headbitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.my_account_avatar_default);
        Bitmap roundedCornerBitmap = ImageUtil.getRoundedBitmap(headbitmap);
        holder.headImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.headImageView.setImageBitmap(roundedCornerBitmap);
    }

    private void zan(MemberShareinfo share, TextView zanTxt) {
        // Liking requires a logged-in member
        member = instance.getMember();
        if (member == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("account", member.getAccount());
        map.put("access_token", instance.getAccessToken());
        map.put("option", "shareinfo");
        map.put("id", share.getMemberShareinfoId());

        // The share and the tapped label are handed to the handler so the response updates that
        // exact view; the last argument is the text shown while the request runs.
        HttpUtil.get(context, ActionURL.GUIDE_DYNAMIC_ZAN, map,
                new ZanHanlder(share, zanTxt), "给赞中...");

    }

    private class ViewHolder {
        ImageView headImageView;

        TextView nickNameTxt;
        TextView dynamicTimeTxt;
        TextView dynamicDescTxt;

        GridView gridView; // 动态九宫格

        TextView findMoreTxt;
        TextView zanTxt;
        TextView talkTxt;
        TextView replyTxt;

    }

    /**
     * Holds the share for one row; only a click on the like label triggers a request, and any
     * other view id is ignored.
     */
    private class OptionHandler implements View.OnClickListener {
        private MemberShareinfo share;

        public OptionHandler(MemberShareinfo share) {
            this.share = share;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.zan_txt :
                    zan(share, (TextView) view);
                    break;

                default :
                    break;
            }
        }
    }

    /**
     * Maps the server status of a like request to a label update or a toast; status 1 is the only
     * case that changes the label.
     */
    private class ZanHanlder implements HttpResponseHandler {
        private MemberShareinfo share;
        private TextView zanTxt;

        public ZanHanlder(MemberShareinfo share, TextView zanTxt) {
            this.share = share;
            this.zanTxt = zanTxt;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            Response response = JsonUtil.fromJson(content, Response.class);

            switch (response.getStatus()) {
                case 1 :// 成功操作

                    // The label shows the stored count plus one, for example 5 becomes "6"; the
                    // share's own count is not changed.
                    int zan = share.getZanCount() + 1;
                    zanTxt.setText(zan + "");
                    Toast.makeText(context, "赞 +1", Toast.LENGTH_SHORT).show();
                    break;
                case 2 :// 参数不对
                    Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
                    break;
                case 3 :// 该达人不存在
                    Toast.makeText(context, "该达人不存在", Toast.LENGTH_SHORT).show();
                    break;
                case 4 :// 该说说不存在
                    Toast.makeText(context, "该说说不存在", Toast.LENGTH_SHORT).show();
                    break;
                // Status 88 shows a message that the login credential has expired and opens the
                // login screen.
                case 88 :
                    Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    break;
                default :
                    Toast.makeText(context, "给赞失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Shows its own toast only when HttpUtil reports that it has not already shown one for
            // this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "给赞失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
