/*
 * Paged list screen. initListView stores the request params and adapter and loads page 1. Each
 * footer load fetches the next page, and refeshList starts again from page 1. Rows from every page
 * pile up in allDatas. The adapter is attached once, on the first non-empty reply, and notified
 * after each append.
 */
package com.raltelio.dingdinglawyer.base;

import android.os.Bundle;
import android.widget.TextView;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.ui.pullview.LoadMoreListView;
import cn.melsavel.ui.pullview.OnFooterLoadListener;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.bean.AppUrl;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseLoadMoreListAct extends BaseBackActivity implements OnFooterLoadListener {

    public LoadMoreListView lm_list;
    public TextView tv_empty;
    /**
     * Passed to paseJson2List together with each page's data array.
     */
    public ArrayList<String> keys = new ArrayList<>();
    CommonAdapter<Map<String, String>> adapter;
    public ArrayList<Map<String, String>> allDatas = new ArrayList<>();
    /**
     * The caller's own map, kept by reference; getData writes the page field into it.
     */
    Map<String, String> params;
    int currentPage = 1;
    /**
     * Guards setAdapter so the list is attached only once across all pages.
     */
    boolean isSetAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initListView(Map<String, String> params, CommonAdapter<Map<String, String>> adapter) {
        lm_list = findView(R.id.lm_list);
        tv_empty = findView(R.id.tv_empty);
        lm_list.setOnLoadListener(this);
        this.params = params;
        this.adapter = adapter;
        getData();
    }

    private void getData() {
        // Overwrites page on every call; for example, after two onLoadMore calls from the start
        // the request carries "3".
        params.put("page", currentPage+"");
        sendPost(AppUrl.DATA_URL, params, new CallBack() {
            @Override
            public void str(String str) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(str);
                    // Status 0 ends paging: the empty view is set and no further loads are
                    // offered.
                    if (jObj.getInt("status") == 0) {
                        lm_list.setEmptyView(tv_empty);
                        lm_list.setHasMoreData(false);
                    } else {
                        JSONArray jDatas = jObj.getJSONArray("data");
                        ArrayList<Map<String, String>> datas = paseJson2List(keys, jDatas);
                        allDatas.addAll(datas);
                        if (!isSetAdapter) {
                            lm_list.setAdapter(adapter);
                            isSetAdapter = true;
                        }
                        // The new rows only appear if the adapter was built over allDatas.
                        adapter.notifyDataSetChanged();
                        lm_list.finishLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 重新刷新界面
     */
    public void refeshList() {
        // Resets to page 1 and drops the old rows before fetching, so the first reply replaces the
        // whole list.
        currentPage=1;
        allDatas.clear();
        getData();
    }


    @Override
    public void onLoadMore() {
        // Increments before fetching, so getData sends the next page number.
        currentPage++;
        getData();
    }

}
