/*
 * Dialog-styled activity with no title bar that tells the user the account was signed in on
 * another phone. It offers two ways out: quitting the whole app, or clearing every tracked
 * activity and opening Login.
 */
package com.raltelio.dingdinglawyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.util.ActivityManager;

public class ExitDialogAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_dialog_two);
		initView();
	}

	private void initView() {
		ViewUtil.scaleContentView((LinearLayout) findViewById(R.id.ll_dialog_root));
		((TextView) findViewById(R.id.tv_dialog_title)).setText("提示信息");
		((TextView) findViewById(R.id.tv_dialog_msg))
				.setText("你的帐号已在别处手机登录，是否重新登录?");
		Button bt_cancle = (Button) findViewById(R.id.btn_cancle);
		Button bt_sure = (Button) findViewById(R.id.btn_sure);
		bt_cancle.setText("退出应用");
		bt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands shutdown to ActivityManager's exit rather than finishing only this dialog.
				ActivityManager.getInstance().exit();
			}
		});
		bt_sure.setText("重新登录");
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tracked activity stack is cleared before Login starts, and then this dialog
				// finishes itself too.
				ActivityManager.getInstance().removeAllActivity();
				Intent intent = new Intent(ExitDialogAct.this, Login.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
