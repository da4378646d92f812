/*
 * Lists stored system messages and turns a tapped message into navigation. initData loads the rows
 * from MessageDb with a null query argument and either binds them to SystemMessageAdapter or shows
 * the empty-state view. A tap parses the message's extras as JSON, maps its type to an action
 * string, starts MainActivity with that action and closes this screen.
 */
package com.lx.app.user.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.activity.MainActivity;
import com.lx.app.db.MessageDb;
import com.lx.app.model.Message;
import com.lx.app.user.chat.adapter.SystemMessageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity{
	private View loadNullView;
	private ListView listView;
	private SystemMessageAdapter adapter;
	private List<Message> messageList = new ArrayList<Message>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		listView = (ListView)findViewById(R.id.listview_message);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				// The listener reads the field that initData replaces, so positions line up with
				// the list handed to the adapter.
				Message message = messageList.get(position);
				JSONObject json;
				try {
					json = new JSONObject(message.getExtras());
					String type = json.optString("type");
					if("order_client".equals(type) || "order_comment".equals(type) || "order_comment_toComment".equals(type)){
						intent.setAction("go_to_order_activity");
						intent.setClass(context, MainActivity.class);
					}else if("order_guide".equals(type)){
						intent.setAction("go_to_bussiness_activity");
						intent.setClass(context, MainActivity.class);
					}else if("enchashment".equals(type)){
						intent.setAction("go_to_wallet_activity");
						intent.setClass(context, MainActivity.class);
					}else if("shareinfo_comment".equals(type)){
						intent.setAction("go_to_dynamic_activity");
						intent.setClass(context, MainActivity.class);
					}else if("shareinfo_comment_toComment".equals(type)){
						intent.setAction("go_to_dynamic_activity");
						intent.setClass(context, MainActivity.class);
					}else{
						return;
					}
					
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		loadNullView = findViewById(R.id.view_load_null);
		initData();
	}
	
	public void initData(){
		messageList = new MessageDb(context).query(null);
		// With no rows, the list is given no adapter and only the empty-state view shows.
		if(messageList.size()>0){
			loadNullView.setVisibility(View.GONE);
			adapter = new SystemMessageAdapter(context, messageList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			loadNullView.setVisibility(View.VISIBLE);
		}
	}
	
}
