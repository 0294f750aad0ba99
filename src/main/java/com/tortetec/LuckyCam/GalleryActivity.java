/*
 * Photo viewer screen. onCreate reads the photo's fields from intent extras and chooses which
 * buttons to show, and onClick routes each button. Delete follows isLive: a phone file goes to
 * XFileUtil, and onActivityResult finishes the job; a camera file is deleted by a background
 * NvtKitFacade call. Download copies the URL into AppConfig.photoDir on a worker thread and checks
 * the copied length against the size extra. Outcomes are announced on EventBus as string events.
 */
package com.tortetec.LuckyCam;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.pelveren.android.androidfit.XFileUtil;
import com.tortetec.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import de.greenrobot.event.EventBus;
import unnamed.AppConfig;
import unnamed.NvtKitFacade;

/**
 * Shows one photo, a phone file ("local") or a camera file ("list"), with delete, share and
 * download as VideoActivity has them for videos.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    private boolean isLive;
    /**
     * All of these come from intent extras. url is used as a file path when sharing and as a URL
     * when loading or downloading.
     */
    private String name, path, attr, url, size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Bundle extras = getIntent().getExtras();
        isLive = extras.getBoolean("isLive", false);
        name = extras.getString("name");
        path = extras.getString("path");
        attr = extras.getString("attr");
        url = extras.getString("url");
        size = extras.getString("size");
        // Only the exact type "local" counts as a phone file; a missing type counts as a camera
        // file.
        boolean local = "local".equals(extras.getString("type"));
        ((TextView) findViewById(R.id.photo_name)).setText(name);
        Glide.with(this).load(url).into((ImageView) findViewById(R.id.iv_show));
        // Share is shown only for phone files and download only for camera files.
        findViewById(R.id.share_photo).setVisibility(local ? View.VISIBLE : View.GONE);
        findViewById(R.id.download_photo).setVisibility(local ? View.GONE : View.VISIBLE);
        // Delete is hidden only when all three conditions hold. A missing memory extra reads as 0,
        // because getInt returns 0 by default.
        if (isLive && AppConfig.deleteDisabled && extras.getInt("memory") == 0) {
            findViewById(R.id.delete_photo).setVisibility(View.GONE);
        }
        // One listener serves all four buttons, so onClick tells them apart by id.
        for (int id : new int[]{R.id.back_photo, R.id.delete_photo, R.id.share_photo, R.id.download_photo}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_photo) {
            finish();
        } else if (view.getId() == R.id.delete_photo) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    delete();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (view.getId() == R.id.share_photo) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + url));
            startActivity(Intent.createChooser(intent, getString(R.string.local_share_photo)));
        } else if (view.getId() == R.id.download_photo) {
            download();
        }
    }

    /**
     * A phone file goes through XFileUtil, whose result comes to onActivityResult; a camera file
     * through cmd 4003. A locked camera file (attr "33") is refused.
     */
    private void delete() {
        if (!isLive) {
            XFileUtil.delete(this, new Object[]{url});
            return;
        }
        if ("33".equals(attr)) {
            toaster.show(this, Toast.LENGTH_SHORT, R.string.file_attr);
            return;
        }
        // The camera call runs off the main thread. finish is posted back to the UI thread, while
        // the EventBus post happens on the worker thread.
        new Thread(() -> {
            try {
                // The path is URL-encoded as ISO-8859-1. A null result or an exception leaves the
                // screen open and shows nothing.
                if (NvtKitFacade.deleteFile(URLEncoder.encode(path, "ISO-8859-1")) != null) {
                    EventBus.getDefault().post("delete");
                    runOnUiThread(this::finish);
                }
            } catch (Exception e) {
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 110 with RESULT_OK counts; any other result leaves the screen open.
        if (resultCode == RESULT_OK && requestCode == 110) {
            // AppConfig.scanFile is given the deleted path before listeners hear "localDelete".
            AppConfig.scanFile(new File(url), this);
            EventBus.getDefault().post("localDelete");
            finish();
        }
    }

    /** Copies the camera photo into AppConfig.photoDir; a copy of another length is deleted. */
    private void download() {
        // size must hold a decimal byte count; parseLong throws on null or non-numeric text.
        final long bytes = Long.parseLong(size);
        if (bytes == 0) {
            toaster.show(this, Toast.LENGTH_SHORT, R.string.bad_file);
            return;
        }
        // A photo exactly as large as the free space is also refused, e.g. 500 bytes free and a
        // 500-byte photo.
        if (bytes >= AppConfig.getFreeSpace()) {
            toaster.show(this, Toast.LENGTH_SHORT, R.string.not_enough_space);
            return;
        }
        // name becomes a file name inside photoDir, so empty names, dot names and any name with a
        // path separator are refused.
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            toaster.show(this, Toast.LENGTH_SHORT, R.string.bad_file);
            return;
        }
        final File file = new File(AppConfig.photoDir + "/" + name);
        // If a file of that name already exists, the method returns without a message or a
        // download.
        if (file.exists()) {
            return;
        }
        showProgressDialog(true);
        new Thread(() -> {
            // The directories are made on the worker thread, before the output file is opened.
            AppConfig.prepareDirs();
            // Both streams close when the try ends. A failed open or read stops the copy, and the
            // length check then decides the outcome.
            try (InputStream input = new URL(url).openStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] data = new byte[8192];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
            }
            runOnUiThread(() -> {
                showProgressDialog(false);
                // The length comparison is the only test of success. A missing file has length 0,
                // and a partial copy differs: e.g. 1000000 bytes expected and 600000 written
                // deletes the file.
                if (file.length() == bytes) {
                    toaster.show(this, Toast.LENGTH_SHORT, R.string.toast_download_success);
                    EventBus.getDefault().post("success");
                    AppConfig.scanFile(file, this);
                } else {
                    file.delete();
                    toaster.show(this, Toast.LENGTH_SHORT, R.string.muti_dowload_excepyion);
                }
                // The screen closes after both success and failure.
                finish();
            });
        }).start();
    }
}
