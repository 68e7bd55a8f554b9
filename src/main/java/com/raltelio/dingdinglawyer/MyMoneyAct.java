/*
 * Shows the user's wallet: balance, points and coupon count, fetched from the user_mymoney action,
 * with each row opening its own screen. The fetch runs once at startup. It runs again whenever an
 * ON_TOP_UP_SUCCESS message arrives through the app message manager, which the recharge screen
 * sends after a successful Alipay payment. The receiver is registered in initView and removed in
 * onDestroy, so the two must stay paired.
 */
package com.raltelio.dingdinglawyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.net.toolbox.CallBack;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyMoneyAct extends BaseBackActivity implements View.OnClickListener {


    LinearLayout ll_coupon_num;// 优惠券
    LinearLayout ll_money;// 金额
    LinearLayout ll_intergal;// 积分

    TextView tv_coupon_num;//优惠券数
    TextView tv_money;
    TextView tv_integral;

    /**
     * Stays false until the first response parses. Until then onClick refuses to navigate, so the
     * extras it forwards always come from loaded data.
     */
    boolean isGetData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_money);
        setTitle("我的钱包");
        initView();

    }

    //初始化View
    private void initView() {
        tv_coupon_num = (TextView) findViewById(R.id.tv_coupon_num);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_integral = (TextView) findViewById(R.id.tv_integral);

        ll_coupon_num = (LinearLayout) findViewById(R.id.ll_coupon_num);
        ll_coupon_num.setOnClickListener(this);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
        ll_money.setOnClickListener(this);
        ll_intergal = (LinearLayout) findViewById(R.id.ll_intergal);
        ll_intergal.setOnClickListener(this);

        // This is the initial load; later reloads come only from the receiver registered below.
        getUseMoney();

        //充值成功后重新获取余额
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action.ON_TOP_UP_SUCCESS);
        msgReceiver = new MsgReceiver();
        // msgReceiver is assigned just above, and onCreate always calls initView, so onDestroy has
        // a registered instance to unregister.
        App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
    }

    //获取用户余额
    private void getUseMoney() {
        Map<String, String> params = getBaseParams("user_mymoney");
        params.put("u_id", User.id);
        sendPost(AppUrl.DATA_URL, params, "请稍候…", new CallBack() {
            @Override
            public void str(String response) {
                try {
                    JSONObject jData = new JSONObject(response).getJSONObject("data");
                    // The balance is also cached in the shared User state as a float; for example,
                    // u_account 12.5 displays as "12.5".
                    User.balance = (float) jData.getDouble("u_account");
                    tv_money.setText("" + User.balance);
                    tv_integral.setText(jData.getString("u_usescore"));
                    tv_coupon_num.setText(jData.getString("uc_count"));
                    // Set only after all three fields parse; a JSONException leaves it false and
                    // the rows stay blocked.
                    isGetData = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!isGetData) {
            getDialog().showCancle("正在获取钱包信息");
            return;
        }

        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_money:
                intent = new Intent(getApplicationContext(), MyAccountAct.class);
                break;
            case R.id.ll_intergal:
                intent = new Intent(getApplicationContext(), MyIntegralAct.class);
                // Points and coupon count are forwarded as the text currently shown, not re-read
                // from the server.
                intent.putExtra("integral", tv_integral.getText().toString());
                break;
            case R.id.ll_coupon_num:
                intent = new Intent(getApplicationContext(), MyVoucher.class);
                intent.putExtra("couponNum", tv_coupon_num.getText().toString());
                break;

        }
        startActivity(intent);
    }

    private MsgReceiver msgReceiver;

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-fetches the wallet data; the response overwrites the displayed values and
            // User.balance.
            getUseMoney();
        }
    }


    @Override
    protected void onDestroy() {
        App.getMsgManager().unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

}
