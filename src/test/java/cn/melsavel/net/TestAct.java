package cn.melsavel.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.melsavel.dialog.BaseDialog;
import cn.melsavel.net.toolbox.CallBack;

/** Test host: its netErrorDialog does what the app's BaseActivity does (sure re-sends). */
public class TestAct extends BaseHttpActivity {
	public static final int CANCLE = 1, SURE = 2;

	@Override
	public BaseDialog getDialog() {
		if (dialog == null)
			dialog = new TestDialog(this);
		return dialog;
	}

	@Override
	public void netErrorDialog(int code, final int jsonType, final String url,
			final Map<String, String> params, ArrayList<String> keys, final String dialogMsg,
			final CallBack callBack, String failureMsg) {
		getDialog().showCancleAndSure(BaseDialog.titleError, failureMsg, BaseDialog.leftBtnText,
				BaseDialog.rightBtnText).setOnClickView(SURE, v -> {
					if (params != null && jsonType == 2)
						sendPost(url, params, dialogMsg, callBack);
					else
						sendGet(url, dialogMsg, callBack);
				});
	}

	/** Idles the main looper until done, for at most 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A two-button dialog built in code (message, cancel, sure). */
	public static class TestDialog extends BaseDialog {
		public TextView msg;

		public TestDialog(Context context) {
			super(context, android.R.style.Theme_Dialog);
		}

		@Override
		public BaseDialog showCancleAndSure(String title, String m, String cancle, String sure) {
			LinearLayout root = new LinearLayout(getContext());
			msg = new TextView(getContext());
			msg.setText(m);
			root.addView(msg);
			Button no = new Button(getContext()), yes = new Button(getContext());
			no.setId(CANCLE);
			yes.setId(SURE);
			root.addView(no);
			root.addView(yes);
			setContentView(root);
			setOnClickView(no);
			show();
			return this;
		}

		@Override
		public BaseDialog showCancle(String m) {
			return showCancleAndSure(null, m, null, null);
		}

		@Override
		public BaseDialog showCancle(String title, String m) {
			return showCancle(m);
		}

		@Override
		public BaseDialog showLoading(String m) {
			return showCancle(m);
		}

		@Override
		public BaseDialog showNoNetWork() {
			return showCancle(null);
		}
	}
}
