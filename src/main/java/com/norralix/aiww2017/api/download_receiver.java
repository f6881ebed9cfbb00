/*
 * Handles the download-completed broadcast: it takes the download id carried in the intent and
 * queries DownloadManager to check whether that download's status is successful.
 */
package com.norralix.aiww2017.api;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class download_receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // get the refid from the download manager
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(referenceId);
        Cursor c = mgr.query(query);

        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

        if(c.moveToFirst() && c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL){


            mgr.getUriForDownloadedFile(referenceId);


        }

        c.close();
    }
}
