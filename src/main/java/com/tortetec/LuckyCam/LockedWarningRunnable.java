/*
 * Runs on the UI thread when DeleteRunnable finds a locked file in the selection. It shows the
 * choose_lock string as a short toast through the activity's ToastHelper, and no files are deleted
 * in that case.
 */
package com.tortetec.LuckyCam;

import android.content.Context;
import android.widget.Toast;

import unnamed.ToastHelper;

class LockedWarningRunnable implements Runnable {
     final DeleteRunnable deleteRunnable;

     LockedWarningRunnable(final DeleteRunnable deleteRunnable) {
          this.deleteRunnable = deleteRunnable;
     }

     public void run() {
          ToastHelper toast = deleteRunnable.confirmListener.listActivity.toastHelper;
          Context context = deleteRunnable.confirmListener.listActivity;
          toast.show(context, Toast.LENGTH_SHORT, context.getString(R.string.choose_lock));
     }
}
