package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.db.DBManager;
import com.raltelio.dingdinglawyer.view.WheelView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile (J52–J58), opened from the side menu: what it shows, and each edit saved on the stand-in. */
public class ProfileTest extends AppTest {
	private static final String PHONE = "13800138052";

	private static PersonalInfoActivity profile(MapAct map) throws Exception {
		return open(map, R.id.ll_myCenter);
	}

	/** Opens the row's edit screen, types the text and taps the button; a result goes back to the profile. */
	private static Activity edit(PersonalInfoActivity profile, int row, int field, String text, int button) throws Exception {
		profile.findViewById(row).performClick();
		Intent asked = next(profile);
		Activity act = start(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked);
		((EditText) act.findViewById(field)).setText(text);
		act.findViewById(button).performClick();
		if (act.isFinishing()) shadowOf(profile).receiveResult(asked, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		return act;
	}

	/** Waits until the stand-in holds the value for the user. */
	private static void saved(final String key, final Object value) throws Exception {
		until(() -> String.valueOf(value).equals(stored().getString(key)));
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** SelectPicAct from the photo row: the tapped button's picture answer goes back to the profile. */
	private static void headPhoto(PersonalInfoActivity profile, int button, Intent answer) throws Exception {
		profile.findViewById(R.id.ll_personal_pic).performClick();
		Intent asked = next(profile);
		SelectPicAct pick = start(SelectPicAct.class, asked);
		pick.findViewById(button).performClick();
		shadowOf(pick).receiveResult(next(pick), Activity.RESULT_OK, answer);
		assertTrue(pick.isFinishing());
		shadowOf(profile).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	@Test
	public void profileShowsEachSavedField() throws Exception {
		MapAct map = map(PHONE);
		String[][] fields = {{"u_nickname", "小明"}, {"u_sign", "诚信为本"}, {"u_industry", "互联网"}, {"u_sex", "0"}, {"u_age", "80后"},
				{"company", "某某公司,法务"}, {"city", "13,115"}, {"u_dingdingnumber", "dd123456"}};
		for (String[] f : fields)
			assertEquals(1, api("type=20&uid=" + User.id + "&changetype=" + f[0] + "&content=" + URLEncoder.encode(f[1], "UTF-8")).getInt("status"));
		next(login(PHONE, null));
		PersonalInfoActivity profile = profile(map);
		assertEquals(Arrays.asList(PHONE, "小明", "诚信为本", "互联网", "女", "80后", "某某公司  法务", "福建省  福州市", "dd123456"),
				Arrays.asList(text(profile, R.id.tv_personal_phone), text(profile, R.id.tv_personal_name), text(profile, R.id.tv_personal_sign),
						text(profile, R.id.tv_personal_business), text(profile, R.id.tv_personal_sex), text(profile, R.id.tv_personal_age),
						text(profile, R.id.tv_personal_job), text(profile, R.id.tv_personal_city), text(profile, R.id.tv_personal_num)));
		assertFalse(profile.findViewById(R.id.ll_personal_num).performClick()); // the 叮叮号 is set once
	}
}
