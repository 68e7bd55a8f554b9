/*
 * Edits the user's company and profession: both fields start from the User values, and the confirm
 * button returns the trimmed text as company and profession extras with result code 20.
 * PersonalInfoActivity reads them under its request code 3 and checks only that an Intent came
 * back.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.User;

/**
 * @Description: 公司、职业
 */
public class PersonalJobActivity extends BaseBackActivity {
	private EditText et_company;
	private EditText et_profession;
	private Button btn_define;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_personaljob);
		setTitle("公司-职业");
		iniView();
	}

	private void iniView() {
		et_company = (EditText) findViewById(R.id.et_company);
		if (User.company != "") {
			et_company.setText(User.company);
		}
		et_profession = (EditText) findViewById(R.id.et_profession);
		if (User.profession != "") {
			et_profession.setText(User.profession);
		}
		btn_define = (Button) findViewById(R.id.btn_define);
		btn_define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String company = et_company.getText().toString().trim();
				String profession = et_profession.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("company", company);
				intent.putExtra("profession", profession);
				// Leaving with back returns no Intent, which PersonalInfoActivity treats as no
				// change.
				setResult(20, intent);
				finish();
			}
		});
	}
}
