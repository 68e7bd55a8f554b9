/*
 * Lets the user submit a phone number with a verification code for a referral reward, and shows a
 * QR code image. The code button validates the number, disables itself, starts a 60 second
 * TimeCount and sends the request without waiting for a reply. The send button validates again and
 * posts push_reward, then shows the server's msg in a dialog.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.util.StrUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐有奖
 */
public class MyRecommendAct extends BaseBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recommend);
        setTitle("推荐有奖");
        initView();
    }

    EditText et_phone, et_verifyCode;
    Button btn_verifyCode;

    private void initView() {

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verifyCode = (EditText) findViewById(R.id.et_verifyCode);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_verifyCode = (Button) findViewById(R.id.btn_verifyCode);
        ImageView iv_qrcode = findView(R.id.iv_qrcode);

        btn_send.setOnClickListener(this);
        btn_verifyCode.setOnClickListener(this);

        ImageUtil.loadImage(iv_qrcode, AppUrl.IP_URL + "/Uploads/QRCode/46211449146490.png");

    }

    /**
     * 提交
     */
    private Button btn_send;

    /**
     * 验证码获取
     */
    public void getVerifyCode() {
        String phoneNum = et_phone.getText().toString();

        // Checks run in order, empty first and then StrUtil.isMobileNo. Each failure shows its own
        // toast and returns before anything is disabled.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.show("请输入手机号");
            return;
        }

        if (!StrUtil.isMobileNo(phoneNum)) {
            Toast.show("手机号格式不正确");
            return;
        }
        // The button is made unclickable and greyed before the request so repeated taps cannot
        // start a second timer; TimeCount.onFinish re-enables it.
        btn_verifyCode.setClickable(false);
        btn_verifyCode.setBackgroundResource(R.drawable.btn_disable_bg);

        time = new TimeCount(60000, 1000); // 60s
        time.start();
        Map<String, String> params = getBaseParams("1");
        params.put("phone", phoneNum);

        // The callback is null, so a failed request does not restore the button; only the
        // countdown does.
        sendPost(AppUrl.DATA_URL, params, null);
    }

    private TimeCount time;

    public void send() {
        String phoneNum = et_phone.getText().toString();
        String verifyCode = et_verifyCode.getText().toString();

        if (TextUtils.isEmpty(phoneNum)) {
            Toast.show("请输入手机号");
            return;
        }
        if (!StrUtil.isMobileNo(phoneNum)) {
            Toast.show("手机号格式不正确");
            return;
        }
        // The code is only checked for being non-empty here; whether it is correct is left to the
        // server's push_reward response.
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.show("请输入验证码");
            return;
        }

        Map<String, String> params = getBaseParams("push_reward");
        params.put("phone", phoneNum);
        params.put("code", verifyCode);
        sendPost(AppUrl.DATA_URL, params, "请稍候…", new CallBack() {

            @Override
            public void str(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    // The server's msg text is shown whatever the outcome; a response without msg
                    // throws JSONException and no dialog appears.
                    getDialog().showCancle(jObj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verifyCode:
                getVerifyCode();
                break;
            case R.id.btn_send:
                send();
                break;
            default:
                break;
        }
    }

    /**
     * Countdown for the code button; its callbacks update btn_verifyCode directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label, background and clickability that getVerifyCode changed.
            btn_verifyCode.setText("重新获取验证码");
            btn_verifyCode.setBackgroundResource(R.drawable.dingding_btn_homepage_bg);
            btn_verifyCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates; for example, 42500 ms left shows "42 秒".
            btn_verifyCode.setText((millisUntilFinished / 1000) + " 秒");
        }
    }


}
