/*
 * Shows the installed app version and lets the user ask the server whether a newer build exists.
 * initView wires both rows to onClick and caches the version name in versionName for later
 * messages. Tapping the update row calls checkUpdate, which posts the numeric version code. A
 * status of 1 opens a confirm dialog whose sure button starts a download through UpdateManager;
 * any other status reports the cached version as current. The other row only shows a toast.
 */
package com.raltelio.dingdinglawyer;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melsavel.dialog.ClickListener;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.Toast;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.util.UpdateManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于
 *
 */
public class AboutAct extends BaseBackActivity implements View.OnClickListener {

    TextView tv_version;
    /**
     * Filled once in initView and reused by the "already latest" message in checkUpdate, so
     * initView must run before any update check.
     */
    String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitle("关于叮叮");
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_call_us).setOnClickListener(this);
        tv_version = findView(R.id.tv_version);
        versionName = getVersion(true);
        tv_version.setText("V" + versionName);
    }

    /**
     * Passing true returns versionName; passing false returns versionCode turned into a string, so
     * 12 becomes "12". If the package lookup throws, the empty string is returned.
     */
    public String getVersion(boolean isGetName) {
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = isGetName ? info.versionName : info.versionCode + "";
        } catch (Exception e) {

        }
        return version;
    }

    private void checkUpdate() {
        Map<String, String> params = getBaseParams("22");
        params.put("version", getVersion(false));
        sendPost(AppUrl.DATA_URL, params, "正在检查更新", new CallBack() {

            @Override
            public void str(String response) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    // Only status 1 counts as a newer version; every other value falls through to
                    // the "latest version" dialog.
                    if (obj.getInt("status") == 1) {
                        getDialog().showCancleAndSure("发现新版本", "是否立即更新到最新版本？", "稍后更新", "立即更新")
                                .setOnClickView(R.id.btn_sure, new ClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // The download address is IP_URL joined with the
                                            // server's relative "url". If that key is missing,
                                            // getString throws and the tap does nothing beyond the
                                            // stack trace.
                                            new UpdateManager(AboutAct.this, AppUrl.IP_URL + obj.getString("url"))
                                                    .showDownloadDialog();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setCancelable(false);
                    } else {
                        getDialog().showCancle("当前版本V" + versionName + "已是最新版本!");
                    }
                } catch (JSONException e) {
                    // Unparseable JSON or a missing "status" shows no dialog at all.
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_update:
                checkUpdate();
                break;
            case R.id.ll_call_us:
                Toast.show("待开发");
                break;
            default:
                break;
        }
    }
}
