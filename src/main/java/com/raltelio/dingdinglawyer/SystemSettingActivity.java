/*
 * Settings screen with eight rows and a logout button, all sent to one click handler. Most rows
 * build an intent for WebInfo with a title and a page address made from AppUrl.IP_URL and a fixed
 * path. The about row opens AboutAct instead, help only shows a toast, and logout clears login
 * state before returning to Login. The intent is started once, after the switch, whenever a case
 * set one.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.SPUtil;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.util.ActivityManager;

public class SystemSettingActivity extends BaseBackActivity implements View.OnClickListener {
	private LinearLayout ll_system_about;
	private LinearLayout ll_system_attachment;
	private LinearLayout ll_system_book;
	private LinearLayout ll_system_cableinquiry;
	private LinearLayout ll_system_exclusive;
	private LinearLayout ll_system_help;
	private LinearLayout ll_system_law;
	private LinearLayout ll_system_specified;
	private Button btn_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_systemsetting);
		setTitle("系统设置");
		initView();
	}

	/**
	 * Each row and the button use this activity as their click listener, so every tap lands in
	 * onClick.
	 */
	private void initView() {
		ll_system_about = (LinearLayout) findViewById(R.id.ll_system_about);
		ll_system_about.setOnClickListener(this);

		ll_system_attachment = (LinearLayout) findViewById(R.id.ll_system_attachment);
		ll_system_attachment.setOnClickListener(this);

		ll_system_book = (LinearLayout) findViewById(R.id.ll_system_book);
		ll_system_book.setOnClickListener(this);

		ll_system_cableinquiry = (LinearLayout) findViewById(R.id.ll_system_cableinquiry);
		ll_system_cableinquiry.setOnClickListener(this);

		ll_system_exclusive = (LinearLayout) findViewById(R.id.ll_system_exclusive);
		ll_system_exclusive.setOnClickListener(this);

		ll_system_help = (LinearLayout) findViewById(R.id.ll_system_help);
		ll_system_help.setOnClickListener(this);

		ll_system_law = (LinearLayout) findViewById(R.id.ll_system_law);
		ll_system_law.setOnClickListener(this);

		ll_system_specified = (LinearLayout) findViewById(R.id.ll_system_specified);
		ll_system_specified.setOnClickListener(this);

		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Stays null for help and logout, which act directly, so the start at the end is skipped
		// for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_system_about:
			intent = new Intent(this, AboutAct.class);
			break;
			
		case R.id.ll_system_attachment:
			// WebInfo reads the "title" and "url" extras, so these keys must match those names.
			intent = new Intent(this, WebInfo.class);
			intent.putExtra("title", "附近使用指南");
			intent.putExtra("url", AppUrl.IP_URL+"/index.php/Home/Test/shiyongzhinan1.html");
			break;
			
		case R.id.ll_system_book:
			intent = new Intent(this, WebInfo.class);
			intent.putExtra("title", "代书使用指南");
			intent.putExtra("url", AppUrl.IP_URL+"/index.php/Home/Test/shiyongzhinan5.html");
			break;
			
		case R.id.ll_system_cableinquiry:
			intent = new Intent(this, WebInfo.class);
			intent.putExtra("title", "电询使用指南");
			intent.putExtra("url", AppUrl.IP_URL+"/index.php/Home/Test/shiyongzhinan4.html");
			break;
			
		case R.id.ll_system_exclusive:
			intent = new Intent(this, WebInfo.class);
			intent.putExtra("title", "专属使用指南");
			intent.putExtra("url", AppUrl.IP_URL+"/index.php/Home/Test/shiyongzhinan2.html");
			break;

		case R.id.ll_system_help:
			// Help opens no screen; it only shows its label as a toast.
			Toast.show("帮助与反馈");
			break;
			
		case R.id.ll_system_law:
			intent = new Intent(this, WebInfo.class);
			intent.putExtra("title", "法律条款");
			intent.putExtra("url", AppUrl.IP_URL+"/index.php/Home/Test/legalpolicy_content.html#falv2");
			break;
			
		case R.id.ll_system_specified:
			intent = new Intent(this, WebInfo.class);
			intent.putExtra("title", "指定使用指南");
			intent.putExtra("url", AppUrl.IP_URL+"/index.php/Home/Test/shiyongzhinan3.html");
			break;

		// Logout order: replace the push alias with "-1", save isLogin as false, call
		// Order.cancle, clear the stored activities, then open Login and close this screen.
		case R.id.btn_exit:
			JPushInterface.setAlias(getApplication(), "-1", null);
			SPUtil.saveBoolean("isLogin", false);
			Order.cancle();
			ActivityManager.getInstance().removeAllActivity();
			startActivity(new Intent(this, Login.class));
			finish();
			break;
		default:
			break;
		}
		// One start call serves every case that built an intent.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
