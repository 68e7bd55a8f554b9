/*
 * Screen with a back button that shows a single text passed in by the caller.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltelio.dingdinglawyer.base.BaseBackActivity;

public class LawyerRefuseReasonActivity extends BaseBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_refuse_reason);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = findView(R.id.tv_content);
        // The text comes only from the intent's msg extra, so callers must supply it when they
        // start this screen; the activity fetches nothing itself.
        textView.setText(getIntent().getStringExtra("msg"));
    }

}
