/*
 * Click listener that first dismisses the dialog and then forwards the click to the given
 * listener, so the callback runs after the dialog has closed.
 */
package cn.melsavel.dialog;

import android.view.View;
import android.view.View.OnClickListener;

/** Dismiss后执行自定义操作的监听器 */
class DismissAndCallClickListener implements OnClickListener {
	final BaseDialog dialog;
	final ClickListener listener;

	DismissAndCallClickListener(BaseDialog dialog, ClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	public void onClick(View v) {
		dialog.dismiss();
		listener.onClick(v);
	}
}
