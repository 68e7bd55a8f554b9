/*
 * Side menu that shows the user's phone, grade and round avatar from the static User fields, with
 * rows that open the personal-center screens. One onClick handles every row by its view id: it
 * builds an Intent, or shows a toast for the message row. A MsgReceiver reloads the avatar from
 * User.head when SET_USER_HEAD is broadcast. It is registered in initView for each new view and
 * unregistered in onDestroyView.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsavel.App;
import cn.melsavel.ui.Toast;
import cn.melsavel.util.ImageUtil;

import com.raltelio.dingdinglawyer.MyInvoiceAct;
import com.raltelio.dingdinglawyer.MyMoneyAct;
import com.raltelio.dingdinglawyer.MyOrderAct;
import com.raltelio.dingdinglawyer.MyRecommendAct;
import com.raltelio.dingdinglawyer.PersonalInfoActivity;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.SystemSettingActivity;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.bean.User;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
    ImageView iv_head;
    TextView tv_level, tv_phone;
    private MsgReceiver msgReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        iv_head = (ImageView) v.findViewById(R.id.iv_head);
        tv_level = (TextView) v.findViewById(R.id.tv_level);
        tv_phone = (TextView) v.findViewById(R.id.tv_phone);
        // Phone and grade are read once when the view is built. Only the avatar is refreshed
        // later, by the receiver.
        tv_phone.setText(User.phone);
        tv_level.setText(User.grade);
        ImageUtil.loadCircleImage(iv_head, User.head);
        // All seven rows share this fragment as their listener, so each new row needs a matching
        // case in onClick.
        v.findViewById(R.id.ll_myCenter).setOnClickListener(this);
        v.findViewById(R.id.ll_myDingDing).setOnClickListener(this);
        v.findViewById(R.id.ll_money).setOnClickListener(this);
        v.findViewById(R.id.ll_msg).setOnClickListener(this);
        v.findViewById(R.id.ll_setting).setOnClickListener(this);
        v.findViewById(R.id.ll_invoice).setOnClickListener(this);
        v.findViewById(R.id.ll_recommend).setOnClickListener(this);

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action.SET_USER_HEAD);
        msgReceiver = new MsgReceiver();
        // Registered for each new view, so onDestroyView must remove it to keep a single
        // registration.
        App.getMsgManager().registerReceiver(msgReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the message row and any unknown id, so only those two cases skip
        // startActivity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_myCenter:
                intent = new Intent(getActivity(), PersonalInfoActivity.class);
                break;
            case R.id.ll_myDingDing:
                intent = new Intent(getActivity(), MyOrderAct.class);
                break;
            case R.id.ll_money:
                intent = new Intent(getActivity(), MyMoneyAct.class);
                break;
            case R.id.ll_msg:
                // The message row has no screen yet and only shows a toast.
                Toast.show("待开发");
                break;
            case R.id.ll_recommend:
                intent = new Intent(getActivity(), MyRecommendAct.class);
                break;
            case R.id.ll_invoice:
                intent = new Intent(getActivity(), MyInvoiceAct.class);
                break;
            case R.id.ll_setting:
                intent = new Intent(getActivity(), SystemSettingActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        // Registered in initView for each new view, so it is removed with that view.
        App.getMsgManager().unregisterReceiver(msgReceiver);
        super.onDestroyView();
    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent's contents and loads whatever User.head holds when the broadcast
            // arrives, so User.head must be updated before the broadcast is sent.
            ImageUtil.loadCircleImage(iv_head, User.head);
        }
    }

}
