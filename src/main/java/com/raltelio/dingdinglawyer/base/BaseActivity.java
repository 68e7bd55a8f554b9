/*
 * Gives every activity shared behaviour. Each one registers with ActivityManager, listens for the
 * forced-logout broadcast, owns one lazily built MyDialog for prompts and network retries, and can
 * build signed request parameters. onCreate must run before onDestroy, which dismisses the dialog
 * and destroys the receiver created in onCreate. Subclasses swap fragments into a container with
 * replace and put a back arrow in the page header with addBackBtn. The back key asks whether to
 * quit the whole app.
 */
package com.raltelio.dingdinglawyer.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.melsavel.bean.MyDevice;
import cn.melsavel.dialog.BaseDialog;
import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.BaseHttpActivity;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.MsgReceiver;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.Login;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.bean.Action;
import com.raltelio.dingdinglawyer.dialog.MyDialog;
import com.raltelio.dingdinglawyer.util.ActivityManager;
import com.raltelio.dingdinglawyer.util.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends BaseHttpActivity {


    /**
     * Created in onCreate and destroyed in onDestroy; it is registered only for
     * Action.ON_FORCE_EXIT_LOGIN.
     */
    private MsgReceiver msgReceiver;
    /**
     * Built on the first forced-logout message and reused afterwards, so repeated broadcasts do
     * not stack new dialogs.
     */
    protected MyDialog forceExitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        msgReceiver = new MsgReceiver() {
            @Override
            public void onReceiveMsg(Context context, Intent intent) {
                // Any other prompt in the shared dialog is closed first, so the logout notice is
                // the only one left on screen.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                // The chain ends with setCancelable(false), so the user must pick one of the two
                // buttons.
                if (forceExitDialog == null) {
                    forceExitDialog = new MyDialog(BaseActivity.this, R.layout.msg_dialog_two);
                    forceExitDialog
                            .showCancleAndSure("提示信息", "你的帐号在已其它手机上登录,请重新登录", "退出应用", "重新登录")
                            .setOnClickView(R.id.btn_cancle, new ClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Quitting goes through ActivityManager.exit, which covers
                                    // every activity registered in onCreate.
                                    ActivityManager.getInstance().exit();
                                }
                            })
                            .setOnClickView(R.id.btn_sure, new ClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the registered activities before opening Login, so
                                    // back cannot return to screens of the old session; finish
                                    // then closes this one as well.
                                    ActivityManager.getInstance().removeAllActivity();
                                    Intent i = new Intent(BaseActivity.this, Login.class);
                                    startActivity(i);
                                    finish();
                                }
                            }).setCancelable(false);
                }
            }
        };
        msgReceiver.addAction(Action.ON_FORCE_EXIT_LOGIN, true);
    }

    @Override
    public Resources getResources() {

        // Every call resets the resources to a default Configuration before returning them, so
        // user settings such as font scale do not alter sizes; this work is repeated on each call.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // Back shows the exit prompt and consumes the key; every other key returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((MyDialog) getDialog()).showExit().setOnClickView(R.id.btn_sure, new ClickListener() {
                @Override
                public void onClick(View v) {
                    // The push alias is replaced with "-1" and push is stopped before the
                    // activities are closed.
                    JPushInterface.setAlias(getApplication(), "-1", null);
                    JPushInterface.stopPush(getApplicationContext());
                    finish();
                    ActivityManager.getInstance().exit();
                }
            });
            isDown = true;
        }
        return isDown;
    }

    /**
     * 重写重设后的dialog
     *
     * @return
     */
    @Override
    public BaseDialog getDialog() {
        // Creates the MyDialog on first use only; later calls return the same instance, so all
        // prompts of this activity share one dialog.
        if (this.dialog == null) {
            this.dialog = new MyDialog(this);
        } else {
            return this.dialog;
        }
        return this.dialog;
    }

    /**
     * 网络错误时弹出重试对话框
     */
    @Override
    public void netErrorDialog(final int errorCode, final int jsonType, final String url,
                               final Map<String, String> params, final ArrayList<String> keys,
                               final String dialogMsg,
                               final CallBack callBack, String failureMsg) {
        getDialog()
                .showCancleAndSure(BaseDialog.titleError, failureMsg, BaseDialog.leftBtnText, BaseDialog.rightBtnText)
                .setOnClickView(R.id.btn_sure, new ClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry repeats a POST only when params exist and jsonType is 2; every
                        // other case retries as a GET on the same url, without the params.
                        if (params != null && jsonType == 2) {
                            sendPost(url, params, dialogMsg, callBack);
                        } else {
                            sendGet(url, dialogMsg, callBack);
                        }
                    }
                });

    }

    public Map<String, String> getBaseParams(String type) {
        // Example: type "10" at time T gives code = MD5 of IMEI + "10" + T + a fixed suffix; the
        // same time string is both sent and signed, so the two always match.
        String time = "" + System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("time", time);
        params.put("type", type);
        params.put("imei", MyDevice.IMEI);
        params.put("code", MD5Util.convertToMD5(MyDevice.IMEI + type + time + "dingding"));
        return params;
    }

    /**
     * Wraps the array under one key; returns null if the put throws, so callers must check for
     * null.
     */
    public JSONObject jArr2Obj(String key, JSONArray jArr) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put(key, jArr);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Replaces whatever fragment is in viewId; with isAddToBack true, the back key pops the
     * transaction.
     */
    public void replace(int viewId, Fragment fragment, boolean isAddToBack) {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(viewId, fragment);
        if (isAddToBack) {
            mFragmentTransaction.addToBackStack(null);
        }
        //使用此方法提交，不会丢失状态
        mFragmentTransaction.commitAllowingStateLoss();
    }

    public void replace(int viewId, Fragment fragment) {
        replace(viewId, fragment, false);
    }

    /**
     * The shorter overloads target R.id.framelayout_content and skip the back stack unless told
     * otherwise.
     */
    public void replace(Fragment fragment) {
        replace(R.id.framelayout_content, fragment, false);
    }

    public void replace(Fragment fragment, boolean isAddToBack) {
        replace(R.id.framelayout_content, fragment, isAddToBack);
    }

    @NonNull
    public ImageButton addBackBtn() {
        // The arrow is added to R.id.rl_page_head, so the layout must contain that RelativeLayout;
        // this base version sets no click listener on it.
        ImageButton btn_back = new ImageButton(BaseActivity.this);
        btn_back.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btn_back.setPadding(ViewUtil.scaleValue(40), 0, ViewUtil.scaleValue(40), 0);
        btn_back.setBackgroundDrawable(null);
        btn_back.setImageResource(R.drawable.dingding_map_back_arrow);
        ((RelativeLayout) findView(R.id.rl_page_head)).addView(btn_back, rl_params);
        return btn_back;
    }

    @Override
    protected void onDestroy() {
        // getDialog creates a dialog if none exists, so there is always one to check; it is
        // dismissed before super.onDestroy so its window is not left attached.
        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        msgReceiver.destroy();
    }


}
