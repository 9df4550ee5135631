/*
 * Snapshot of one download as reported by the system DownloadManager. DownloadManagerWrapper
 * builds it from a cursor row, keeping the app's own request id and swap flag. It can be rendered
 * as readable text or as a JSON object.
 */
package com.brightcove.android.download;

import android.app.DownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Download {
	/**
	 * DownloadManagerWrapper.intToStatus fills this: paused and running downloads both become
	 * DOWNLOADING, and an unrecognised status gives a null state.
	 */
	public enum DownloadState {
		QUEUED,
		DOWNLOADING,
		ERRORED,
		COMPLETE
	}

	String mId;
	/**
	 * The default is overwritten by the constructor, which sets the state it is given.
	 */
	DownloadState mState = DownloadState.QUEUED;
	/**
	 * A Download with no reason set reports ERROR_UNKNOWN.
	 */
	int mReason = DownloadManager.ERROR_UNKNOWN;
	String mResource;
	String mLocalUri;
	/**
	 * The constructor autoboxes its primitive size, so this is non-null for instances built
	 * through it.
	 */
	Long mFileSize;
	boolean mSwapFileURIForResource = false;

	public String getId() {
		return mId;
	}

	public String getResource() {
		return mResource;
	}

	public String getLocalUri() {
		return mLocalUri;
	}

	public Long getFileSize() {
		return mFileSize;
	}

	public Download(String pId, String pUri, String pLocalUri, long pFileSize,
					DownloadState pState, boolean pSwapFileURIForResource) {
		mId = pId;
		mResource = pUri;
		mLocalUri = pLocalUri;
		mFileSize = pFileSize;
		mState = pState;
		mSwapFileURIForResource = pSwapFileURIForResource;
	}

	public DownloadState getState() {
		return mState;
	}

	public void setState(DownloadState pState) {
        this.mState = pState;
	}

	public int getReason() {
		return mReason;
	}

	public void setReason(int pReason) {
        this.mReason = pReason;
	}

	public boolean getSwapFileURIForResource() {
		return mSwapFileURIForResource;
	}

	public void setSwapFileURIForResource(boolean pSwapFileURIForResource) {
        this.mSwapFileURIForResource = pSwapFileURIForResource;
	}

    /**
     * Any code outside the eight listed constants prints ERROR_UNKNOWN. That includes the zero
     * reason a finished download usually reports.
     */
    private String getReasonString() {
		String s;

        switch (mReason) {
        case DownloadManager.ERROR_CANNOT_RESUME:
        	s = "ERROR_CANNOT_RESUME";
        	break;
        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
        	s = "ERROR_DEVICE_NOT_FOUND";
        	break;
        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
        	s = "ERROR_FILE_ALREADY_EXISTS";
        	break;
        case DownloadManager.ERROR_FILE_ERROR:
        	s = "ERROR_FILE_ERROR";
        	break;
        case DownloadManager.ERROR_HTTP_DATA_ERROR:
        	s = "ERROR_HTTP_DATA_ERROR";
        	break;
        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
        	s = "ERROR_INSUFFICIENT_SPACE";
        	break;
        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
        	s = "ERROR_TOO_MANY_REDIRECTS";
        	break;
        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
        	s = "ERROR_UNHANDLED_HTTP_CODE";
        	break;
        default:
        	s = "ERROR_UNKNOWN";
        }
        return s;
    }

    @Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(mId);
        // mState is dereferenced directly, so a null state from intToStatus would fail here.
        sb.append(", ").append("state=").append(mState.toString());
        sb.append(", ").append("reason=").append(getReasonString());
        sb.append(", ").append("resource=").append(mResource);
        sb.append(", ").append("localUrl=").append(mLocalUri);
        sb.append(", ").append("filesize=").append(mFileSize);
        return sb.toString();
	}

	/**
	 * A JSONException is swallowed, so a failing put leaves later keys out of the returned object.
	 */
	public JSONObject toJSON() {
		JSONObject j = new JSONObject();

		try {
			j.put("resource", mResource);
			j.put("fileURI", mSwapFileURIForResource ? mResource : mLocalUri);
			j.put("size", mFileSize);
			// The enum object itself is stored, and its name appears when the JSON is written out.
			j.put("state", mState);
			j.put("downloadID", mId);
		}
		catch (JSONException e) {}
		return j;
	}
}
