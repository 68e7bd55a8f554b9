/*
 * Shows a full-width pop-up with the wait-for-lawyer layout at the top of a given parent view. The
 * two-argument constructor calls iniDialog, which inflates the layout, stores the context and
 * parent, and turns on focus and touch. show then sets the background and animation and displays
 * the window.
 */
package com.raltelio.dingdinglawyer.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.raltelio.dingdinglawyer.R;

public class CallLawyerPopWindow extends PopupWindow{

	private String TAG=this.getClass().getName();
	private Context mContext;
	private View mParentView;

	/**
	 * This constructor leaves mContext and mParentView unset, so iniDialog must run before show,
	 * which uses both.
	 */
	protected CallLawyerPopWindow(Context context) {
		super(context);
	}
	
	public CallLawyerPopWindow(Context context, View parentview){
		super(context);
		iniDialog(context, parentview);
	}
	
	public void iniDialog(Context context, View parentview){
		mContext = context;
		mParentView = parentview;
		View view=LayoutInflater.from(mContext).inflate(R.layout.dingding_dialog_wait_call_laywer, null);
		setContentView(view);// 设置PopupWindow的View   
        this.setWidth(LayoutParams.MATCH_PARENT);// 设置PopupWindow弹出窗体的宽   
        this.setHeight(LayoutParams.WRAP_CONTENT);// 设置PopupWindow弹出窗体的高   
        this.setFocusable(true);// 设置PopupWindow弹出窗体可点击
        this.setTouchable(true);   
        this.setOutsideTouchable(true);
	}

	public void show(int Xoff, int Yoff){
		// The background and animation are applied again on every call to show, not once in
		// iniDialog.
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dingding_btn_bg)); // 设置PopupWindow弹出窗体的背景
		this.setAnimationStyle(R.style.Anim_platform_myspace_fade);// 设置PopupWindow弹出窗体动画效果   
		// Gravity.TOP places the window at the top of the parent's window, shifted by Xoff and
		// Yoff pixels.
		showAtLocation(mParentView, Gravity.TOP, Xoff, Yoff);//设置layout在PopupWindow中显示的位置 
	}
}
