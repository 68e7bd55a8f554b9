/*
 * Edits the user's signature. The field is prefilled from User.sign, and a counter shows the
 * current length out of 40. The send button returns the trimmed text to the caller under the data
 * extra with result code 20, then closes the screen.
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

import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.User;

/**
 * 我的签名
 */
public class MySignActivity extends BaseBackActivity {

	private EditText et_mysign;
	private TextView tv_num;
	private Button btn_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_mysign);
		setTitle("我的签名");

		initView();
	}

	private void initView() {
		tv_num = (TextView) findViewById(R.id.tv_num);
		et_mysign = (EditText) findViewById(R.id.et_mysign);

		btn_send = (Button) findViewById(R.id.btn_send);

		et_mysign.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// Warns once the text reaches 40 characters, since typing the 40th character gives
				// length 40 > 39; the text itself is not cut.
				if (temp.length() > 39) {
					Toast.show("字数不能超过40");
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

				// Uses the text captured in onTextChanged, which runs before afterTextChanged for
				// the same edit.
				tv_num.setText(temp.length() + "/40");
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				String s = et_mysign.getText().toString().trim();
				data.putExtra("data", s);
				setResult(20, data);
				finish();
			}
		});

		// setText fires the watcher, so the counter reflects the prefilled signature.
		if (!User.sign.equals("")) {
			et_mysign.setText(User.sign);
		}
	}

}
