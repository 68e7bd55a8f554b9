/*
 * Base for app dialogs whose click helpers always dismiss the dialog before running the caller's
 * listener, while subclasses supply the one-button, two-button, loading and no-network variants.
 * Setters return the dialog so calls can be chained, and the static strings are shared by every
 * dialog and can be changed globally.
 */
package cn.melsavel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/* 对话框基类：按钮点击后先关闭对话框，再调用监听器 */
public abstract class BaseDialog extends Dialog {
	/* 网络错误重试对话框的标题和按钮文字 */
	public static String titleError = "网络错误";
	public static String leftBtnText = "取消";
	public static String rightBtnText = "重试";

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Inflates layoutRes at once; the id-based helpers below only find views in dialogs that have
	 * a content view.
	 */
	public BaseDialog(Context context, int layoutRes, int theme) {
		super(context, theme);
		setContentView(layoutRes);
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
	 * the result is used, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/** 不可取消时BACK和SEARCH键也不会关闭对话框 */
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		// A cancelable dialog clears the key listener, so the default key handling applies again.
		setOnKeyListener(flag ? null : new BackMenuKeyListener());
	}

	/* 点击后关闭对话框 */
	public BaseDialog setOnClickView(View v) {
		v.setOnClickListener(new DismissClickListener(this));
		return this;
	}

	/* 点击后关闭对话框，再执行listener */
	public BaseDialog setOnClickView(View v, ClickListener listener) {
		v.setOnClickListener(new DismissAndCallClickListener(this, listener));
		return this;
	}

	/**
	 * viewId must exist in the content view, otherwise findView returns null and this throws
	 * NullPointerException.
	 */
	public BaseDialog setOnClickView(int viewId, ClickListener listener) {
		findView(viewId).setOnClickListener(new DismissAndCallClickListener(this, listener));
		return this;
	}

	/**
	 * The view must be a TextView or a subclass of it, or the cast throws.
	 */
	public BaseDialog setViewText(int viewId, String text) {
		((TextView) findView(viewId)).setText(text);
		return this;
	}

	/* 单按钮的提示 */
	public abstract BaseDialog showCancle(String msg);

	public abstract BaseDialog showCancle(String title, String msg);

	/* 双按钮的提示，确定按钮的操作由调用者用setOnClickView设置 */
	public abstract BaseDialog showCancleAndSure(String title, String msg,
			String cancleBtnText, String sureBtnText);

	public abstract BaseDialog showLoading(String msg);

	public abstract BaseDialog showNoNetWork();
}
