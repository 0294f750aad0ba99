/*
 * Text screen that picks its title and body strings from the "type" extra and closes when the back
 * icon is tapped.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortetec.base.BaseActivity;

/**
 * Shows the privacy policy ("type" = "privacy") or the user agreement (any other type).
 */
public class IntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        // Comparing against the literal makes a missing extra count as not privacy, which shows
        // the user agreement.
        boolean privacy = "privacy".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.title)).setText(privacy ? R.string.content2 : R.string.content4);
        ((TextView) findViewById(R.id.text)).setText(privacy ? R.string.content5 : R.string.content6);
        findViewById(R.id.iv_faq_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroductionActivity.this.finish();
            }
        });
    }
}
