/*
 * Keeps a database of download requests next to the system download manager and keeps the two in
 * step. requestDownload clears any earlier download under the same id, enqueues the request and
 * stores the manager's id on the row. removeDownload and the queries go from row to manager
 * record. The constructor registers a receiver for the completion broadcast, which maps the
 * manager id back to a row and tells the listener. release must be called with a context to
 * unregister the receiver and free the database helper.
 */
package com.brightcove.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brightcove.android.util.FileUtils;
import com.brightcove.android.util.Logger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Downloader {
	public interface DownloadListener {
		public void onDownloadComplete(Download pDownload);
	}
	
	/**
	 * Non-static, so each broadcast reaches this Downloader's onDownloadComplete; a missing
	 * download id extra arrives as 0.
	 */
	public class DownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			sLogger.i("onReceive()");
			String action = intent.getAction();
			sLogger.i("action: %s", action);
			if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
				long internalId = intent.getLongExtra("extra_download_id", 0);
				onDownloadComplete(internalId);
			}
		}
	}
	
	static Logger sLogger = new Logger(Downloader.class);

	DownloadDatabaseHelper mDBHelper;
	DownloadManagerWrapper mDownloadManager;
	RuntimeExceptionDao<DownloadRequest, String> mDownloadDao;
	DownloadListener mDownloadListener;
	DownloaderReceiver mReceiver;

	public Downloader(Context pContext) {
		mDBHelper = OpenHelperManager.getHelper(pContext, DownloadDatabaseHelper.class);
		mDownloadManager = new DownloadManagerWrapper(pContext);
		mDownloadDao = mDBHelper.getDownloadDao();
		mReceiver = new DownloaderReceiver();
		pContext.registerReceiver(mReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
	}
	
	public void setListener(DownloadListener listener) {
		mDownloadListener = listener;
	}
	
	public void requestDownload(DownloadRequest downloadRequest) {
		sLogger.i("DownloadManager.requestDownload: %s", downloadRequest.toString());
		// An existing row means an earlier download under this id, so its file, row and manager
		// entry are removed first and create below can store the new row. With no row, only a
		// stale file at the target location is removed.
		if (mDownloadDao.idExists(downloadRequest.getId())) {
			removeDownloadQuietly(downloadRequest.getId());
		} else {
			FileUtils.removeLocalFileQuietly(downloadRequest.getLocalURI());
		}
		// The manager id is what the completion broadcast carries, so it must be on the row before
		// the row is stored.
		downloadRequest.setInternalId(mDownloadManager.enqueue(downloadRequest));
		if (1 != mDownloadDao.create(downloadRequest)) {
			throw new UnknownError();
		}
	}
	
	private void removeDownloadQuietly(String id) {
		try {
			removeDownload(id);
		} catch (Exception e) {
			// The system may have lost its record; the row goes all the same, so the new one can
			// be stored under the id.
			mDownloadDao.deleteById(id);
		}
	}

	/**
	 * The file is deleted only when the manager still reports a local location. The row and the
	 * manager entry must each delete exactly one record, or UnknownError is thrown.
	 */
	public void removeDownload(String id) throws ElementNotFoundException {
		DownloadRequest dr = mDownloadDao.queryForId(id);
		if (dr == null) throw new ElementNotFoundException("Download does not exist: " + id);
		Download dl = mDownloadManager.getDownload(dr);
		if (dl != null && dl.getLocalUri() != null) {
			FileUtils.removeLocalFileQuietly(dl.getLocalUri());
		}
		if (1 != mDownloadDao.deleteById(id)) {
			throw new UnknownError();
		}
		if (1 != mDownloadManager.remove(dr.getInternalId())) {
			throw new UnknownError();
		}
	}
		
	public List<Download> getAllDownloads() {
		List<DownloadRequest> downloadRequests = mDownloadDao.queryForAll();
		return mDownloadManager.getDownloads(downloadRequests);
	}

	public List<Download> getDownloads(Collection<String> ids) throws ElementNotFoundException {
		// All ids are looked up before the manager is asked, so one unknown id fails the whole
		// call.
		List<DownloadRequest> dls = new ArrayList<DownloadRequest>(ids.size());
		for (String id:ids) {
			DownloadRequest dl = mDownloadDao.queryForId(id);
			if (dl == null) throw new ElementNotFoundException("Element not found for id: " + id);
			dls.add(dl);
		}		
		return mDownloadManager.getDownloads(dls);
	}
	
	public void onDownloadComplete(long internalId) {
		sLogger.d("onDownloadComplete(): %s", internalId);
		// Only the first row with this manager id is used; with no row or no listener the
		// broadcast is ignored.
		List<DownloadRequest> drs = mDownloadDao.queryForEq("internal_id", internalId);
		if (drs != null && drs.size() > 0 && mDownloadListener != null) {
			try {
				Download dl = mDownloadManager.getDownload(drs.get(0));
				mDownloadListener.onDownloadComplete(dl);
			} catch (ElementNotFoundException e) {
				sLogger.e("Received ACTION_DOWNLOAD_COMPLETE but can not find the resource", e);
			}
		}
	}
	
	public void release(Context pContext) {
		pContext.unregisterReceiver(mReceiver);
		if (mDBHelper != null) {
			OpenHelperManager.releaseHelper();
			mDBHelper.close();
			mDBHelper = null;
		}
	}
}
