/*
 * Help menu screen. One click listener serves the three titles and the back icon. A title maps to
 * the section string "1", "2" or "3", which is passed as the "type" extra to AppHelpActivity.
 */
package com.tortetec.LuckyCam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortetec.base.BaseActivity;

/**
 * Help menu: each title opens AppHelpActivity on its section, "1", "2" or "3".
 */
public class HelpTitleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_title);
        findViewById(R.id.title1).setOnClickListener(this);
        findViewById(R.id.title2).setOnClickListener(this);
        findViewById(R.id.title3).setOnClickListener(this);
        findViewById(R.id.iv_back_normal).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String type;
        switch (view.getId()) {
            case R.id.title1:
                type = "1";
                break;
            case R.id.title2:
                type = "2";
                break;
            case R.id.title3:
                type = "3";
                break;
            // The default branch covers the back icon and any other view wired to this listener;
            // it closes the menu instead of opening help.
            default:
                finish();
                return;
        }
        // The menu is not finished, so back from the help screen returns to it.
        Intent intent = new Intent(this, AppHelpActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
