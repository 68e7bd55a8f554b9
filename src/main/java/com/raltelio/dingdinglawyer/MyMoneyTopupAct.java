/*
 * Recharges the user's account by an entered amount through either Alipay or WeChat Pay. Tapping a
 * method row checks its box and clears the other. The send button validates the amount and then
 * takes one of two paths. For Alipay it asks the server to create a recharge record and pays
 * against its ar_id; for WeChat it requests signed payment parameters and passes them to
 * WxPayUtil. A successful Alipay payment broadcasts ON_TOP_UP_SUCCESS so the wallet screen reloads
 * its balance, and a failed one asks the server to delete the record.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.melsavel.App;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.alipay.PayUtil;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.wxpay.WxPayUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值
 */
public class MyMoneyTopupAct extends BaseBackActivity implements View.OnClickListener {

    private EditText et_money;
    private LinearLayout ll_alpay;
    private LinearLayout ll_wechat;
    private CheckBox cb_payAlipay;
    private CheckBox cb_payWeiXin;
    private Button btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingding_gd_top_up);
        setTitle("充值");

        initView();
    }

    private void initView() {
        et_money = (EditText) findViewById(R.id.et_money);
        ll_alpay = (LinearLayout) findViewById(R.id.ll_alpay);
        ll_alpay.setOnClickListener(this);
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_wechat.setOnClickListener(this);
        cb_payAlipay = (CheckBox) findViewById(R.id.cb_payAlipay);
        cb_payWeiXin = (CheckBox) findViewById(R.id.cb_payWeiXin);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_alpay: // 支付宝支付
                // The two rows keep the checkboxes mutually exclusive; the send branch only tests
                // the Alipay box.
                cb_payAlipay.setChecked(true);
                cb_payWeiXin.setChecked(false);
                break;
            case R.id.ll_wechat: // 微信支付
                cb_payAlipay.setChecked(false);
                cb_payWeiXin.setChecked(true);
                break;
            case R.id.btn_send:

                // Stored in a field because sendAliPay later passes it to the payment call, after
                // the server round trip.
                money = et_money.getText().toString().trim();
                // Rejects an empty entry or exactly "0"; any other text, for example "0.00" or
                // "12", is sent as entered.
                if (money.length() > 0 && !money.equals("0")) {
                } else {
                    Toast.show("请输入正确的金额");
                    return;
                }
                if (cb_payAlipay.isChecked()) {
                    Map<String, String> params = getBaseParams("user_recharge1");
                    params.put("u_id", User.id);
                    params.put("price", money);
                    sendPost(AppUrl.DATA_URL, params, new CallBack() {
                        @Override
                        public void str(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // ar_id identifies the server-side recharge record. It is kept in
                                // payId and is also used to delete that record if the payment
                                // fails.
                                payId = jObj.getJSONObject("data").getString("ar_id");
                                sendAliPay(payId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Any state where the Alipay box is unchecked, including neither box checked,
                    // takes the WeChat path. This request uses its own URL and a plain map instead
                    // of getBaseParams.
                    String url = "http://203.0.113.10/index.php/Home/Testcallback/wxuserrechange";
                    Map<String, String> map = new HashMap<>();
                    map.put("u_id", User.id);
                    map.put("price", money);

                    sendPost(url, map, "请稍候…", new CallBack() {
                        @Override
                        public void str(String response) {
                            // An empty body shows a server error dialog instead of attempting to
                            // parse.
                            if (response.length() > 0) {
                                try {
                                    JSONObject jData = new JSONObject(response).getJSONObject("data");
                                    // Every PayReq field except extData comes straight from the
                                    // server's data object; a missing key throws JSONException and
                                    // no request reaches WxPayUtil.
                                    PayReq req = new PayReq();
                                    req.appId = jData.getString("appid");
                                    req.partnerId = jData.getString("partnerid");
                                    req.prepayId = jData.getString("prepayid");
                                    req.nonceStr = jData.getString("noncestr");
                                    req.timeStamp = jData.getString("timestamp");
                                    req.packageValue = jData.getString("package");
                                    req.sign = jData.getString("sign");
                                    req.extData = "app data";
                                    // The request is handed to WxPayUtil; this screen sends no
                                    // top-up broadcast on the WeChat path.
                                    new WxPayUtil(MyMoneyTopupAct.this, req);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                getDialog().showCancle("服务器请求错误");
                            }
                        }
                    });

                }
                break;
            default:
                break;
        }
    }

    String money;
    String payId;

    //支付宝支付
    private void sendAliPay(final String payId) {
        // PayUtil is subclassed inline so its success and error callbacks can use this screen's
        // dialog and request helpers.
        new PayUtil(this) {
            @Override
            public void onSuccess() {
                getDialog().showCancle("充值成功");
                Intent intent = new Intent(Action.ON_TOP_UP_SUCCESS);
                // Read by MyMoneyAct's receiver, which reloads the wallet balance.
                App.sendMsg(intent);
            }

            @Override
            public void onError() {
                Map<String, String> p = getBaseParams("del_pay");
                p.put("ar_id", payId);
                // The delete request is sent without a callback, so its outcome is ignored.
                sendPost(AppUrl.DATA_URL, p, null);
            }
        }.pay(payId, "账户充值", "账户充值详情", money, 2);
    }


}
