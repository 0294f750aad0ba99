/*
 * Binds download items to rows showing a name, a progress bar, a percent, a status text and an
 * action view. The list is held by reference, from the constructor or setItems, and read on each
 * bind. A tap on the action view reports the row's position to the OnItemClickListener. The item's
 * state picks the status text and whether the action view is shown.
 */
package com.tortetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.LuckyCam.R;

import java.util.List;

import unnamed.DownloadInfo;
import unnamed.DownloadItem;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadItemViewHolder> {

    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<DownloadItem> items;
    private Context context;
    private OnItemClickListener listener;

    public DownloadAdapter(Context context, List<DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public DownloadItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_download, parent, false);
        return new DownloadItemViewHolder(itemView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class DownloadItemViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private TextView percentText;
        private TextView nameText;
        private TextView statusText;
        /**
         * A TextView bound to the down_cancel view that serves as the tappable action.
         */
        private TextView actionButton;

        DownloadItemViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.down_progress);
            percentText = itemView.findViewById(R.id.down_current);
            nameText = itemView.findViewById(R.id.down_name);
            statusText = itemView.findViewById(R.id.down_start);
            actionButton = itemView.findViewById(R.id.down_cancel);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadItemViewHolder holder, final int position) {
        DownloadItem item = items.get(position);
        DownloadInfo info = item.getInfo();

        holder.nameText.setText(info.getName());
        // Example: progress 75 fills the bar to 75 and shows "75%".
        holder.progressBar.setProgress(item.getProgress());
        holder.percentText.setText(item.getProgress() + "%");

        // A new listener is set on every bind and reports the position given to that bind;
        // listener is read at click time, so calling setListener after binding still takes effect.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        // States 0 and 1 keep the action view visible; 2, 3 and 4 hide it. Any other state leaves
        // the text and visibility the holder already had.
        int status = item.getState();
        // 根据状态显示文字信息
        switch (status) {
            case 0:
                holder.statusText.setText(context.getString(R.string.wait_download));
                holder.actionButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.statusText.setText(context.getString(R.string.downloding_download));
                holder.actionButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.statusText.setText(context.getString(R.string.finish_download));
                holder.actionButton.setVisibility(View.GONE);
                break;
            case 4:
                holder.statusText.setText(context.getString(R.string.download_failure));
                holder.actionButton.setVisibility(View.GONE);
                break;
            case 2:
                holder.statusText.setText(context.getString(R.string.cancel_dd));
                holder.actionButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stores the given list itself, so later changes to it show up on the next bind.
     */
    public void setItems(List<DownloadItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One view type per position, so a holder is only ever rebound to the position it was created
     * for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
