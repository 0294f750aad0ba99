/*
 * Deletes the confirmed files on the camera from a background thread. If any selected file is
 * locked, nothing is deleted and LockedWarningRunnable is posted. Otherwise each path is
 * URL-encoded and passed to NvtKitFacade.deleteFile, and the tab's list is then reloaded. In both
 * cases ResetUiRunnable then clears the selection and leaves edit mode on the UI thread.
 */
package com.tortetec.LuckyCam;

import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;

import unnamed.NvtKitFacade;
import unnamed.FileItem;

class DeleteRunnable implements Runnable {
     final ConfirmListener confirmListener;

     DeleteRunnable(final ConfirmListener confirmListener) {
          this.confirmListener = confirmListener;
     }

     public void run() {
          if (confirmListener.listActivity.hasLockedFile(confirmListener.items)) {
               confirmListener.listActivity.runOnUiThread(new LockedWarningRunnable(this));
          } else {
               try {
                    Iterator iterator = confirmListener.items.iterator();
                    while (iterator.hasNext()) {
                         FileItem entry = (FileItem) iterator.next();
                         // ISO-8859-1 form encoding turns a path such as A:\X.MP4 into
                         // A%3A%5CX.MP4 before it goes to deleteFile.
                         String enurl = URLEncoder.encode(entry.getPath(), "ISO-8859-1");
                         String result = NvtKitFacade.deleteFile(enurl);
                         Log.e("ListActivity", "path------" + entry.getPath() + "  enurl---" + enurl + ",result:" + result);
                    }
               } catch (Exception ex) {
                    // An exception ends the loop, so the remaining files are not tried; the list
                    // is still reloaded below.
                    ;
               }

               confirmListener.listActivity.loadFileList(confirmListener.selectedTab);
          }

          confirmListener.listActivity.runOnUiThread(new ResetUiRunnable(this));
     }
}
