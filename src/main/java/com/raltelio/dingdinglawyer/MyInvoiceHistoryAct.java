/*
 * Lists the current user's invoice history through the shared load-more list base. It requests the
 * user_invoicelist action for this user and opens a detail screen when a row is tapped.
 */
package com.raltelio.dingdinglawyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltelio.dingdinglawyer.adpter.MyInvoiceHistoryAdapter;
import com.raltelio.dingdinglawyer.base.BaseLoadMoreListAct;
import com.raltelio.dingdinglawyer.bean.User;

import java.util.Map;

public class MyInvoiceHistoryAct extends BaseLoadMoreListAct implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);
        setTitle("开票历史");

        Map<String, String> params = getBaseParams("user_invoicelist");
        params.put("u_id", User.id);
        // Only these fields are kept from each returned record, and the click handler reads id
        // from them.
        keys.add("id");
        keys.add("invoice_price");
        keys.add("status");
        keys.add("date");

        initListView(params, new MyInvoiceHistoryAdapter(this, allDatas, R.layout.item_my_incoive_history));
        tv_empty.setText("没有开票历史");
        lm_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, MyInvoiceDetailAct.class);
        // The tapped position indexes allDatas directly, so that row's id string becomes the
        // detail screen's id extra.
        i.putExtra("id", allDatas.get(position).get("id"));
        startActivity(i);
    }
}
