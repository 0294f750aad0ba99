/*
 * Shows a list of copy jobs as rows with a name, a progress bar and a percent, and runs them one
 * at a time through the shared PollingScheduler singleton. startCopy makes this adapter the
 * scheduler's listener, sends the command of the item at currentIndex and starts polling. Each
 * onProgress report updates that row, and a report of 100 sends the next item's command until the
 * last item completes. onEvent shows an error code as a toast and ends the run through
 * OnCopyFinishedListener.
 */
package com.tortetec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.LuckyCam.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CopyFileItem;
import unnamed.PollingScheduler;
import unnamed.ToastHelper;

public class CopyFileAdapter extends RecyclerView.Adapter<CopyFileAdapter.CopyItemViewHolder> implements PollingScheduler.StatusListener {

    private final String tag = CopyFileAdapter.class.getSimpleName();
    /**
     * Used only for the error toasts in onEvent.
     */
    private Context context;
    /**
     * Advances in onProgress; setDataList starts it over at 0 for the new list.
     */
    private int currentIndex = 0;
    /**
     * Never reassigned, so it is never null; setDataList refills this same list.
     */
    private List<CopyFileItem> dataList = new ArrayList<>();
    // 监听器
    private OnCopyFinishedListener listener;
    // 错误提示
    private ToastHelper errorToaster;

    public CopyFileAdapter(Context context) {
        this.context = context;
        errorToaster = ToastHelper.getInstance();
    }

    @Override
    public void onBindViewHolder(@NonNull CopyItemViewHolder holder, int i) {

        // Progress is an int shown directly as a percent, e.g. 42 sets the bar to 42 and the text
        // to "42%".
        CopyFileItem item = dataList.get(i);
        int progress = item.getProgress();
        holder.nameText.setText(item.getName());
        holder.progressBar.setProgress(progress);
        holder.percentText.setText(progress + "%");
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @NonNull
    @Override
    public CopyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_download, parent, false);
        return new CopyItemViewHolder(view);
    }

    class CopyItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView percentText;
        private ProgressBar progressBar;

        CopyItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.down_name);
            percentText = itemView.findViewById(R.id.down_current);
            progressBar = itemView.findViewById(R.id.down_progress);
            // The shared row layout has start and cancel controls, and copy rows hide both.
            itemView.findViewById(R.id.down_start).setVisibility(View.GONE);
            itemView.findViewById(R.id.down_cancel).setVisibility(View.GONE);
        }
    }

    /**
     * Called after the last item reaches 100, with a 500 ms delay, or right after any error event.
     */
    public interface OnCopyFinishedListener {
        void onFinished();
    }

    public void setListener(OnCopyFinishedListener  listener) {
        this.listener = listener;
    }

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list do not
     * reach it; a null list makes addAll throw a NullPointerException.
     */
    public void setDataList(List<CopyFileItem> list) {
        if (dataList != null && dataList.size() != 0) {
            dataList.clear();
        }
        dataList.addAll(list);
        currentIndex = 0;
        Log.e(tag, "mListData:" + dataList.toString());
    }

    /**
     * Call after setDataList; when there is nothing to copy it returns without touching the
     * scheduler. The run starts from currentIndex, which setDataList resets to 0.
     */
    public void startCopy() {
        if (dataList == null ||dataList.size() <= 0) {
            return;
        }
        PollingScheduler scheduler = PollingScheduler.getInstance();
        scheduler.setListener(this);
        scheduler.sendCommand(dataList.get(currentIndex).getCommand());
        scheduler.startPolling();
    }

    public void stopCopy() {
        PollingScheduler scheduler = PollingScheduler.getInstance();
        // Only halts polling; currentIndex and the stored progress values are kept.
        scheduler.stopPolling();
    }

    @Override
    public void onProgress(int status) {
        // status is the progress percent of the item at currentIndex.
        dataList.get(currentIndex).setProgress(status);
        notifyItemChanged(currentIndex);
        if (status == 100) {
            // Example with three items: at index 0 or 1, a report of 100 increments currentIndex
            // and sends that item's command; at index 2 the test 2 < 2 fails and the finish branch
            // runs. The pre-increment points the index at the new item before its progress reports
            // arrive.
            if ( currentIndex < dataList.size() - 1) {
                PollingScheduler scheduler = PollingScheduler.getInstance();
                scheduler.sendCommand(dataList.get(++currentIndex).getCommand());
            } else {
                if (listener != null) {
                    // onFinished runs after 500 ms on the Timer's background thread, not on the UI
                    // thread; the task cancels the timer so its thread ends after this single run.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            listener.onFinished();
                            Log.e(tag, "拷贝完成");
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onEvent(int event) {
        // The event is compared as a string; each listed code shows its own error message, and
        // other codes show nothing.
        switch (String.valueOf(event)) {
            case "9952":
                errorToaster.show(this.context, Toast.LENGTH_SHORT,
                        R.string.copy_error_full_sd);
                break;
            case "9950":
                errorToaster.show(this.context, Toast.LENGTH_SHORT,
                        R.string.copy_error_no_SD);
                break;
            case "9949":
                errorToaster.show(this.context, Toast.LENGTH_SHORT,
                        R.string.copy_error_no_file);
                break;
            case "9951":
                errorToaster.show(this.context, Toast.LENGTH_SHORT,
                        R.string.copy_error_write_fail);
                break;
        }
        // Runs for every event, listed or not, so any event ends the copy for the listener.
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * A distinct view type for every position means RecyclerView never hands one row's holder to
     * another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
