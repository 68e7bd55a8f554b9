/*
 * Offers three choices: one button starts the camera, one starts the gallery picker, and any other
 * clicked view closes the screen. onActivityResult turns either reply into a Bitmap, cuts a
 * centred 200x200 thumbnail from it and returns that as the extra "data" with RESULT_OK. A
 * cancelled or empty reply leaves the screen open.
 */
package com.raltelio.dingdinglawyer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;

/**
 * 选择头像: take a photo or pick one; the square picture goes back as the Bitmap extra "data".
 */
public class SelectPicAct extends Activity implements View.OnClickListener {
	private static final int TAKE_PHOTO = 1, PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// Without an output uri, the camera replies with a small preview Bitmap in its data
			// extra, which is what onActivityResult reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		default:
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// getBitmap reads the full image behind the picked uri and throws IOException when it
			// cannot be opened.
			Bitmap photo = requestCode == TAKE_PHOTO ? data.getParcelableExtra("data")
					: MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			// extractThumbnail scales to cover 200x200, then crops the centre; for example, a
			// 400x300 photo becomes 267x200 and is cut to 200x200.
			setResult(RESULT_OK, new Intent().putExtra("data", ThumbnailUtils.extractThumbnail(photo, 200, 200)));
			finish();
		} catch (IOException e) {
			// On failure no result is set and the activity stays open.
			e.printStackTrace();
		}
	}
}
