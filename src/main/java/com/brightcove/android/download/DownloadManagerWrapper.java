/*
 * Thin layer over the Android DownloadManager. enqueue turns a DownloadRequest into a system
 * request and returns the system id, which callers are expected to store with setInternalId.
 * getDownloads queries the system by those stored ids and joins each result row back to its
 * request, adding the app id and the swap flag. getDownload is the single-request form and throws
 * when the system has no matching row.
 */
package com.brightcove.android.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brightcove.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerWrapper {
	
	static Logger sLogger = new Logger(DownloadManagerWrapper.class);
	DownloadManager mDownloadManager;

	/**
	 * Used as a wrapper for the Android download manager
	 */
	public DownloadManagerWrapper(Context pContext) {
		mDownloadManager = 
		(DownloadManager) pContext.getSystemService(Context.DOWNLOAD_SERVICE);
	}
	
	/**
	 * Queue the download request to Android Download manager
	 */
	public long enqueue(DownloadRequest dlrequest) {
		// Both the source and the destination are parsed from the request's strings.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(dlrequest.getResourceUrl()));
		request.setTitle(dlrequest.getTitle());
		request.setShowRunningNotification(dlrequest.getShowProgress());
		request.setDestinationUri(Uri.parse(dlrequest.getLocalURI()));
		request.setVisibleInDownloadsUi(false);
		// The returned id is the value getDownloads later filters on through getInternalId.
		return (mDownloadManager.enqueue(request));
	}
	
	public int remove(long id) {
		return mDownloadManager.remove(id);
	}

	/**
	 *  Gets the information on download request.
	 */
	public Download getDownload(DownloadRequest downloadRequest) 
			throws ElementNotFoundException {
		List<DownloadRequest> drs = new ArrayList<DownloadRequest>();
		drs.add(downloadRequest);
		// An empty result means the system no longer knows the stored internal id, for example
		// after remove.
		List<Download> dls = getDownloads(drs);
		if (dls.size() > 0) {
			return (dls.get(0));
		}
		throw (new ElementNotFoundException("Resource not found with id: " 
				+ downloadRequest.getId()));
	}


	public List<Download> getDownloads(List<DownloadRequest> downloadRequests) {
		List<Download> downloads = new ArrayList<Download>(downloadRequests.size());
		long[] ids = new long[downloadRequests.size()];
		// The map joins cursor rows back to requests. If two requests share an internal id, the
		// later one wins.
		Map<Long, DownloadRequest> internalIdToDownloadRequests = 
				new HashMap<Long, DownloadRequest>();

		for (int i = 0; i < downloadRequests.size(); ++i) {
			ids[i] = downloadRequests.get(i).getInternalId();
			internalIdToDownloadRequests.put(downloadRequests.get(i).getInternalId(),
					downloadRequests.get(i));
		}

		// The ids array is never null here. The length check returns an empty list for empty
		// input, so no query runs without ids.
		if ((ids == null) || (ids.length == 0)) {
			return downloads;
		}

		Cursor c = null;

		try {
			// Rows come back in the system's order, not the input order. Ids the system no longer
			// has produce no row, so the result can be shorter than the input.
			c = mDownloadManager.query(new DownloadManager.Query().setFilterById(ids));
			// On an empty cursor, isAfterLast is already true and the loop body never runs.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				long internalId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
				String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
				String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				long filesize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
				// Every row's id came from the filter, so the map normally holds its request.
				DownloadRequest dr = internalIdToDownloadRequests.get(internalId);
				Download dl = new Download(dr.getId(), uri, localUri, filesize, 
										   intToStatus(status), dr.getSwapFileURIForResource());
				dl.setReason(reason);
				downloads.add(dl);
				c.moveToNext();
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return downloads;
	}

	/**
	 * Maps a download manager status to a download state.
	 */
	Download.DownloadState intToStatus(int pStatus) {
		Download.DownloadState state;

		switch (pStatus) {
		case DownloadManager.STATUS_FAILED:
			state = Download.DownloadState.ERRORED;
			break;
		case DownloadManager.STATUS_PAUSED:
		case DownloadManager.STATUS_RUNNING:
			state = Download.DownloadState.DOWNLOADING;
			break;
		case DownloadManager.STATUS_PENDING:
			state = Download.DownloadState.QUEUED;
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			state = Download.DownloadState.COMPLETE;
			break;
		default:
			state = null;
		}
		return state;
	}
}
