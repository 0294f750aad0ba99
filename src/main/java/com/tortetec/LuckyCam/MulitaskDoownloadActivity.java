/*
 * Screen on the list dialog layout that reads two string lists, "url" and "name", from its intent
 * and gives its RecyclerView a vertical linear layout.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadInfo;

public class MulitaskDoownloadActivity extends BaseActivity {
    ArrayList<String> urls = new ArrayList<>() ;
    ArrayList<String> names = new ArrayList<>() ;
    private List<DownloadInfo> downloadTasks = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        // getStringArrayListExtra returns null when the extra is absent, replacing the empty lists
        // created at declaration.
        urls=getIntent().getStringArrayListExtra("url");
        names=getIntent().getStringArrayListExtra("name");
        RecyclerView recyclerView=findViewById(R.id.dialog_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
