/*
 * Collects the user's reason for refusing to pay the current order and posts it as
 * "user_refusePay" with Order.oid. A TextWatcher keeps a character counter against a limit of 40.
 * The send button rejects empty text before posting. On status 1 it sets Order.status to -1,
 * broadcasts two actions through App.sendMsg, and closes the screen.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoPayAct extends BaseBackActivity {

	private TextView tv_num;
	private EditText et_mysign;
	private Button btn_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_mysign);
		setTitle("拒绝理由");
		initView();
	}

	private void initView() {
		tv_num = (TextView) findViewById(R.id.tv_num);
		et_mysign = (EditText) findViewById(R.id.et_mysign);
		et_mysign.setHint("请输入您拒绝支付的理由");
		btn_send = (Button) findViewById(R.id.btn_send);
		et_mysign.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				// This fires once the length reaches 40 and only shows a warning; the watcher
				// never trims the text.
				if (temp.length() > 39) {
					Toast.show("字数不能超过40");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Android calls onTextChanged before afterTextChanged for the same edit, so temp
				// is set by now; 12 characters show "12/40".
				tv_num.setText(temp.length() + "/40");

			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String reason = et_mysign.getText().toString().trim();
				// The reason is trimmed first, so input made only of spaces counts as empty and no
				// request is sent.
				if (reason.length() == 0) {
					Toast.show("请输入您拒绝支付的理由");
					return;
				}
				Map<String, String> params = getBaseParams("user_refusePay");
				params.put("o_id", "" + Order.oid);
				params.put("why", reason);

				sendPost(AppUrl.DATA_URL, params, "正在提交…", new CallBack() {
					@Override
					public void str(String str) {
						try {
							JSONObject jObj = new JSONObject(str);
							// Only status 1 changes anything; other statuses and parse failures
							// leave the screen open with no message.
							if (jObj.getInt("status") == 1) {
								Toast.show("提交成功");

								// Shared order state is updated before the broadcasts, so
								// receivers that read Order.status see the refusal.
								Order.status = -1;
								
								App.sendMsg(new Intent(Action.SET_POP_DISMISS));
								App.sendMsg(new Intent(Action.SET_AFTER_PAY_OVER));

								finish();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});
			}
		});
	}
}
