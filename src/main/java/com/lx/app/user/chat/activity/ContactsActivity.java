/*
 * Switches a container between a login view and the chat contact list, depending on whether the
 * application holds a logged-in member. Each view is built on first use, given a fixed id and
 * added to the container; later calls only toggle visibility. initData makes the choice on every
 * resume and after a result for request 109. The static mRefresh flag, raised in onCreate for a
 * logged-in member or by that result, makes the next contact-list display reload once.
 */
package com.lx.app.user.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.easemob.chatuidemo.ContactListView;
import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.view.LoginView;

/**
 * 联系人页面
 * 
 * 
 */
public class ContactsActivity extends BaseActivity {

	public static final int RESULT_CONTACT = 99;
	//用来判断是登录页面、还是联系人页面
	public static final int LOGIN_VIEW = 1;
	public static final int MY_CONTACTS_VIEW = 2;
	private ViewGroup viewGroup;
	private MyApplication instance;
	private LoginView loginView;
	private Member member;
	private ContactListView contactListView;
	public static boolean mRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		viewGroup = (ViewGroup)findViewById(R.id.container_view);
		if(member != null){
			mRefresh = true;
		}
	}

	/**
	 * A lookup by id on the container decides whether a view was already added, so each view is
	 * inserted at most once. For example, a second resume with a member finds id 2 and skips
	 * construction.
	 */
	public void setShowView(int layoutId){
		switch(layoutId){
		case LOGIN_VIEW :
			if(viewGroup.findViewById(LOGIN_VIEW)==null){
				loginView = new LoginView(context);
				loginView.setId(LOGIN_VIEW);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				viewGroup.addView(loginView,params);
			}
			loginView.setVisibility(View.VISIBLE);
			if(contactListView != null){
				contactListView.setVisibility(View.GONE);
			}
		break;
		case MY_CONTACTS_VIEW :
			if(viewGroup.findViewById(MY_CONTACTS_VIEW)==null){
				contactListView = new ContactListView(context);
				contactListView.setId(MY_CONTACTS_VIEW);
				viewGroup.addView(contactListView);
			}
			// Consumes the flag so that later resumes only show the existing list without
			// reloading it.
			if(mRefresh){
				contactListView.refresh();
				mRefresh = false;
			}
			if(loginView != null){
				loginView.setVisibility(View.GONE);
			}
			contactListView.setVisibility(View.VISIBLE);
			break;
		default :
			break;
		}
	}
	
	private void initData(){
		member = instance.getMember();
		if(member==null){
			setShowView(LOGIN_VIEW);
		}else{
			setShowView(MY_CONTACTS_VIEW);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 109 forces a reload and rechecks the login state before choosing the view.
		case 109:
			mRefresh = true;
			initData();
			break;
		}
	}
}
