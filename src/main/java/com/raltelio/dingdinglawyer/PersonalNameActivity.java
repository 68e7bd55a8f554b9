/*
 * Edits a single text value and hands it back to the calling screen. The title, the prefilled text
 * and the hint all come from intent extras. The confirm button returns the entered text under
 * "data" with result code 20, then closes the screen.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;

public class PersonalNameActivity extends BaseBackActivity{
	private Button btn_define;
	private EditText et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_personalname);
		setTitle(getIntent().getStringExtra("title"));
		
		
		initView();
		
		
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		String data=getIntent().getStringExtra("data");
		// When the "data" extra is absent or empty, the field shows the hint instead of prefilled
		// text.
		if(data==null || data.equals("")){
			et_name.setHint(getIntent().getStringExtra("hint"));
		}else{
			et_name.setText(data);
		}
		btn_define = (Button) findViewById(R.id.btn_define);
		
		btn_define.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   String text=et_name.getText().toString();
			   // Only the exact empty string is refused, so whitespace-only input is returned
			   // unchanged.
			   if(text.equals("")){
				   Toast.show("请填写信息");
			   }else{
				   Intent data = new Intent();
			       data.putExtra("data", text);
				   PersonalNameActivity.this.setResult(20, data);
				   finish();
			   }
			}
			
		});
	}

	

}
