/*
 * Turns on the host activity window's fullscreen flag in landscape and clears it in portrait, both
 * on configuration changes and when dispatchOrientation is called. It works on the host activity's
 * window, so the fragment must be attached when these run. Its other lifecycle overrides only call
 * the superclass.
 */
package com.tortetec.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.xplayer.IOrientationChanged;

public class BaseFragment extends Fragment implements IOrientationChanged {
    // 方向更改调度分发
    public void dispatchOrientation() {
        // Reads the current orientation to apply the window state once on demand; other
        // orientation values change nothing.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onLandscapeOrientation();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                onPortraitOrientation();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onLandscapeOrientation();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                onPortraitOrientation();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLandscapeOrientation() {
        //设置全屏
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // getActivity() returns null when the fragment is detached, which would throw here; only
        // the fullscreen bit is added.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attrs);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPortraitOrientation() {
        //取消全屏
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps the other window flags.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
