/*
 * Handles the positive button of the delete confirmation dialog. It holds the activity, the files
 * to delete and the tab to reload, then dismisses the dialog and starts DeleteRunnable on a new
 * thread so device calls stay off the UI thread.
 */
package com.tortetec.LuckyCam;

import android.content.DialogInterface;

import java.util.ArrayList;

class ConfirmListener implements DialogInterface.OnClickListener {
     final ListActivity listActivity;
     final ArrayList items;
     final int selectedTab;

     ConfirmListener(final ListActivity activity, final ArrayList list, final int tab) {
          listActivity = activity;
          items = list;
          selectedTab = tab;
     }

     public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          (new Thread(new DeleteRunnable(this))).start();
     }
}
