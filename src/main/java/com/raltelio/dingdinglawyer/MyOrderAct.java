/*
 * Shows the user's order list page by page from the user_orderlist action. Each page is appended
 * to allDatas, and the list grows when the footer asks for more. The adapter is created on the
 * first non-empty page and only notified afterwards, and currentPage is advanced before each
 * further request.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.widget.TextView;

import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.pullview.LoadMoreListView;
import cn.melsavel.ui.pullview.OnFooterLoadListener;

import com.raltelio.dingdinglawyer.adpter.MyOrderAdapter;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的叮叮
 */
public class MyOrderAct extends BaseBackActivity implements OnFooterLoadListener {
    private LoadMoreListView lm_list;
    TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);
        setTitle("我的叮叮");
        init();
    }

    private void init() {
        lm_list = findView(R.id.lm_list);
        lm_list.setOnLoadListener(this);
        tv_empty = findView(R.id.tv_empty);

        keys.add("l_headico");
        keys.add("l_name");
        keys.add("date");
        keys.add("l_id");
        keys.add("o_type");
        keys.add("o_status");

        getData();
    }

    /**
     * Field names kept from each order record; getData passes them to paseJson2List along with the
     * response's data array.
     */
    ArrayList<String> keys = new ArrayList<>();
    private ArrayList<Map<String, String>> allDatas = new ArrayList<>();

    private void getData() {
        Map<String, String> params = getBaseParams("user_orderlist");
        params.put("u_id", User.id);
        params.put("page", currentPage + "");
        sendPost(AppUrl.DATA_URL, params, new CallBack() {
            @Override
            public void str(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A status of 0 is treated as the end of the data: the empty view is attached
                    // and loading more is turned off.
                    if (jObj.getInt("status") == 0) {
                        lm_list.setEmptyView(tv_empty);
                        lm_list.setHasMoreData(false);
                    } else {
                        JSONArray jDatas = jObj.getJSONArray("data");
                        ArrayList<Map<String, String>> datas = paseJson2List(keys, jDatas);
                        allDatas.addAll(datas);
                        // Created once and bound to allDatas itself, so later pages only need
                        // notifyDataSetChanged after addAll.
                        if (adapter == null) {
                            adapter = new MyOrderAdapter(MyOrderAct.this, allDatas, R.layout.item_my_order);
                            lm_list.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // finishLoading runs only on the data branch, not when status is 0.
                        lm_list.finishLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts at 1, so the second footer load requests page 3.
     */
    int currentPage = 1;
    MyOrderAdapter adapter;

    @Override
    public void onLoadMore() {
        currentPage++;
        getData();
    }

}
