/*
 * Binds one ranked-lawyer row from a string map. When Order.sendType is 4, it also lets the row's
 * button pick that lawyer and place an order. The click stores the lawyer's id and online flag in
 * static OrderLawyerInfo fields. It then posts a type "10" request for that id through the hosting
 * RankingActivity, passes the JSON reply to BeanUtil.setOrderLawyerData and calls sendOrder on the
 * same context. The context must therefore be a RankingActivity that is also a
 * BaseOrderMangerActivity, or the casts throw.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;
import cn.melsavel.net.toolbox.CallBack;
import cn.melsavel.util.ImageUtil;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.RankingActivity;
import com.raltelio.dingdinglawyer.base.BaseOrderMangerActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.OrderLawyerInfo;
import com.raltelio.dingdinglawyer.util.BeanUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingLawyerListAdapter extends CommonAdapter<Map<String, String>> {

    public RankingLawyerListAdapter(Context context, List<Map<String, String>> list, int resLayout) {
        super(context, list, resLayout);
    }

    @Override
    public void getView(ViewHolder helper, final Map<String, String> item, int position) {

        // The last argument to loadCircleImage is true only when l_isonline is exactly "0"; any
        // other value takes the else branch with false.
        if(item.get("l_isonline").equals("0")){
            ImageUtil.loadCircleImage(helper.getView(R.id.iv_head), AppUrl.IP_URL + item.get("l_headico"), true);
        }else{//如果是在线的
            ImageUtil.loadCircleImage(helper.getView(R.id.iv_head), AppUrl.IP_URL + item.get("l_headico"), false);
        }
        String name = item.get("l_name");
        // A null or empty name shows a blank label, so the 律师 suffix never appears on its own.
        if (name == null || name.length() < 1) {
            helper.setText(R.id.tv_name, "");
        } else {
            helper.setText(R.id.tv_name,  item.get("l_name")+"律师");
        }
        // Joins order count and score with a slash; for example "12" and "340" show as "12/340".
        helper.setText(R.id.tv_countAndCredits,item.get("l_totleordercount")+"/"+
                item.get("l_totlescore"));
        helper.setText(R.id.tv_num,  "律所:"+item.get("l_zycard"));
        ((RatingBar)helper.getView(R.id.rb_lawyerEvaluation)).setRating( Integer.parseInt(item.get("stars")));
        // Only send type 4 sets a click listener; rows bound under other types get none here.
        if (Order.sendType == 4) {
            helper.getView(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderLawyerInfo.isOnline = item.get("l_isonline").equals("1");
                    final String lawyerId = item.get("l_id");
                    OrderLawyerInfo.lawyerId = lawyerId;
                    // getBaseParams("10") supplies the time, type, imei and signature fields; only
                    // l_id is added on top.
                    Map<String, String> params = ((RankingActivity) mContext).getBaseParams("10");
                    params.put("l_id", lawyerId);
                    ((RankingActivity) mContext).sendPost(AppUrl.DATA_URL, params, new CallBack() {
                        @Override
                        public void str(String str) {
                            JSONObject jObj = null;
                            try {
                                jObj = new JSONObject(str);
                                // The order data is stored before sendOrder runs, so sendOrder
                                // sees this lawyer's details; a malformed reply only prints the
                                // stack trace and no order is sent.
                                BeanUtil.setOrderLawyerData(jObj);
                                ((BaseOrderMangerActivity)mContext).sendOrder();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }
}
