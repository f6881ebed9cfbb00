/*
 * Queues file downloads with the Android system DownloadManager. The address, title and
 * description come either from a Document or from separate arguments. Both download methods build
 * the same kind of request and hand it to the system download service, which does the transfer and
 * shows a notification. Nothing is returned to the caller.
 */
package com.norralix.aiww2017.CustomView;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.norralix.aiww2017.model.Document;

import java.io.File;

public class Downloader {

    /**
     * Returns true on API level 9 (Gingerbread) and above, where DownloadManager exists; it only
     * checks the platform version and never asks the device for the service.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * The Document supplies the download address (getFile), the notification title (getName) and
     * its description (getDesc); the method returns as soon as the request is queued.
     */
    public static void downloadFromUrl(Document document, Context context) {
        String url =document.getFile();
        File direct = new File("norralix");

        Uri target = Uri.fromFile(direct);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(document.getDesc());
        request.setDestinationUri(target);
        request.setTitle(document.getName());
        request.allowScanningByMediaScanner();
        // The notification stays visible while the download runs and remains after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Each download is saved in the public Downloads folder under its address's last segment.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the download id, which is discarded here, so callers have no handle to
        // query or cancel this download.
        manager.enqueue(request);
    }

    /**
     * Builds the same request as downloadFromUrl, but with title, description and address passed
     * in directly instead of read from a Document.
     */
    public static void downloadPhotoFromUrl(String title,String desc,String url, Context context) {
        File direct = new File("norralix");

        Uri target = Uri.fromFile(direct);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(desc);
        request.setDestinationUri(target);
        request.setTitle(title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
