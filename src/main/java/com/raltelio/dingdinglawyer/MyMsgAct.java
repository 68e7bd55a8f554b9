/*
 * Shows a message centre list filled from two fixed in-memory entries rather than a server
 * request. Each entry is a map with title, time and contect keys, handed to NewsAdapter.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.widget.ListView;

import com.raltelio.dingdinglawyer.adpter.NewsAdapter;
import com.raltelio.dingdinglawyer.base.BaseBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息页面
 */
public class MyMsgAct extends BaseBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingding_gd_newscenter);
        setTitle("消息中心");

        // The list is filled before the adapter is created, so the adapter has both entries from
        // the start without a notify call.
        initData();

        lv_news = (ListView) findViewById(R.id.lv_news);

        newsAdapter = new NewsAdapter(this, list, R.layout.newscenter_listview_item);
        lv_news.setAdapter(newsAdapter);
    }

    private ListView lv_news;
    private NewsAdapter newsAdapter;
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    private void initData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", "哈哈");
        map.put("time", "2015-11-29");
        map.put("contect", "assgvdsfgdhosfieghiuwefsdjvhxzcjhviearhg;dfvjzxdbvhdfigbeahgasdghfckbagriutgwaoegvlkdhiv");

        list.add(map);
        // A fresh HashMap is created for the second entry; reusing the first map would make both
        // rows share the second entry's values.
        map = new HashMap<String, String>();
        map.put("title", "哦哦");
        map.put("time", "2015-11-29");
        map.put("contect", "assgvdsfgdhosfieghiuwefsdjvhxzcjhviearhg;dfvjzxdbvhdfigbeahgasdghfckbagriutgwaoegvlkdhiv");

        list.add(map);
    }
}
