/*
 * Bottom panel shown after an order is placed. It shows the bonus price and lets the user change
 * the text and bonus until a lawyer accepts (Order.status 2), cancel the order through the host
 * activity, and record voice. A finished recording is uploaded at most once per order: the file
 * goes to RECORD_DATA_URL, and the "url" from the JSON reply is posted to LOC_URL as a uo_voice
 * change with the signed fields from baseUpdateParams. A MsgReceiver keeps the bonus and text
 * indicators in step with broadcasts. It is registered in onCreateView and unregistered in
 * onDestroyView, so each view has its own registration.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.MapAct;
import com.raltelio.dingdinglawyer.PhraseTextActivity;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.util.MD5Util;
import com.raltelio.dingdinglawyer.util.UploadUtil;
import com.raltelio.dingdinglawyer.view.RecordButton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapOrderSucessFragment extends BaseFragment {

    TextView tv_order_sucess_price;
    RecordButton btn_record;
    ImageView iv_write, iv_bonus;
    TextView tv_bouns;
    LinearLayout ll_laywer_bonus;

    private MsgReceiver msgReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_order_sucess, container, false);
        tv_order_sucess_price = (TextView) v.findViewById(R.id.tv_order_sucess_price);
        iv_write = (ImageView) v.findViewById(R.id.iv_write);
        iv_bonus = (ImageView) v.findViewById(R.id.iv_bonus);
        tv_bouns = (TextView) v.findViewById(R.id.tv_bouns);
        ll_laywer_bonus = (LinearLayout) v.findViewById(R.id.layout_call_laywer_bonus);
        // A zero bonus leaves the price label with the layout's default text.
        if (Order.bonus != 0) {
            tv_order_sucess_price.setText(Order.bonus + "");
        }
        iv_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the lawyer has accepted (status 2), both the text editor and the bonus row
                // refuse changes.
                if (Order.status == 2) {
                    Toast.show("律师已接单，不能修改");
                    return;
                }
                Intent intent = new Intent(getActivity(), PhraseTextActivity.class);
                startActivity(intent);
            }
        });
        btn_record = (RecordButton) v.findViewById(R.id.btn_record);
        btn_record.setSavePath(Order.recordPath);
        btn_record.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath) {
                //发送录音文件
                File file = new File(audioPath);
                if (file.exists()) {
                    // Only a placed order without a recording yet triggers the upload. In every
                    // other case the recording stays local and only the toast below is shown.
                    if (Order.isOrdered && !Order.isRecorded) {
                        //上传录音到服务器
                        // Kept for the callback, when the fragment may have left its activity.
                        final BaseHttpActivity activity = (BaseHttpActivity) getActivity();
                        // Not cancellable, so the user waits for onFinish, which dismisses it
                        // first.
                        activity.getDialog().showLoading("正在发送语音…").setCancelable(false);
                        new UploadUtil().upLoad(AppUrl.RECORD_DATA_URL, file, new UploadUtil.UploadListener() {
                            @Override
                            public void onFinish(String data) {
                                activity.getDialog().dismiss();
                                // Built when the reply arrives, so the time and its signature are
                                // current for this post.
                                Map<String, String> params = baseUpdateParams();
                                // A reply without a "url" (a failed upload) sends nothing and leaves
                                // the order without a recording, so the next recording is uploaded.
                                try {
                                    // Example: a reply {"url":"a.amr"} sends "a.amr" as the
                                    // content.
                                    params.put("content", new JSONObject(data).getString("url"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    activity.getDialog().showCancle("上传失败");
                                    return;
                                }
                                // Set once the upload has given a url, before the update post. Later
                                // recordings skip the upload whatever that post's outcome is.
                                Order.isRecorded = true;
                                // Labels the update so this post changes the order's voice
                                // content.
                                params.put("changetype", "uo_voice");

                                activity.sendPost(AppUrl.LOC_URL, params, new CallBack() {

                                    @Override
                                    public void str(String str) {
                                        try {
                                            JSONObject jObj = new JSONObject(str);
                                            // Status 1 adds a success toast. The server's msg is
                                            // toasted for every reply that parses, so a success
                                            // shows two toasts.
                                            if (jObj.getInt("status") == 1) {
                                                Toast.show("录音发送成功");
                                            }
                                            Toast.show(jObj.getString("msg"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                    // Shown for every recording file that exists, right away, before any upload
                    // has finished.
                    Toast.show("录音成功");
                }
            }
        });
        ll_laywer_bonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Order.status == 2) {
                    Toast.show("律师已接单，不能修改");
                    return;
                }
                replace(new BonusFragment(), true);
            }
        });
        // The cancel is delegated to the host with the argument 1.
        v.findViewById(R.id.btn_cancleOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseOrderMangerActivity) getActivity()).cancleOrder(1);
            }
        });
        // Sets the starting state of the indicators, because the receiver reacts only to later
        // broadcasts.
        if (Order.bonus > 0) {
            tv_bouns.setText(Order.bonus + "");
            iv_bonus.setVisibility(View.GONE);
            tv_bouns.setVisibility(View.VISIBLE);
        } else {
            tv_bouns.setVisibility(View.GONE);
            iv_bonus.setVisibility(View.VISIBLE);
        }
        // Calls equals on Order.msgText, so it must not be null here.
        if (Order.msgText.equals("")) {
            iv_write.setBackgroundResource(R.drawable.dingding_imv_circle_bg_gray);
        } else {
            iv_write.setBackgroundResource(R.drawable.edited_border);
        }
        // 注册广播接收器
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action.SET_ORDER_BOUNS);
        intentFilter.addAction(Action.SET_ORDER_TEXT);
        App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The back arrow is hidden while this panel shows. onDestroyView may show it again.
        super.onActivityCreated(savedInstanceState);

        // 隐藏返回按钮
        if (getActivity() != null && ((MapAct) getActivity()).iv_back != null) {
            ((MapAct) getActivity()).iv_back.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view does not leave a second
        // receiver behind.
        App.getMsgManager().unregisterReceiver(msgReceiver);
        // Leaving this view while the order is placed and still at status 0 shows the back arrow
        // and hides the user icon. getActivity is still set at this point because the fragment has
        // not yet detached.
        if (Order.isOrdered && Order.status == 0) {
            ((MapAct) getActivity()).iv_userIcon.setVisibility(View.GONE);
            ((MapAct) getActivity()).iv_back.setVisibility(View.VISIBLE);
        }
    }

    class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Same rules as the initial setup in onCreateView: a bonus above 0 is shown as
                // text, and anything else shows the icon.
                if (action.equals(Action.SET_ORDER_BOUNS)) {
                    if (Order.bonus > 0) {
                        tv_bouns.setText(Order.bonus + "");
                        iv_bonus.setVisibility(View.GONE);
                        tv_bouns.setVisibility(View.VISIBLE);
                    } else {
                        tv_bouns.setVisibility(View.GONE);
                        iv_bonus.setVisibility(View.VISIBLE);
                    }
                } else if (action.equals(Action.SET_ORDER_TEXT)) {
                    if (Order.msgText.equals("")) {
                        iv_write.setBackgroundResource(R.drawable.dingding_imv_circle_bg_gray);
                    } else {
                        iv_write.setBackgroundResource(R.drawable.edited_border);
                    }
                }
            }
        }
    }

    /**
     * 订单修改请求的公共参数，code 为签名
     */
    private Map<String, String> baseUpdateParams() {
        // Fills type "6", the current time in milliseconds, the device IMEI, the user id and the
        // order id, plus the signature "code".
        Map<String, String> params = new HashMap<>();
        String serviece_type = "6";
        String time = System.currentTimeMillis() + "";
        params.put("type", serviece_type);
        params.put("time", time);
        params.put("imei", MyDevice.IMEI);
        // Example: IMEI "123" and time "1000" give "12361000" followed by the fixed suffix, and
        // that string is hashed. The time is the same string sent as "time", so the hash matches
        // the sent fields.
        String code = MyDevice.IMEI + serviece_type + time + "SIGN_SALT_PLACEHOLDER";
        params.put("code", MD5Util.convertToMD5(code));
        params.put("u_id", User.id);
        params.put("uo_id", Order.uoid);
        return params;
    }
}
