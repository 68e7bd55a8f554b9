/*
 * Collects a real name, an ID number and a camera photo, then submits them in two network steps.
 * Tapping the photo area starts the camera with its output sent to a new media-store entry kept in
 * photoUri. A successful capture reaches doPhoto, which resolves that entry to a file path,
 * compresses it into picPathBitmap and previews it. submit requires a name and that bitmap,
 * uploads the bitmap first, and posts the form with the returned image URL only once the upload
 * listener returns.
 */
package com.raltelio.dingdinglawyer;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.bean.MyDevice;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.dialog.MyDialog;
import com.raltelio.dingdinglawyer.util.MD5Util;
import com.raltelio.dingdinglawyer.util.UploadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 个人认证
 */
public class PersonalAttestActivity extends BaseBackActivity {
	EditText et_name; //姓名
	EditText et_Id;
	TextView tv_hint;
	RelativeLayout rl_photograph;
	ImageView iv_pic; //身份证图片
	/**
	 * Media-store entry created in takePhoto before the camera starts; doPhoto reads the file path
	 * back from it.
	 */
	private Uri photoUri;
	private String picPath; //照片路径
	/**
	 * Stays null until a capture with a .png or .jpg path arrives; submit refuses to upload while
	 * it is null.
	 */
	private Bitmap picPathBitmap; //压缩后的照片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_personalattest);
		setTitle("实名认证");
		initView();
	}

	private void initView() {
		et_name = findView(R.id.et_name);
		et_Id = findView(R.id.et_Id);
		tv_hint = findView(R.id.tv_hint);
		rl_photograph = findView(R.id.rl_photograph);
		iv_pic = findView(R.id.iv_pic);
		rl_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
	}

	/**
	 * 提交
	 */
	public void submit(View v) {
		final String name = et_name.getText().toString().trim();
		// Both values are final so the nested callbacks can use them, and they hold the text as it
		// was when submit ran.
		final String carNum = et_Id.getText().toString().trim();
		if (name.equals("")) {
			Toast.show("请填写姓名");
			new Handler().postDelayed(new Runnable() {
				public void run() {
					((MyDialog) getDialog()).setLoadingProgress("已上传10%");
				}
			}, 2000);
			return;
		}
		if (picPathBitmap == null) {
			Toast.show("请先拍照");
			return;
		}
		// The dialog can't be cancelled and is dismissed only in the data request callback, after
		// both the upload and the post have returned.
		getDialog().showLoading("正在上传,请稍后…").setCancelable(false);
		new UploadUtil().upLoad(AppUrl.RECORD_DATA_URL, picPathBitmap, System.currentTimeMillis() + ".png", new UploadUtil.UploadListener() {
			@Override
			public void onFinish(String imgPath) {
				String time = System.currentTimeMillis() + "";
				String type = "23";
				Map<String, String> map = new HashMap<>();
				map.put("time", time);
				map.put("type", type);
				map.put("imei", MyDevice.IMEI);
				map.put("uid", User.id);
				map.put("name", name);
				map.put("idcard", carNum);
				try {
					// The upload result is parsed as JSON and its url field becomes idcardpic; if
					// parsing fails, the stack trace is printed and the post still goes out
					// without idcardpic.
					map.put("idcardpic", new JSONObject(imgPath).getString("url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// code is the MD5 of IMEI, type and time followed by a fixed suffix, so it must be
				// built from the same time string placed in the map.
				map.put("code", MD5Util.convertToMD5(MyDevice.IMEI + type + time + "dingding"));

				sendPost(AppUrl.DATA_URL, map, new CallBack() {
					@Override
					public void str(String value) {
						try {
							// Dismissed before parsing so the dialog closes even when the reply
							// isn't valid JSON.
							getDialog().dismiss();
							JSONObject jobj = new JSONObject(value);
							Toast.show(jobj.getString("msg"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty ContentValues inserts a new image row, and the camera writes the photo into
			// it through EXTRA_OUTPUT.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// 照片保存到媒体库新建的条目中
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 1);
		} else {
			Toast.show("内存卡不存在");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled captures skip doPhoto, so any earlier picPath and bitmap stay in place.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(int requestCode, Intent data) {
		// 通过内容提供器查询路径
		String[] proj = { MediaStore.Images.Media.DATA }; // 这个字段表示图片的资源路径
		// managedQuery ties the cursor to the activity; a null cursor leaves picPath unchanged.
		Cursor actualimagecursor = managedQuery(photoUri, proj, null, null, null);
		if (actualimagecursor != null) { // 如果成功获得路径
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			picPath = actualimagecursor.getString(actual_image_column_index);
			// API 小于14时关闭这个游标
			int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
			if (currentapiVersion < 14) {
				actualimagecursor.close();
			}
		}
		// Only a path ending in .png, .PNG, .jpg or .JPG is accepted; a mixed-case suffix such as
		// .Jpg fails and the preview is not updated.
		if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			tv_hint.setVisibility(View.GONE);
			// Compressed with arguments 400 and 200 in ARGB_8888; this bitmap, not the original
			// file, is what submit uploads.
			picPathBitmap = ImageUtil.compressImageFromFile(picPath, 400f, 200f, Bitmap.Config.ARGB_8888);
			iv_pic.setImageBitmap(picPathBitmap);
		}
	}
}
