/*
 * One download the app has asked for. It holds the app's own id, the system download id assigned
 * after enqueue, the source URL, the title, the destination URI, a progress-notification flag and
 * a flag that makes Download.toJSON report the source URL as the file path. DownloadManagerWrapper
 * reads it to enqueue and to query downloads. Only mId, mInternalId and mSwapFileURIForResource
 * carry @DatabaseField annotations. Equality and hashing use the id and the resource URL.
 */
package com.brightcove.android.download;

import com.brightcove.android.util.HashCodeUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This is the POJO class persisted with the ORMLite library.
 * 
 */
@DatabaseTable(tableName="download_request")
public class DownloadRequest {

    /**
     * The app-level id is the primary key, so saving two requests with the same id targets one
     * row.
     */
    @DatabaseField(columnName = "download_id", id = true)
    String mId;
    
    /**
     * Holds the DownloadManager id. It stays 0 until setInternalId is called after enqueue, and it
     * is indexed because queries go through it.
     */
    @DatabaseField(columnName = "internal_id", index = true)
    long mInternalId;
    
    String mResourceUrl;
    String mTitle;
    String mLocalUri;
    boolean mShowProgress;

    /**
     * This flag is used to determine the file path returned in fileURI.
     * If true, the resource path is returned. Otherwise, the local path.
     */
    @DatabaseField(columnName = "swap_file_uri", index = true)
    boolean mSwapFileURIForResource;

    public String getId() {
        return (mId);
    }
    
    public long getInternalId() {
        return (mInternalId);
    }

    public void setInternalId(long pInternalId) {
        this.mInternalId = pInternalId;
    }

    public boolean getSwapFileURIForResource() {
        return (mSwapFileURIForResource);
    }

    public void setSwapFileURIForResource(boolean swapFileURIForResource) {
        this.mSwapFileURIForResource = swapFileURIForResource;
    }

    public String getResourceUrl() {
        return (mResourceUrl);
    }
    
    public String getTitle() {
        return (mTitle);
    }
    
	public boolean getShowProgress() {
        return (mShowProgress);
    }
    
	public String getLocalURI() {
        return (mLocalUri);
    }

    /**
     * The no-argument constructor lets ORMLite instantiate rows by reflection.
     */
    public DownloadRequest() {
        // Needed by ormlite
    }

    public DownloadRequest(String pId, 
					   String pResourceUrl,
					   String pTitle,
					   String pLocalUri,
					   boolean pShowProgress,
					   boolean pSwapFileURIForResource) {
        mId = pId;
        mResourceUrl = pResourceUrl;
        mTitle = pTitle;
        mLocalUri = pLocalUri;
        mShowProgress = pShowProgress;
        mSwapFileURIForResource = pSwapFileURIForResource;
    }

    /**
     * Identity is the resource URL and the download id.
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // hashCode mixes the same two fields that equals compares, so equal requests hash alike.
        int result = 23;
        result = HashCodeUtil.hash(result, mResourceUrl);
        result = HashCodeUtil.hash(result, mId);
        return (result);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof DownloadRequest) {
            DownloadRequest other = (DownloadRequest) o;
            // The id is compared with equals, while the resource URL comparison accepts null: two
            // requests with the same id and both URLs null are equal.
            if (other.getId().equals(getId()) 
            && (other.getResourceUrl() == null ? getResourceUrl() == null
                    : other.getResourceUrl().equals(getResourceUrl()))) {
                result = true;
            }
        }
        return (result);
    }

    @Override
    public String toString() {
        // Fields are appended with no separator between them, giving text such as
        // "id=7title=Clip...".
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(mId);
        sb.append("title=").append(mTitle);
        sb.append("localUri=").append(mLocalUri);
        sb.append("resourceUrl=").append(mResourceUrl);
        sb.append("showProgress=").append(mShowProgress);
        return sb.toString();
    }

}
