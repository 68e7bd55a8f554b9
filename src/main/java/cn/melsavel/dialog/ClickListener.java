/*
 * Callback for a dialog button, run by BaseDialog after the dialog is dismissed.
 */
package cn.melsavel.dialog;

import android.view.View;

/** 对话框按钮的点击回调，对话框关闭后调用 */
public interface ClickListener {
	void onClick(View v);
}
