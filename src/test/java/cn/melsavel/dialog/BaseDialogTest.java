package cn.melsavel.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.melsavel.App;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.dialog.MyDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BaseDialogTest {

	@Test
	public void buttonDismissesDialogThenCallsListener() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final BaseDialog dialog = new MyDialog(act);
		final boolean[] called = new boolean[1], showingWhenCalled = new boolean[1];
		dialog.showCancleAndSure("t", "m", "no", "yes").setOnClickView(R.id.btn_sure, v -> {
			called[0] = true;
			showingWhenCalled[0] = dialog.isShowing();
		});
		dialog.findViewById(R.id.btn_sure).performClick();
		assertTrue(called[0]);
		assertFalse(showingWhenCalled[0]);
		// a button set with setOnClickView(View) only closes the dialog
		dialog.showCancle("m");
		dialog.findViewById(R.id.btn_mid).performClick();
		assertFalse(dialog.isShowing());
	}
}
