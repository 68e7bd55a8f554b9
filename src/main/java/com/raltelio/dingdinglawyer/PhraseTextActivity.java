/*
 * Composes an order's text message, either typed or built from phrases fetched from the server,
 * and keeps it in the shared static Order.msgText. The phrase button toggles the phrase list, and
 * tapping a phrase appends it to the input. Sending broadcasts Action.SET_ORDER_TEXT. When
 * Order.isOrdered is true, the text is uploaded first.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.adpter.PhraseTextAdapter;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.util.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhraseTextActivity extends BaseBackActivity implements
		View.OnClickListener,View.OnKeyListener {
	private Button btn_phrase;
	private ListView lv_phraseShow;
	private Button btn_send;
	private EditText et_sendText;
	TextView tv_num;	
	/**
	 * Visibility toggle for the phrase list: 0 means hidden, so the next tap shows it; 1 means
	 * shown.
	 */
	private int flag = 0;
	private String sendtext = "";
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingding_gd_sendtext);
		setTitle("文字留言");
		addBackBtn();
		init();
		initdata();
	}

	private void init() {
		et_sendText = (EditText) findViewById(R.id.et_sendText);
		// Restores a message composed earlier in the process, so reopening the screen keeps it.
		if(!Order.msgText.equals("")){
			et_sendText.setText(Order.msgText);
		}		
		et_sendText.setOnKeyListener(this);
		btn_phrase = (Button) findViewById(R.id.btn_phrase);
		btn_phrase.setOnClickListener(this);

		btn_send = (Button) findViewById(R.id.btn_send);
		tv_num = (TextView) findViewById(R.id.tv_num);
		btn_send.setOnClickListener(this);
		lv_phraseShow = (ListView) findViewById(R.id.lv_phraseShow);
		et_sendText.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				 temp = s;
					// Only warns once the length reaches 40 (40 > 39); the text itself is not cut
					// here.
					if (temp.length() > 39) {
						Toast.show("字数不能超过40");						
					}				
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses temp stored by onTextChanged for this same edit, which runs before
				// afterTextChanged.
				tv_num.setText(temp.length()+"/40");				
			}
			
		});
		
		
		
	}

	private void initdata() {
		String time = System.currentTimeMillis() + "";
		Map<String, String> params = new HashMap<String, String>();
		String type = "15";
		params.put("type", type);
		params.put("time", time);
		params.put("imei", MyDevice.IMEI);
		// Signed with an MD5 of IMEI, type, time and a fixed suffix, concatenated in that order.
		params.put("code",
				MD5Util.convertToMD5(MyDevice.IMEI + type + time + "dingding"));
		sendPost(AppUrl.DATA_URL, params, new CallBack() {
			@Override
			public void str(String str) {
				try {
					JSONArray dataListJson;
					dataListJson = new JSONArray(str);
					ArrayList<String> keys = new ArrayList<String>();
					keys.add("p_text");

					// Keeps only the "p_text" field of each JSON object; the click listener below
					// reads this same list by position.
					list = paseJson2List(keys, dataListJson);
					// Tapping a phrase appends it to the message text
					final PhraseTextAdapter phraseTextAdapter = new PhraseTextAdapter(
							PhraseTextActivity.this, list);
					lv_phraseShow.setAdapter(phraseTextAdapter);
					lv_phraseShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							phraseTextAdapter.setSelectPosition(position);
							phraseTextAdapter.notifyDataSetChanged();
							// Appends to the current field contents rather than replacing them, so
							// tapping two phrases concatenates both.
							sendtext = et_sendText.getText() + list.get(position).get("p_text");
							et_sendText.setText(sendtext);			
						}

					});

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The trimmed text is saved before any network call, so it stays in Order.msgText even
			// if the upload fails.
			Order.msgText = et_sendText.getText().toString().trim();
			if(Order.isOrdered){
				Map<String, String> params = baseUpdateParams();
				params.put("content", Order.msgText);
				params.put("changetype", "uo_textmsg");
				sendPost(AppUrl.LOC_URL, params, new CallBack() {
					@Override
					public void str(String str) {
						super.str(str);
						try {
							JSONObject jObj = new JSONObject(str);
							int status = jObj.getInt("status");							
							// Only status 1 broadcasts and closes the screen; the server's msg is
							// shown in every parsed case.
							if(status==1){
								Intent getTxtmsg = new Intent(Action.SET_ORDER_TEXT);
								App.sendMsg(getTxtmsg);
								PhraseTextActivity.this.finish();
							}
							Toast.show(jObj.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
				});
			}else{
				// Without a placed order nothing is uploaded, and the stored text is only
				// announced to listeners.
				Intent getTxtmsg = new Intent(Action.SET_ORDER_TEXT);
				App.sendMsg(getTxtmsg);
				finish();
			}
			break;
		case R.id.btn_phrase:
			if (flag == 0) {
				lv_phraseShow.setVisibility(View.VISIBLE);
			}
			if (flag == 1) {
				lv_phraseShow.setVisibility(View.GONE);
			}
			flag = (flag+1) % 2;
			break;
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			sendtext = "";			
		}
		// Returning false lets the EditText still handle the key, so deletion proceeds normally.
		return false;
	}
	
	/**
	 * Builds the common signed fields for an order update with type 6, plus the current user and
	 * order ids; the caller adds content and changetype.
	 */
	private Map<String, String> baseUpdateParams(){
		Map<String, String> params = new HashMap<String, String>();
		String time = System.currentTimeMillis() + "";
		String type = "6";
		params.put("type", type);
		params.put("time", time);
		params.put("imei", MyDevice.IMEI);
		params.put("code",
				MD5Util.convertToMD5(MyDevice.IMEI + type + time + "dingding"));		
		params.put("u_id", User.id);
		params.put("uo_id",  Order.uoid);
		return params;
	}
}
