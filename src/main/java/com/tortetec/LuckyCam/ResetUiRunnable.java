/*
 * Posted to the UI thread after every delete attempt, whether or not a file was locked. It empties
 * checkedFiles and the adapter's selection, redraws the list, leaves edit mode and refreshes the
 * list's bottom margin.
 */
package com.tortetec.LuckyCam;

class ResetUiRunnable implements Runnable {
     final DeleteRunnable deleteRunnable;

     ResetUiRunnable(final DeleteRunnable deleteRunnable) {
          this.deleteRunnable = deleteRunnable;
     }

     public void run() {
          deleteRunnable.confirmListener.listActivity.checkedFiles.clear();
          deleteRunnable.confirmListener.listActivity.fileAdapter.clearSelection();
          deleteRunnable.confirmListener.listActivity.fileAdapter.notifyDataSetChanged();
          deleteRunnable.confirmListener.listActivity.setEditMode(false);
          deleteRunnable.confirmListener.listActivity.updateListLayoutParams();
     }
}
