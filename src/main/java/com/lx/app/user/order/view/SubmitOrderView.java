/*
 * A LinearLayout that shows the booking form for one guide and submits the order. When built, it
 * fills the header, age, city and price from the Guide and starts with today as the only service
 * date. The dateStrList field is the shared state: setDate seeds it, refersh replaces it with a
 * list passed in by the caller, and refreshPrice and confirmOrder read its size and entries. The
 * agreement checkbox decides which of two submit buttons is visible, and only the enabled one runs
 * check() and then confirmOrder. A status-1 reply hands the order to the host OrderActivity and
 * switches it to its pay view.
 */
package com.lx.app.user.order.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.CalendarActivity;
import com.lx.app.adapter.DateAdapter;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseOrder;
import com.lx.app.user.order.activity.OrderActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.UserAgreementActivity;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 确认预约
 *
 */
public class SubmitOrderView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Cast to Activity in onClick to start the calendar for a result, so that path needs an
     * Activity context.
     */
    private Context context;
    private ImageView headImage;
    private TextView titleNameTxt;
    private TextView moneyTxt;
    private TextView allPriceTxt;
    EditText contactPayEdt;//联系人方式
    EditText remarkEdt;//留言
    private CheckBox ischeck;
    private Button confirmOrderBtn;
    private Button noConfirmOrderBtn;
    private TextView dayTxt;//预定天数
    private TextView personNumberTxt;//选择旅游人数

    private DateAdapter adpater;
    private Guide guide;
    /**
     * Selected service dates as "yyyy-MM-dd" strings, as setDate formats them; its size is the
     * number of days billed. refersh swaps in the caller's list, so this initial ArrayList is only
     * used until then.
     */
    private List<String> dateStrList = new ArrayList<String>();
    private TextView ageTxt;//年龄
    private TextView cityTxt;//城市
    private TextView serviceTimeTxt;//服务日期
    private OrderActivity orderActivity;
    private Member member;
    private MyApplication instance;
    /**
     * Party size as a string "1" to "5"; it defaults to "1", so check() passes without the dialog
     * ever being opened.
     */
    private String number = "1";

    /**
     * The order of calls matters: the layout is added before initView and initCheckClick, because
     * some lookups search this view; initView must run before setDate, which writes into the bound
     * widgets.
     */
    public SubmitOrderView(android.content.Context context, Guide guide, OrderActivity orderActivity) {
        super(context);
        this.context = context;
        this.guide = guide;
        this.orderActivity = orderActivity;
        OrderActivity.index = 0;
        instance = MyApplication.getInstance();
        // The logged-in member, not the guide; it supplies the account sent with the order and
        // prefills the contact field.
        member = instance.getMember();
        View view = LayoutInflater.from(context).inflate(R.layout.view_submit_order, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
        initView(view);
        initCheckClick();
        setDate();
    }

    /**
     * Binds the widgets and registers this class as the listener for both submit buttons, the
     * party-size row, the date row and the checkbox.
     */
    private void initView(View view) {
        headImage = (ImageView) view.findViewById(R.id.head_image);
        titleNameTxt = (TextView) view.findViewById(R.id.title_name);
        moneyTxt = (TextView) view.findViewById(R.id.money);
        // Searches this layout rather than the inflated view; this works because the view was
        // already added in the constructor.
        allPriceTxt = (TextView) findViewById(R.id.all_price);
        contactPayEdt = (EditText) view.findViewById(R.id.contact_pay);
        remarkEdt = (EditText) view.findViewById(R.id.remark);
        ischeck = (CheckBox) view.findViewById(R.id.ischeck);
        ischeck.setOnCheckedChangeListener(this);
        confirmOrderBtn = (Button) view.findViewById(R.id.confirm_order);
        confirmOrderBtn.setOnClickListener(this);
        noConfirmOrderBtn = (Button) view.findViewById(R.id.confirm_order_no_btn);
        noConfirmOrderBtn.setOnClickListener(this);

        dayTxt = (TextView) view.findViewById(R.id.day_txt);
        view.findViewById(R.id.person_number_view).setOnClickListener(this);
        personNumberTxt = (TextView) view.findViewById(R.id.person_number_txt);
        ageTxt = (TextView) view.findViewById(R.id.s_age_txt);
        cityTxt = (TextView) view.findViewById(R.id.s_city_txt);
        serviceTimeTxt = (TextView) view.findViewById(R.id.guide_service_time_txt);
        findViewById(R.id.select_date_time).setOnClickListener(this);
    }

    /**
     * Does nothing when guide is null. Each call appends today's date rather than clearing the
     * list, so it relies on being called only once, from the constructor.
     */
    public void setDate() {
        Log.w("mytag", "mytag：进来了吗?" + dateStrList);


        if (guide != null) {
            if (guide.getMember() != null) {
                setAvatar("http://203.0.113.10:8080/lx" + guide.getMember().getLogoPicPath());
            }
            AreaSelector area = new AreaSelector(context);
            // Default city, used when the guide has no area code or the code maps to no city name.
            String cityStr = "广州市";

            String areaCode = guide.getAreaCode();
            if (!TextUtils.isEmpty(areaCode)) {
                cityStr = area.getCityNameByCode(guide.getAreaCode());
                if (cityStr == null) {
                    cityStr = "广州市";
                }
            }
            // Stays 0 when the guide has no member or no birthday, so the label reads "0岁".
            int age = 0;
            Member member = guide.getMember();
            if (member != null) {
                Date birthday = member.getBirthDay();
                if (birthday != null) {
                    age = DateUtils.getAgeNumYear(member.getBirthDay());
                }
                // Uses the field this.member, the logged-in user, because the local member here
                // shadows it and is the guide's member.
                contactPayEdt.setText(this.member.getAccount());
            }
            ageTxt.setText(age + "岁");
            cityTxt.setText(cityStr + "达人");
            if (member != null) {
                titleNameTxt.setText(member.getNickName());
            }
            moneyTxt.setText("¥" + guide.getPrice());
            allPriceTxt.setText("¥" + guide.getPrice());

            // Starts in a state that matches dateStrList holding one entry, so the total equals
            // the unit price until dates are changed.
            dayTxt.setText("1 天");
            String dateStr = DateUtils.getDate(new Date(), "yyyy-MM-dd");
            dateStrList.add(dateStr);
            serviceTimeTxt.setText(dateStr);


        }

    }

    /**
     * Re-initialises the shared ImageLoader on each call, with a LIFO queue and disc cache files
     * named by MD5. It then loads the URL into headImage with a rounded displayer whose radius is
     * 40dp in pixels; for example, a density of 2.0 gives 80 px.
     */
    private void setAvatar(String StringUrl) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        int avatarSize = (int) (40 * context.getResources().getDisplayMetrics().density);
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(headImage.getDrawable())
                .showImageOnFail(R.drawable.my_account_avatar_default) // 加载失败的图片
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new RoundedBitmapDisplayer(avatarSize)).build();
        imageLoader.displayImage(StringUrl, headImage, options);
    }

    /**
     * 刷新当前的价格
     */
    public void refreshPrice() {
        // The total is the unit price times the number of selected dates; for example, a price of
        // 300 with 3 dates shows "¥900".
        int day = dateStrList.size();
        dayTxt.setText(day + " 天");
        allPriceTxt.setText("¥" + (guide.getPrice() * day));
    }

    /**
     * 设置预约协议点击事件跳转
     */
    private void initCheckClick() {
        // 设置预约协议可点击
        SpannableString ss = new SpannableString("平台预约协议");
        // The span covers the whole text, so any tap on "平台预约协议" opens the agreement screen, and
        // the colour span marks the same range.
        int end = ss.length();
        int color = context.getResources().getColor(R.color.index_radio_bg);
        ss.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserAgreementActivity.class);
                context.startActivity(intent);
            }
        }), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView agreement = (TextView) findViewById(R.id.agreement);
        agreement.setText(ss);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Keeps the caller's list itself rather than a copy. A null or empty list clears the
     * service-time text, which makes check() reject the order until dates are chosen again.
     */
    public void refersh(List<String> dateStrList) {
        Log.w("mytag", "是否刷新:  " + dateStrList);
        this.dateStrList = dateStrList;
        if (dateStrList != null && dateStrList.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < dateStrList.size(); i++) {
                stringBuffer.append(dateStrList.get(i) + ",");
            }
            String datetime = stringBuffer.toString();
            // Drops the trailing comma left by the loop; for example, two dates d1 and d2 give
            // "d1,d2", "2 天" and twice the price.
            serviceTimeTxt.setText(datetime.substring(0, datetime.length() - 1));

            int day = dateStrList.size();
            dayTxt.setText(day + " 天");
            allPriceTxt.setText("¥" + (guide.getPrice() * day));
        } else {
            serviceTimeTxt.setText("");

            dayTxt.setText("0   天");
            allPriceTxt.setText("¥ 0");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The calendar receives the current dates. Its result returns to the host Activity's
            // onActivityResult under request code 5656, not to this view.
            case R.id.select_date_time:
                //跳到日期选择控件
                Intent intent = new Intent(context, CalendarActivity.class);
                intent.putStringArrayListExtra("dateList", (ArrayList<String>) dateStrList);
                ((Activity) context).startActivityForResult(intent, 5656);
                break;
            case R.id.person_number_view:
                // keys and values are parallel arrays indexed by the dialog position; for example,
                // position 2 sets number to "3" and the label to "3人".
                final String[] keys = {"1人", "2人", "3人", "4人", "5人"};
                final String[] values = {"1", "2", "3", "4", "5"};
                CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        number = values[position];
                        personNumberTxt.setText(keys[position]);
                    }
                };
                CustomDialog dialog = new CustomDialog(context, keys, listener);
                dialog.show();
                break;
            // This button is visible only while the agreement is unchecked, so tapping it only
            // shows a reminder.
            case R.id.confirm_order_no_btn:
                Toast.makeText(context, "请勾选预约服务协议", Toast.LENGTH_SHORT).show();
                break;
            case R.id.confirm_order:
                if (check()) {
                    confirmOrder();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            confirmOrderBtn.setVisibility(VISIBLE);
            noConfirmOrderBtn.setVisibility(View.GONE);
        } else {
            confirmOrderBtn.setVisibility(View.GONE);
            noConfirmOrderBtn.setVisibility(VISIBLE);
        }
    }

    //联系方式、是否勾选协议、服务时间、游玩人数
    public boolean check() {
        boolean f = false;
        String pay = contactPayEdt.getText().toString();
        String serviceTime = serviceTimeTxt.getText().toString();
        if (TextUtils.isEmpty(pay)) {
            Toast.makeText(context, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
        } else if (!ischeck.isChecked()) {
            Toast.makeText(context, "请勾选预约服务协议", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(serviceTime)) {
            Toast.makeText(context, "请选择服务时间", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(number)) {
            Toast.makeText(context, "请选择游玩人数", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return f;
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan, so the listener built in initCheckClick
     * runs when the span is tapped.
     */
    class Clickable extends ClickableSpan implements OnClickListener {
        private final OnClickListener mListener;

        public Clickable(OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * 确定预约
     */
    public void confirmOrder() {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("account", member.getAccount());
        requestMap.put("access_token", instance.getAccessToken());
        requestMap.put("guideId", guide.getGuideId());//导游ID
        // startDate is the first entry in list order and is not sorted, so it depends on the order
        // in which the caller supplied the dates.
        requestMap.put("startDate", dateStrList.get(0));
        requestMap.put("days", dateStrList.size());//预约天数
        requestMap.put("phone", contactPayEdt.getText().toString());//联系人联系方式
        requestMap.put("paytype", "3");//支付方式
        requestMap.put("personNum", number);//旅游人数

        String remarkStr = remarkEdt.getText().toString();
        if (!TextUtils.isEmpty(remarkStr)) {
            requestMap.put("remark", remarkStr);
        }
        // orderDays is a comma-joined list when there are several dates and a single date when
        // there is one; it is left out when the list is empty.
        if (dateStrList.size() > 1) {
            StringBuffer string = new StringBuffer();
            for (int i = 0; i < dateStrList.size(); i++) {
                String date = dateStrList.get(i);
                string.append(date + ",");
            }
            String dateString = string.toString();
            requestMap.put("orderDays", dateString.substring(0, dateString.length() - 1));//预约的天
        } else if (dateStrList.size() == 1) {
            requestMap.put("orderDays", dateStrList.get(0));//预约的天
        }
        // Sends the request with a progress message, and confirmOrderHandler handles the reply.
        HttpUtil.get(context, ActionURL.To_ORDER, requestMap, new confirmOrderHandler(), "提交订单中...");
    }


    /**
     * Turns the JSON reply into a ResponseOrder and branches on its status code.
     */
    private class confirmOrderHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            ResponseOrder re = JsonUtil.fromJson(content, ResponseOrder.class);
            switch (re.getStatus()) {
                case 1:
                    Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                    //跳转到订单支付
                    orderActivity.type = 0;
                    orderActivity.order = re.getOrder();
                    orderActivity.payView();
                    break;
                // Status 88 means the credentials have expired, so the user is sent to the login
                // screen.
                case 88:
                    // 凭证失效，跳转登录
                    Toast.makeText(context, "凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    break;
                default:
                    Toast.makeText(context, "服务繁忙，提交订单失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // Shows the generic failure toast only when HttpUtil has not already shown one for
            // this error, so the user never sees two toasts.
            if (!HttpUtil.hasShowErrorToast(e)) {
                Toast.makeText(context, "服务繁忙，提交订单失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
