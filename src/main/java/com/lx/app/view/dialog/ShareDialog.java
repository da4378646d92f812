/*
 * Shows a grid of share targets and passes the tapped position, together with the backing list, to
 * the caller's OnItemClickListener. The list is built in initView during onCreate, so it stays
 * null until the dialog is first shown.
 */
package com.lx.app.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.lx.app.R;
import com.lx.app.adapter.GridViewAdapter;
import com.lx.app.model.ShareLogo;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends AlertDialog {

	private Context context;
	private View mView;
	private GridView gridView;
	private Button cancelBtn;
	private OnItemClickListener listener;
	private List<ShareLogo> list;

	public ShareDialog(Context context, OnItemClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_share, null);
		setContentView(mView);
		// A tap outside the dialog cancels it without calling the listener.
		setCanceledOnTouchOutside(true);
		initView();

	}

	private void initView() {
		gridView = (GridView) mView.findViewById(R.id.gridview);

		// The order of the adds fixes the positions reported to the listener: 0 Tencent Weibo, 1
		// Sina Weibo, 2 QZone, 3 WeChat friends, 4 QQ. Each entry carries the ShareSDK platform
		// NAME, which the caller can use to pick the platform.
		list = new ArrayList<ShareLogo>();

		ShareLogo tenWeiBo = new ShareLogo();
		tenWeiBo.setTitle("腾讯微博");
		tenWeiBo.setImageView(R.drawable.logo_tencentweibo);
		tenWeiBo.setPlatformName(TencentWeibo.NAME);
		list.add(tenWeiBo);

		ShareLogo sinaWeiBo = new ShareLogo();
		sinaWeiBo.setTitle("新浪微博");
		sinaWeiBo.setImageView(R.drawable.logo_sinaweibo);
		sinaWeiBo.setPlatformName(SinaWeibo.NAME);
		list.add(sinaWeiBo);

		ShareLogo qzone = new ShareLogo();
		qzone.setTitle("QQ空间");
		qzone.setImageView(R.drawable.logo_qzone);
		qzone.setPlatformName(QZone.NAME);
		list.add(qzone);

		ShareLogo tenWeiXin = new ShareLogo();
		tenWeiXin.setTitle("微信好友");
		tenWeiXin.setImageView(R.drawable.logo_wechat);
		tenWeiXin.setPlatformName(Wechat.NAME);
		list.add(tenWeiXin);

		ShareLogo qq = new ShareLogo();
		qq.setTitle("QQ");
		qq.setImageView(R.drawable.logo_qq);
		qq.setPlatformName(QQ.NAME);
		list.add(qq);

		GridViewAdapter adapter = new GridViewAdapter(context, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position,
					long id) {
				// Dismisses first and then reports. With a null listener, a tap only closes the
				// dialog.
				dismiss();
				if (listener != null) {
					listener.onItemClick(position, list);
				}
			}
		});

		cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * position indexes into shareLogos, which is the same list the grid displays, so
	 * shareLogos.get(position) is the tapped target.
	 */
	public interface OnItemClickListener {

		abstract public void onItemClick(int position,
				List<ShareLogo> shareLogos);
	}

}
