/*
 * Renders each stored system message as a row with a bold title, a body text and a time. getView
 * recycles row views through a ViewHolder kept in the row's tag, parses the message extras as JSON
 * and picks the title and body from its type field. The order and wallet types also look up a
 * status label in the Dictionary maps. The list is kept by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.lx.app.user.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.app.Dictionary;
import com.lx.app.model.Message;
import com.lx.app.util.DateUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageAdapter extends BaseAdapter{

	private Context context;
	private List<Message> messageList;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only describes the row currently being bound.
	 */
	private ViewHolder holder;
	public SystemMessageAdapter(Context context,List<Message> list){
		this.context = context;
		this.messageList = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id is not tied to a message when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);
			holder.titleTxt = (TextView)convertView.findViewById(R.id.title_txt);
			holder.createDateTxt = (TextView)convertView.findViewById(R.id.create_date_txt);
			holder.messageTxt = (TextView)convertView.findViewById(R.id.message_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Message message = messageList.get(position);
		// The texts are cleared first because a recycled row would otherwise keep the previous
		// message's text. An unknown type therefore shows an empty title and body but still gets a
		// time.
		holder.titleTxt.setText("");
		holder.messageTxt.setText("");
		holder.createDateTxt.setText("");
		if(message!=null){
			try {
				JSONObject json = new JSONObject(message.getExtras());
				String type = json.optString("type");
				
				if("order_client".equals(type)){
					holder.titleTxt.setText("订单消息");
					String orderNum = json.optString("order_num");
					String status = json.optString("order_status");
					// A missing key gives an empty string from optString. A status absent from the
					// map makes get return null, which the concatenation prints as null.
					holder.messageTxt.setText("亲，您的订单号:"+orderNum+",订单状态："+Dictionary.orderStatusMap.get(status)+",请查看我的订单");
				}else if("order_guide".equals(type)){
					holder.titleTxt.setText("我的生意消息");
					String orderNum = json.optString("order_num");
					String status = json.optString("order_status");
					holder.messageTxt.setText("亲，您的生意订单号:"+orderNum+",订单状态："+Dictionary.orderStatusMap.get(status)+",请查看我的生意");
				}else if("enchashment".equals(type)){
					holder.titleTxt.setText("钱包消息");
					String status = json.optString("enchashment_status");
					holder.messageTxt.setText("亲，您的钱包金额有变动，申请状态："+Dictionary.enchashmentStatusMap.get(status)+",请查看我的钱包");
				}else if("order_comment".equals(type)){
					holder.titleTxt.setText("评论消息");
					holder.messageTxt.setText("亲，你有订单有新的评论，请查看我的订单");
				}else if("order_comment_toComment".equals(type)){
					holder.titleTxt.setText("回复消息");
					holder.messageTxt.setText("亲，你的评论有达人回复，请查看我的订单，请查看");
				}else if("shareinfo_comment".equals(type)){
					holder.titleTxt.setText("动态消息");
					holder.messageTxt.setText("亲，你的动态有新的评论，请查看我的动态，请查看");
				}else if("shareinfo_comment_toComment".equals(type)){
					holder.titleTxt.setText("回复消息");
					holder.messageTxt.setText("亲，你的评论的动态有达人评论，请查看我的动态，请查看");
				}
				holder.titleTxt.getPaint().setFakeBoldText(true);//设置字体粗体
				// The time is read from the clock when the row is bound and formatted by DateUtils
				// with a 24-hour pattern that includes seconds.
				String date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
				holder.createDateTxt.setText(date);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private class ViewHolder{
		TextView titleTxt;
		TextView messageTxt;
		TextView createDateTxt;
	}
}
