/*
 * Shows the map screen's default bottom panel: a reservation link, a call-lawyer button that swaps
 * in MapCallLaywerFragment, and a radio group of order modes. Picking a mode writes the static
 * Order fields sendType, sendTypeTitle and status and opens the activity for that mode, while the
 * scan mode starts a QR capture whose result opens ExclusiveLawyer. onResume puts the group back
 * on rb_near and, unless Order.status is 0, 2 or 3, sets sendTypeTitle to 2, the value the tell
 * and assign branches need before they act. The host activity is cast to both MapAct and
 * BaseHttpActivity.
 */
package com.raltelio.dingdinglawyer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.CallLawyer;
import com.raltelio.dingdinglawyer.ExclusiveLawyer;
import com.raltelio.dingdinglawyer.MapAct;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.RankingActivity;
import com.raltelio.dingdinglawyer.ReservationAct;
import com.raltelio.dingdinglawyer.base.BaseFragment;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.zxing.activity.CaptureActivity;

public class MapBottomDefaultFragment extends BaseFragment {

    /**
     * The checked-change listener on this group drives every mode switch in the panel.
     */
    RadioGroup rg_gd_map_opt;
    /**
     * Kept as a field because the dialog handlers and onResume check it to return the group to its
     * default mode.
     */
    private RadioButton rb_near;
    private RadioButton rb_tell;
    private RadioButton rb_assign;
    private RadioButton rb_exclusive;
    private RadioButton rb_write;
    private RadioButton rb_help;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.dingding_gd_map_bottom_normal, container, false);
        rg_gd_map_opt = (RadioGroup) v.findViewById(R.id.rg_gd_map_opt);
        v.findViewById(R.id.tv_homepage_bottom_default_mp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReservationAct.class);
                startActivity(intent);
            }
        });
        // Hides the user icon and shows the back arrow before the call-lawyer panel replaces this
        // one; onStart swaps them back when Order.status is -1 or 4.
        v.findViewById(R.id.btn_calllaywer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapAct) getActivity()).iv_userIcon.setVisibility(View.GONE);
                ((MapAct) getActivity()).iv_back.setVisibility(View.VISIBLE);
                replace(new MapCallLaywerFragment(), true);
            }
        });
        rb_near = (RadioButton) v.findViewById(R.id.rb_near);
        // Fires on every change of the checked button, including the programmatic
        // rb_near.setChecked calls in onResume and the dialogs. The rb_near branch does nothing,
        // so those calls only reset the selection.
        rg_gd_map_opt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_tell) {

                    // Acts only while sendTypeTitle is 2. After a branch succeeds it holds 4 or 3,
                    // so later taps change the selection and nothing else until onResume resets
                    // it.
                    if (Order.sendTypeTitle == 2) {
                        //发送改变
                        if (User.city == null || User.city.equals("")) {
                            ((BaseHttpActivity) getActivity()).getDialog().showCancle("正在定位你的城市，请稍后")
                                    .setOnClickView(R.id.btn_mid, new ClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //返回到原属性
                                            rb_near.setChecked(true);
                                            // With no city known yet, the dialog's middle button
                                            // undoes the choice: it re-checks rb_near and restores
                                            // sendType 2.
                                            Order.sendType = 2;
                                        }
                                    }).setCancelable(false);
                        } else {
                            // Status -1 is one of the two values that make onStart restore the
                            // user icon on return. This branch leaves sendType as it was and
                            // changes only sendTypeTitle.
                            Order.status = -1;
                            Order.sendTypeTitle = 4;
                            Intent intent = new Intent(getActivity(), CallLawyer.class);
                            startActivity(intent);
                        }
                    }

                } else if (checkedId == R.id.rb_assign) {

                    if (Order.sendTypeTitle == 2) {
                        //发送改变
                        if (User.city == null || User.city.equals("")) {
                            ((BaseHttpActivity) getActivity()).getDialog().showCancle("正在定位你的城市，请稍后")
                                    .setOnClickView(R.id.btn_mid, new ClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            rb_near.setChecked(true);
                                            Order.sendType = 2;
                                        }
                                    }).setCancelable(false);
                        } else {
                            // The assign mode sets both sendType and sendTypeTitle to 3 before
                            // opening the ranking screen.
                            Order.sendType = 3;
                            Order.sendTypeTitle = 3;
                            startActivity(new Intent(getActivity(), RankingActivity.class));
                        }
                    }
                } else if (checkedId == R.id.rb_near) {

                } else if (checkedId == R.id.rb_exclusive) {
                    //扫描二维码
                    scanning();

                } else if (checkedId == R.id.rb_write) {
                    // Both the write and help modes only show a toast and set no Order fields.
                    Toast.show("待开发");
                } else if (checkedId == R.id.rb_help) {
                    Toast.show("待开发");
                }
            }
        });
        return v;
    }

    //扫一扫
    private void scanning() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // Request code 1. onActivityResult handles any RESULT_OK as a scan and does not compare
        // this code.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip straight to super. A null intent shows a
        // cannot-recognise toast and returns before super is called.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.show("无法识别二维码");
                return;
            }
            Order.status = -1;
            // The scanned text comes from the "result" extra and is handed on unchanged as
            // "lawyerNum".
            String scanResult = data.getExtras().getString("result");
            //跳转到专属律师
            Intent i = new Intent(getActivity(), ExclusiveLawyer.class);
            i.putExtra("lawyerNum", scanResult);
            getActivity().startActivity(i);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // 进入此页面就自动恢复按钮
            if (getActivity() != null && ((MapAct) getActivity()).iv_userIcon != null) {
                // Only statuses -1 and 4 bring back the user icon. Any other status keeps the back
                // arrow that the call-lawyer button showed.
                if (Order.status == -1 || Order.status == 4) {
                    ((MapAct) getActivity()).iv_userIcon.setVisibility(View.VISIBLE);
                    ((MapAct) getActivity()).iv_back.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {

        // Checking rb_near runs the listener's empty branch, so this only resets the visible mode.
        rb_near.setChecked(true);

        // Example: after the tell branch (status -1, sendTypeTitle 4), returning here sets
        // sendType and sendTypeTitle to 2, so the radio group acts again. Statuses 0, 2 and 3 keep
        // the current values.
        if (!(Order.status == 0 || Order.status == 2 || Order.status == 3)) {
            Order.sendType = 2;
            Order.sendTypeTitle = 2;
        }
        super.onResume();
    }
}
