/*
 * Click listener whose only action is to dismiss the given dialog.
 */
package cn.melsavel.dialog;

import android.view.View;
import android.view.View.OnClickListener;

/** 点击后关闭对话框的监听器 */
class DismissClickListener implements OnClickListener {
	final BaseDialog dialog;

	DismissClickListener(BaseDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
