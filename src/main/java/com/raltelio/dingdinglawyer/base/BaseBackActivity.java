/*
 * Base for inner screens with a back arrow. The header arrow is added on the first resume and,
 * like the hardware back key, simply finishes the screen instead of asking to quit. Each resume
 * also sends the user to LaunchAct when User.id is empty.
 */
package com.raltelio.dingdinglawyer.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsavel.util.SystemUtil;
import cn.melsavel.util.ViewUtil;

import com.raltelio.dingdinglawyer.LaunchAct;
import com.raltelio.dingdinglawyer.R;
import com.raltelio.dingdinglawyer.bean.User;

public abstract class BaseBackActivity extends BaseActivity {

    public ImageButton btn_back;
    public RelativeLayout pageHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    protected void setTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);

    }

    @Override
    public ImageButton addBackBtn() {
        // pageHead is set here, and onResume checks it so the arrow is added only once.
        pageHead = findView(R.id.rl_page_head);
        btn_back = new ImageButton(BaseBackActivity.this);
        btn_back.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btn_back.setPadding(ViewUtil.scaleValue(40), 0, ViewUtil.scaleValue(40), 0);
        btn_back.setBackgroundDrawable(null);
        btn_back.setImageResource(R.drawable.dingding_map_back_arrow);
        pageHead.addView(btn_back, params);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before closing, so it does not stay open over the
                // previous screen.
                SystemUtil.hideSoftInput(BaseBackActivity.this, v);
                finish();
            }
        });
        return btn_back;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // Replaces BaseActivity's quit prompt: back just closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isDown = true;
        }
        return isDown;
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the layout holding R.id.rl_page_head must already be set,
        // usually in onCreate.
        if (pageHead == null) {
            addBackBtn();
        }
        super.onResume();
        // An empty User.id means no signed-in user; the screen opens LaunchAct and closes itself.
        if(User.id.equals("")){
            startActivity(new Intent(this, LaunchAct.class));
            finish();
        }
    }
}
