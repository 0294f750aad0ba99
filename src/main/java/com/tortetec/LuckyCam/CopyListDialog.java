/*
 * Shows a dialog that lists files and runs their copy through a CopyFileAdapter created along with
 * it. setItems fills the adapter's rows, show starts the copy and dismiss stops it. When the
 * adapter reports that the copy has finished, onFinished calls the listener's onConfirm and then
 * dismisses, which stops the copy in turn.
 */
package com.tortetec.LuckyCam;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tortetec.adapter.CopyFileAdapter;

import java.util.List;

import unnamed.CopyFileItem;

public class CopyListDialog extends AlertDialog implements CopyFileAdapter.OnCopyFinishedListener {
    private CopyFileAdapter adapter;
    private Listener listener;
    private RecyclerView recyclerView;

    public CopyListDialog(Context context) {
        super(context);
        // Neither the back key nor a touch outside closes the dialog, so it ends only through
        // onFinished or an explicit dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        adapter = new CopyFileAdapter(context);
        adapter.setListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        if (listener != null)
            listener.onConfirm();

        dismiss();
    }

    public void setItems(List<CopyFileItem> items)
    {
        adapter.setDataList(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // stopCopy runs after the window is gone on every close path, including the one onFinished
        // takes.
        super.dismiss();
        adapter.stopCopy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_copy_list);

        recyclerView = findViewById(R.id.dialog_recycler);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first show, so the adapter is attached to the list
        // before the copy starts.
        adapter.startCopy();
    }

    public interface Listener {
        public void onConfirm();
    }
}
