/*
 * Extends the library BaseDialog with helpers that load a one-button message, a two-button message
 * or a loading layout, and then show the dialog. Each show helper does nothing if the dialog is
 * already visible, so the first content stays and the helper still returns this. The overridden
 * setters only pass the call to BaseDialog. showLoading keeps tipTextView so that
 * setLoadingProgress can change its text later.
 */
package com.raltelio.dingdinglawyer.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsavel.dialog.BaseDialog;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.R;

public class MyDialog extends BaseDialog {

	Context ctx;
	TextView tipTextView;

	public MyDialog(Context context) {
		super(context, R.style.Dialog);
		this.ctx = context;

	}
	public MyDialog(Context ctx, int layout) {
		super(ctx, layout, R.style.Dialog);
		this.ctx=ctx;
	}



	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
	}

	@Override
	public BaseDialog setOnClickView(View v) {
		return super.setOnClickView(v);
	}

	@Override
	public BaseDialog setOnClickView(View v, ClickListener listener) {
		return super.setOnClickView(v, listener);
	}



	@Override
	public BaseDialog setViewText(int viewId, String text) {
		return super.setViewText(viewId, text);
	}


	/**
	 * The title argument is not used, and only msg is displayed.
	 */
	public BaseDialog showCancle(String title, String msg) {
		if (isShowing()) {
		} else {
			setContentView(R.layout.msg_dialog_one);
			ViewUtil.scaleContentView((LinearLayout) findViewById(R.id.ll_dialog_root));
			TextView tv_msg = findView(R.id.tv_dialog_msg);
			tv_msg.setText(msg);
			Button btn = findView(R.id.btn_mid);
			// 设置点击关闭对话框事件
			setOnClickView(btn);
			// 显示对话框
			show();
		}

		return this;
	}

	public BaseDialog showCancleAndSure(String title, String msg,String cancleBtnText,String sureBtnText) {
		if (isShowing()) {
		}
		else {
			setContentView(R.layout.msg_dialog_two);
			ViewUtil.scaleContentView((LinearLayout) findViewById(R.id.ll_dialog_root));
			TextView tv_title = findView(R.id.tv_dialog_title);
			tv_title.setText(title);
			TextView tv_msg = findView(R.id.tv_dialog_msg);
			tv_msg.setText(msg);
			Button bt_cancle = findView(R.id.btn_cancle);
			Button bt_sure = findView(R.id.btn_sure);
			bt_cancle.setText(cancleBtnText);
			setOnClickView(bt_cancle);
			bt_sure.setText(sureBtnText);
			show();
		}
		return this;
	}

	
	
	@Override
	public BaseDialog showCancle(String msg) {
		// Passes a null title, which the two-argument form does not use.
		return showCancle(null, msg);
	}

	public MyDialog showExit(){
		showCancleAndSure("退出提示", "是否要离开了呢？","才不", "是滴");
		return this;
	}


	public MyDialog showJsonError(String errorMsg){
		// titleError, leftBtnText and rightBtnText are not declared in this class, so they are
		// inherited.
		showCancleAndSure(titleError, errorMsg, leftBtnText, rightBtnText);
		return this;
	}
	
	@Override
	public BaseDialog showLoading(String msg) {
		if (isShowing()) {
		}
		else {
			setContentView(R.layout.loading_dialog);
			// With a null msg the tip view is not looked up, and the text from the layout stays.
			if(msg != null){
				tipTextView=findView(R.id.tipTextView);
				tipTextView.setText(msg);
			}
			show();
		}
		return this;
	}
	
	public void setLoadingProgress(String msg){
		// tipTextView is set only by showLoading with a non-null msg. Until then this call does
		// nothing.
		if(tipTextView != null){
			tipTextView.setText(msg);
		}
	}
	

	@Override
	public BaseDialog showNoNetWork() {
		// Goes through showCancle(String) to the one-button layout with a null title.
		return showCancle("还没有连接网络哦");
	}
}
