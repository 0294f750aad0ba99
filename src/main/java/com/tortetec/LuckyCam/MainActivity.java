/*
 * Hosts the page fragments and a bottom bar of three compound buttons that share one
 * checked-change listener. The video and photo buttons swap fragments in tab_content through
 * showPage, and the file button leaves for ListActivity. MyApp.page records the current page for
 * the fragments. The state and photo-command callbacks that the fragments call do nothing here.
 */
package com.tortetec.LuckyCam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.tortetec.base.BaseActivity;

import unnamed.AppConfig;
import unnamed.SettingCommand;
import unnamed.StateEvent;

/**
 * The connected screen: the video page or the photo page above a bottom bar, which also opens
 * the camera's file list. Each page switch makes a new fragment, because a fragment shuts its
 * executor down when it is destroyed.
 */
public class MainActivity extends BaseActivity implements VideoFragment.StateChangeListener,
        PhotoSetFragment.OnPhotoSetListener, CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set while the camera session lasts, so ConnectionActivity below does not enter again.
        if (getIntent().getBooleanExtra("isEnterMain", false)) {
            AppConfig.isEnterMain = true;
        }
        CompoundButton photo = findViewById(R.id.main_rg_photo);
        // The photo button is hidden unless AppConfig.displayPhotoMode is set; the video page
        // shows first either way.
        photo.setVisibility(AppConfig.displayPhotoMode ? View.VISIBLE : View.GONE);
        photo.setOnCheckedChangeListener(this);
        ((CompoundButton) findViewById(R.id.main_rg_recoder)).setOnCheckedChangeListener(this);
        ((CompoundButton) findViewById(R.id.main_rg_file)).setOnCheckedChangeListener(this);
        showPage(1);
    }

    /** 1 shows the video page, 0 the photo page; the fragments read the value on resume. */
    private void showPage(int page) {
        MyApp.page = page;
        // A new fragment is built for every switch, and replace destroys the previous one.
        Fragment fragment = page == 1 ? new VideoFragment(this) : new PhotoSetFragment(this);
        // commit only schedules the transaction, so the swap happens on a later pass of the main
        // thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The callback also fires when a button is unchecked; only the newly checked button acts.
        if (!checked) {
            return;
        }
        if (button.getId() == R.id.main_rg_file) {
            // ListActivity comes back by starting a new MainActivity.
            startActivity(new Intent(this, ListActivity.class));
            finish();
        } else {
            // Any checked button other than the file and recorder buttons, that is the photo
            // button, gives page 0.
            showPage(button.getId() == R.id.main_rg_recoder ? 1 : 0);
        }
    }

    @Override
    public void onStateChanged(StateEvent stateEvent) {
    }

    @Override
    public void onPhotoCommand(SettingCommand command) {
    }
}
