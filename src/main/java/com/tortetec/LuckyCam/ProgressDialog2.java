/*
 * Shows a progress dialog with its own layout: percent text, message, title and a cancel button.
 * Setters called before onCreate store pending values. onCreate finds the views, creates a Handler
 * and then replays the pending message, title, max and progress. After that, each max or progress
 * change sends a message to the handler, which recomputes the percent text from the bar. A tap on
 * the cancel button calls the CancelListener.
 */
package com.tortetec.LuckyCam;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

public class ProgressDialog2 extends AlertDialog {
    private TextView messageView;
    private TextView percentView;
    private TextView titleView;
    private ProgressBar progressBar;
    private Button cancelButton;
    private NumberFormat percentFormat;
    private String progressFormat;
    private int maxValue;
    /**
     * True between onStart and onStop.
     */
    private boolean shown;
    private CharSequence pendingMessage;
    private CharSequence pendingTitle;
    private int pendingProgress;
    private String tag="CommonProgressDialog";
    private Handler handler;
    CancelListener cancelListener;//取消事件的监听

    public ProgressDialog2(Context context) {
        super(context);
        initFormat();
    }

    private void initFormat() {
        progressFormat = "%1.2fM/%2.2fM";
        // Percent format with no fraction digits. It multiplies by 100, so 0.2467 becomes "25%".
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    private void updateProgress() {
        // Reached only when progressBar is set. onCreate sets progressBar before creating the
        // handler, so the handler exists by then.
        handler.sendEmptyMessage(0);
    }

    public int getMax() {
        // Before onCreate this returns the stored value, which is 0 if setMax was never called.
        if (progressBar != null) {
            return progressBar.getMax();
        }
        return maxValue;
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    public void bindCancelButton()
    {
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setCancelListener has to be called before the button can be tapped,
                        // since the listener is called without a null check.
                        cancelListener.onCancel();
                    }
                }
        );
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * Before onCreate the value is only stored, and onCreate replays it once the bar exists.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            updateProgress();
        } else {
            maxValue = max;
        }
    }

    public void setCancelListener(CancelListener listener)
    {
        cancelListener=listener;
    }

    public void setProgressValue(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            updateProgress();
        } else {
            pendingProgress = value;
        }
    }

    public void setSecondaryProgress(int value) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_dow);
        progressBar = findViewById(R.id.progress);
        percentView = findViewById(R.id.progress_percent);
        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.hint_title);
        cancelButton = findViewById(R.id.cancel_button);

        bindCancelButton();

        // The no-argument Handler binds to the looper of the thread running onCreate, so the
        // percent text is updated on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                double dProgress = progress;
                double dMax = max;
                String progressInf = null;
                if (percentFormat != null) {
                    // For example, progress 37 of max 150 gives 0.2467, shown in bold as "25%".
                    double percent = dProgress / dMax;

                    progressInf =percentFormat.format(percent);
                    SpannableString tmp = new SpannableString(progressInf);
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    percentView.setText(tmp);// 显示进度百分比
                } else {
                    percentView.setText("");
                }
            }
        };
        // Shows the bar's starting percent before the stored values are replayed.
        updateProgress();

        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        if (pendingTitle != null) {
            setTitle(pendingTitle);
        }
        // Only positive stored values are replayed. A max or progress of 0 leaves the layout's own
        // values.
        if (maxValue > 0) {
            setMax(maxValue);
        }
        if (pendingProgress > 0) {
            setProgressValue(pendingProgress);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        } else {
            pendingTitle = title;
        }
    }

    public interface CancelListener
    {
        public  void onCancel();
    }
}
