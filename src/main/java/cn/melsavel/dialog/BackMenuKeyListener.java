/*
 * Dialog key listener that consumes the BACK and SEARCH keys, so neither key reaches the dialog's
 * default handling.
 */
package cn.melsavel.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

/** 屏蔽BACK/SEARCH键监听器 */
class BackMenuKeyListener implements OnKeyListener {

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK | keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
