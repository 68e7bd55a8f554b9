package cn.melsavel.dialog;

import android.view.View;
import android.view.View.OnClickListener;

/** Dismiss后执行自定义操作的监听器 */
class DismissAndCallOnClickListener implements OnClickListener {
	final BaseDialog dialog;
	final ClickListener listener;

	DismissAndCallOnClickListener(BaseDialog dialog, ClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	public void onClick(View v) {
		// The dialog is closed before listener.onClick runs, and a null listener throws after
		// dismissing.
		dialog.dismiss();
		listener.onClick(v);
	}
}
