/*
 * Bottom panel for composing a lawyer call: voice recording into Order.recordPath, a button to the
 * text-phrase editor, a bonus row that swaps in BonusFragment, and a button that asks the host
 * BaseOrderMangerActivity to send the order. The view is built once per fragment instance and
 * cached in v, so coming back from the back stack reuses it with its listeners already set. A
 * MsgReceiver refreshes the bonus and text indicators from the static Order fields when
 * SET_ORDER_BOUNS or SET_ORDER_TEXT is broadcast through App.getMsgManager(). It is registered
 * with the first view and unregistered in onDestroy.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.PhraseTextActivity;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.view.RecordButton;

import java.io.File;

public class MapCallLaywerFragment extends BaseFragment {

    RecordButton btn_record;
    ImageView iv_write, iv_bonus;
    TextView tv_bouns;
    LinearLayout ll_laywer_bonus;
    Button btn_call_laywer_order;

    /**
     * Outlives onDestroyView, so the receiver tied to it stays registered until the fragment
     * itself is destroyed.
     */
    private View v;
    private MsgReceiver msgReceiver;

    boolean isRegisetRecevier = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, wires listeners and registers the receiver; later calls
        // return the cached view, so there is one registration per instance.
        if (v == null) {
            v = inflater.inflate(R.layout.dingding_gd_map_bottom_calllaywer, container, false);
            btn_record = (RecordButton) v.findViewById(R.id.btn_record);
            iv_write = (ImageView) v.findViewById(R.id.iv_write);
            iv_bonus = (ImageView) v.findViewById(R.id.iv_bonus);
            tv_bouns = (TextView) v.findViewById(R.id.tv_bouns);
            ll_laywer_bonus = (LinearLayout) v.findViewById(R.id.layout_call_laywer_bonus);
            btn_call_laywer_order = (Button) v.findViewById(R.id.btn_call_laywer_order);
            //设置录音文件的保存文件夹
            btn_record.setSavePath(Order.recordPath);
            // This panel only confirms that the file exists and shows a toast; it uploads nothing.
            btn_record.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
                @Override
                public void onFinishedRecord(String audioPath) {
                    File file = new File(audioPath);
                    if (file.exists()) {
                        Toast.show("录音成功");
                    }
                }
            });

            iv_write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PhraseTextActivity.class);
                    startActivity(intent);
                }
            });
            ll_laywer_bonus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replace(new BonusFragment(), true);
                }
            });
            btn_call_laywer_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseOrderMangerActivity) getActivity()).sendOrder();
                }
            });
            btn_call_laywer_order.setFocusable(true);
            // 注册广播接收器
            msgReceiver = new MsgReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Action.SET_ORDER_BOUNS);
            intentFilter.addAction(Action.SET_ORDER_TEXT);
            App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
            isRegisetRecevier = true;
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Registered once per instance in onCreateView, so it is removed here.
        App.getMsgManager().unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is compared with equals, so an intent without an action is not
            // expected here.
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals(Action.SET_ORDER_BOUNS)) {
                    // Example: bonus 20 shows "20" in tv_bouns and hides the icon. A bonus of 0 or
                    // less shows the icon instead.
                    if (Order.bonus > 0) {
                        tv_bouns.setText(Order.bonus + "");
                        iv_bonus.setVisibility(View.GONE);
                        tv_bouns.setVisibility(View.VISIBLE);
                    } else {
                        tv_bouns.setVisibility(View.GONE);
                        iv_bonus.setVisibility(View.VISIBLE);
                    }
                } else if (action.equals(Action.SET_ORDER_TEXT)) {
                    // An empty Order.msgText gives the gray circle background, and any text gives
                    // the edited border.
                    if (Order.msgText.equals("")) {
                        iv_write.setBackgroundResource(R.drawable.dingding_imv_circle_bg_gray);
                    } else {
                        iv_write.setBackgroundResource(R.drawable.edited_border);
                    }
                }
            }
        }
    }
}
