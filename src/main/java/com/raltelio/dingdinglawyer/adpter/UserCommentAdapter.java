/*
 * Binds one user-comment row from a string map: a masked phone number, a star rating parsed as an
 * integer from p_star, and the comment text.
 */
package com.raltelio.dingdinglawyer.adpter;

import android.content.Context;
import android.widget.RatingBar;

import cn.melsavel.adapter.CommonAdapter;
import cn.melsavel.adapter.ViewHolder;

import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.util.StrUtil;

import java.util.List;
import java.util.Map;

public class UserCommentAdapter extends CommonAdapter<Map<String, String>> {

    public UserCommentAdapter(Context context, List<Map<String, String>> list, int resLayout) {
        super(context, list, resLayout);
    }

    @Override
    public void getView(ViewHolder helper, final Map<String, String> item, int position) {

        String strPhone = item.get("u_phone");
        // Only numbers longer than 7 characters are masked and shown; null or shorter values leave
        // the label blank.
        if(strPhone!=null&&strPhone.length()>7){
            helper.setText(R.id.tv_phone, StrUtil.hidePhoneNum(strPhone));
        }else{
            helper.setText(R.id.tv_phone, "");
        }
        ((RatingBar)helper.getView(R.id.rb_lawyerEvaluation)).setRating( Integer.parseInt(item.get("p_star")));

        helper.setText(R.id.tv_content,item.get("p_content"));
    }
}
