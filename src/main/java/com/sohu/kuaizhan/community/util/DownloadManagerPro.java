/*
 * Looks up a single DownloadManager entry by id and reports its status column, closing the query
 * cursor on every path.
 */
package com.sohu.kuaizhan.community.util;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * DownloadManager的查询封装
 */
public class DownloadManagerPro {

    private DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * 下载状态（DownloadManager.STATUS_*），查不到时返回-1
     */
    public int getStatusById(long downloadId) {
        // -1 is not a DownloadManager status value, so it marks an id that has no row.
        int status = -1;
        Cursor c = null;
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (c != null && c.moveToFirst()) {
                // getColumnIndexOrThrow throws if the status column is missing; the finally block
                // still closes the cursor.
                status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return status;
    }
}
