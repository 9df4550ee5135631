/*
 * Shadows DownloadManager so that query copies each row of Robolectric's own cursor into a
 * MatrixCursor with six fixed columns, and returns that copy to the app.
 */
package com.brightcove.android;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager, answering queries with a whole cursor: its own lacks
 * isAfterLast(), which the app's code calls.
 */
@Implements(DownloadManager.class)
public class FullCursorDownloadManager extends ShadowDownloadManager {

    /**
     * Columns copied into each row, in this order; each value is found by name in the source
     * cursor.
     */
    static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
            DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_REASON };

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query pQuery) {
        Cursor rows = super.query(pQuery);
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        while (rows.moveToNext()) {
            cursor.addRow(new Object[] { rows.getLong(rows.getColumnIndex(COLUMNS[0])),
                    rows.getString(rows.getColumnIndex(COLUMNS[1])), rows.getString(rows.getColumnIndex(COLUMNS[2])),
                    rows.getInt(rows.getColumnIndex(COLUMNS[3])), rows.getLong(rows.getColumnIndex(COLUMNS[4])),
                    rows.getInt(rows.getColumnIndex(COLUMNS[5])) });
        }
        // The source cursor is closed once copied, and only the MatrixCursor is returned, so the
        // caller closes that one.
        rows.close();
        return cursor;
    }
}
