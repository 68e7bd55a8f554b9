/*
 * Screen for choosing a consultation type from a two-level list fetched from the server. initdata
 * posts request "30" to the data URL, and the callback turns the JSON "data" array into Province
 * groups. Each group holds a LinkedList of City children read from its "son" array, after a
 * leading "全部" group with one "全部" child, both with id 0. The finished DoubleList is added to
 * rl_counsel. Picking an entry stores names and ids in the static Order fields and finishes with
 * RESULT_OK, which ReservationAct reads under request code 0.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.melsavel.net.toolbox.CallBack;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;
import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.City;
import com.raltelio.dingdinglawyer.bean.Order;
import com.raltelio.dingdinglawyer.bean.Province;
import com.raltelio.dingdinglawyer.view.DoubleList;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师咨询方面界面
 */
public class ReservationConsultingAct extends BaseBackActivity {

    /**
     * Built only inside the server callback, so it is null until the response has been parsed.
     */
    DoubleList counselView;//双列表视图
    RelativeLayout rl_counsel;//添加双列表的RelativeLayout

    /**
     * 重写父类Activity的方法
     *
     * @param savedInstanceState Bundle对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_consulting);
        addBackBtn();
        setTitle("咨询类型");
        // init runs before initdata so that rl_counsel is already set when the callback adds the
        // list.
        init();
        initdata();

    }

    /**
     * 初始化数据
     */
    private void initdata() {
        // getBaseParams("30") supplies the request parameters. The whole list is built in the
        // callback, so nothing is shown before the response arrives.
        sendPost(AppUrl.DATA_URL, getBaseParams("30"), "请稍候…",
                new CallBack() {
                    //请求服务器成功后的方法
                    @Override
                    public void str(String obj) {
                        // A missing key or a wrong type throws JSONException, which is only
                        // printed, and the screen then gets no list.
                        try {
                            //双列表的集合对象
                            ArrayList<Province> groups = new ArrayList<Province>();
                            //默认在列表的第一项显示“全部”，与点击的省份信息封装在Provice
                            Province group = new Province();
                            group.setName("全部");
                            group.setId(0);
                            //City点击之后的内容、封装在City类当中
                            City child = new City();
                            child.setName("全部");
                            child.setId(0);
                            LinkedList<City> childs = new LinkedList<City>();
                            childs.add(child);
                            group.setCitys(childs);
                            groups.add(group);

                            //将获取到的数据装进JSONObject对象
                            JSONObject jObj = new JSONObject(obj);
                            //遍历JSONObject，将数组data赋值给JSONArray
                            JSONArray jDatas = jObj.getJSONArray("data");
                            for (int i = 0; i < jDatas.length(); i++) {
                                //遍历JSONArray集合，取出指定的JSONObject
                                JSONObject jGroup = jDatas.getJSONObject(i);
                                // At both levels the name comes from ct_name and the id from
                                // ct_id. A group whose "son" array is empty gets an empty child
                                // list.
                                group = new Province();
                                //取得ct_name和ct_id，并封装到Province类中
                                group.setName(jGroup.getString("ct_name"));
                                group.setId(jGroup.getInt("ct_id"));
                                //获取son数据
                                JSONArray jChilds = jGroup.getJSONArray("son");
                                childs = new LinkedList<City>();
                                //遍历JSONArray集合并获取指定的JSONObject
                                for (int j = 0; j < jChilds.length(); j++) {
                                    JSONObject jChild = jChilds.getJSONObject(j);
                                    child = new City();
                                    //取出ct_name，ct_id，同样是封装在City类中
                                    child.setName(jChild.getString("ct_name"));
                                    child.setId(jChild.getInt("ct_id"));
                                    childs.add(child);
                                }
                                //将childs集合设置到Province类中
                                group.setCitys(childs);
                                groups.add(group);
                            }
                            //初始化双列表
                            counselView = new DoubleList(ReservationConsultingAct.this, groups);
                            // Index 0 is the "全部" group that was added before the server groups.
                            counselView.setDefaultSelect(0);
                            //设置双列条目点击事件监听
                            counselView.setOnSelectListener(new DoubleList.OnSelectListener() {
                                //获取选中的项
                                @Override
                                public void getValue(int id, String province, int cid,
                                                     String city) {
                                    // ReservationAct shows this string as is in its consulting
                                    // field, hence the "咨询类型:" prefix. The ids become strings; the
                                    // "全部" entry gives "0" and "0".
                                    Order.counselChildName = "咨询类型:" + city;
                                    Order.counselGroupId = id + "";
                                    Order.counselChildId = cid + "";
                                    // RESULT_OK makes ReservationAct copy Order.counselChildName
                                    // into its field under request code 0.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            rl_counsel.addView(counselView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void init() {
        //添加双列表的RelativeLayout
        rl_counsel = (RelativeLayout) findViewById(R.id.rl_counsel);
    }

}
