/*
 * Exposes a download manager to the web layer: it queues downloads into an app-specific external
 * folder, reports their state, removes them, and turns completion callbacks into events on the
 * current view. initialize decides once whether downloading works on the device and only then
 * creates the Downloader and the target folder, so exec must refuse every other command when that
 * check failed. Local file names come from an MD5 of the download id plus the resource's
 * extension. Requests return at once; success or failure arrives later through onDownloadComplete
 * as a "downloadcomplete" or "downloaderror" event carrying the download's JSON under "info".
 */
package com.brightcove.android.plugins;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;
import com.brightcove.android.download.Download;
import com.brightcove.android.download.DownloadRequest;
import com.brightcove.android.download.Downloader;
import com.brightcove.android.download.ElementNotFoundException;
import com.brightcove.android.util.AndroidUtil;
import com.brightcove.android.util.FileUtils;
import com.brightcove.android.util.JSONUtil;
import com.brightcove.android.util.Logger;
import com.brightcove.android.util.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin to manage offline stuffs.
 * <p/>
 * Commands: 
 *   - "requestDownload"
 *   - "getDownloadInfo"
 *   - "removeDownload"
 *   - "isDownloadAvailable"
 */
public class DownloadPlugin extends Plugin 
    implements Downloader.DownloadListener {

    /**
     * Event dispatched while a video or image is downloaded successfully, 
     * including a parameter of the download object in JSON
     */
    static final String EVENT_DOWNLOAD_COMPLETE = "downloadcomplete";
    /**
     * Event dispatched when a download ends in the errored state, with the same JSON payload as
     * the completion event.
     */
    static final String EVENT_DOWNLOAD_ERROR = "downloaderror";
    
    // Internal error code
    static final int DOWNLOAD_ERROR_UNKNOWN = 10000;
    /**
     * Error code put on failed results when the downloader reports an unknown id.
     */
    static final int DOWNLOAD_ERROR_RESOURCE_NOT_FOUND = 10002;
    
    // Commands
    static final String REQUEST_DOWNLOAD = "requestDownload";
    static final String GET_DOWNLOAD_INFO = "getDownloadInfo";
    static final String REMOVE_DOWNLOAD = "removeDownload";
    static final String IS_DOWNLOAD_AVAILABLE = "isDownloadAvailable";
    
    // Parameters
    static final String OPTION_DOWNLOAD_ID = "downloadID";
    static final String OPTION_RESOURCE = "resource";
    static final String OPTION_DOWNLOAD_TITLE = "downloadTitle";
    static final String OPTION_DOWNLOAD_DISPLAY = "showAndroidNativeProgress";
    static final String OPTION_DOWNLOAD_IDS = "downloadIDs";
    static final String OPTION_SWAP_FILE_URI_FOR_RESOURCE = "swapFileURIForResource";
    
    /**
     * Created only when downloading is available and null otherwise, which is why exec gates
     * commands and onDestroy checks for null.
     */
    Downloader mDownloader;
    boolean mIsDownloadAvailable;
    
    /**
     * App-specific external folder named "download"; also left unset when downloading is
     * unavailable.
     */
    File mDownloadDir;
    
    Logger sLogger = new Logger(DownloadPlugin.class);

    @Override
    public void initialize() {
        mIsDownloadAvailable = AndroidUtil.isDownloadManagerAvailable();
        
        if (mIsDownloadAvailable) {
            mDownloader = new Downloader(getContext());
            mDownloader.setListener(this);
            // getExternalFilesDir can return null, for example when external storage is not
            // mounted.
            mDownloadDir = getContext().getExternalFilesDir("download");
        }
    }
    
    @Override
    public CommandResult exec(Command pCommand) throws Exception {
        CommandResult result = null;
        
        // This check has to come before the availability gate so callers can ask the question
        // without getting a plain failure back.
        if (pCommand.getAction().equalsIgnoreCase(IS_DOWNLOAD_AVAILABLE)) {                              
            result = isDownloadAvailable(pCommand);
        } else if (!mIsDownloadAvailable) {
            // Every other command fails without an error code when the device has no download
            // manager.
            result = new CommandResult(false);
        } else if (pCommand.getAction().equalsIgnoreCase(GET_DOWNLOAD_INFO)) {                          
            result = getDownloadInfo(pCommand);
        } else if (pCommand.getAction().equalsIgnoreCase(REQUEST_DOWNLOAD)) {                              
            result = requestDownload(pCommand);
        } else if (pCommand.getAction().equalsIgnoreCase(REMOVE_DOWNLOAD)) {                              
            result = removeDownload(pCommand);
        } else {
            throw new IllegalArgumentException("Command is not supported: " +
                pCommand.getAction());              
        }
        
        return result;
    }

    /**
     * Checks whether downloading is available on the device
     * 
     * @param pCommand
     * @return
     */
    private CommandResult isDownloadAvailable(Command pCommand) {
        return new CommandResult().setResult(mIsDownloadAvailable);
    }
    
    /** Removes the specified download. */
    private CommandResult removeDownload(Command pCommand)  {        
        String id = pCommand.getOption(OPTION_DOWNLOAD_ID);
        CommandResult result = null;
                
        try {
            // On success the removed id is echoed as the result. On an unknown id the result fails
            // with code 10002 and the exception message, and the id is added under "downloadID".
            mDownloader.removeDownload(id);
            result = new CommandResult().setResult(id);
        } catch (ElementNotFoundException ex) {
            result = new CommandResult(false);
            result.putErrorInfoToResult(DOWNLOAD_ERROR_RESOURCE_NOT_FOUND, ex.getMessage());
            result.putToResult(OPTION_DOWNLOAD_ID, id);
        }
        
        return result;
    }
    
    /**
     * Adds a download
     * 
     * @throws MalformedURLException 
     */    
    private CommandResult requestDownload(Command pCommand) throws MalformedURLException {                   
        String id = pCommand.getOption(OPTION_DOWNLOAD_ID);
        String resourceUrl = pCommand.getOption(OPTION_RESOURCE);
        // The title defaults to the id, the native progress display defaults to on, and the
        // file-URI swap defaults to the app config's "workshopMode" property.
        String downloadTitle = pCommand.getOption(OPTION_DOWNLOAD_TITLE, id);
        boolean showProgress = pCommand.getOption(OPTION_DOWNLOAD_DISPLAY, true);
        boolean swapFileURIForResource = pCommand.getOption(OPTION_SWAP_FILE_URI_FOR_RESOURCE, 
            getAppConfig().getBooleanProperty("workshopMode"));
        // The destination is computed before queuing so the Downloader receives a full file URI
        // inside mDownloadDir.
        String localFileUri = getLocalFileFullPath(id, resourceUrl);
        
        mDownloader.requestDownload(new DownloadRequest(id, resourceUrl, 
            downloadTitle, localFileUri, showProgress, swapFileURIForResource));
        
        // Returns an empty result right away; the download's outcome is reported only through
        // onDownloadComplete events.
        return new CommandResult();
    }

    /**
     * Returns the URI of the local file for the download. 
     * 
     * @param id
     * @param resourceUrl
     * 
     * @return
     * @throws MalformedURLException 
     */
    public String getLocalFileFullPath(String id, String resourceUrl) throws MalformedURLException {
        // Hashing gives a file name that does not depend on which characters the id contains. If
        // the hash comes back empty, the raw id is used instead.
        String md5 = StringUtil.md5(id);
        // The extension comes from the path of the resource URL; a MalformedURLException here
        // passes through requestDownload to exec.
        String ext = FileUtils.getExtensionFromPath(FileUtils.getPathFromURL(resourceUrl));
        String localFilename = (StringUtil.isEmptyString(md5) ? id : md5) + ext;

        // Repeated requests with the same id and extension therefore target the same file URI.
        return new File(mDownloadDir , localFilename).toURI().toString();
    }
    
    /** 
     * Retrieves information about the specified request. 
     * @throws JSONException 
     */
    private CommandResult getDownloadInfo(Command pCommand) throws JSONException, ElementNotFoundException {
        // The option defaults to null when absent.
        Object d = pCommand.getOption(OPTION_DOWNLOAD_IDS, null);        
        CommandResult result = null;
        
        try {
            Collection<String> ids = JSONUtil.convertToCollection(d);
            List<Download> downloads = null;

            // Null or empty ids mean every known download is returned.
            if (ids == null || ids.size() == 0) {
                // If downloadIDs is not specified, return all
                downloads = mDownloader.getAllDownloads();
            } else {               
                downloads = mDownloader.getDownloads(ids);
            }
            
            // Starts as an empty array, so a null list from the downloader still yields [] rather
            // than no result.
            result = new CommandResult().setResult(new JSONArray());
            
            if (downloads != null) {
                List<JSONObject> jsonDownloads = new ArrayList<JSONObject>(downloads.size());
                
                for (Download download : downloads) {
                    jsonDownloads.add(download.toJSON());
                }
                
                result.setResult(new JSONArray(jsonDownloads));
            }
        } catch (ElementNotFoundException ex) {
            // Unlike removeDownload, this failure does not echo which ids were requested.
            result = new CommandResult(false);
            result.putErrorInfoToResult(DOWNLOAD_ERROR_RESOURCE_NOT_FOUND, ex.getMessage());                   
        }
        
        return result;
    }

    /** Invoked when the file downloading is completed. */
    @Override
    public void onDownloadComplete(Download download) {
        sLogger.d("onDownloadComplete: %s", download);
        
        // A null download is ignored. Only the COMPLETE and ERRORED states produce events; any
        // other state is logged as an error and nothing is dispatched.
        if (download != null) {
            CommandResult r = new CommandResult().putToResult("info", download.toJSON());

            if (Download.DownloadState.COMPLETE.equals(download.getState())) {
                getViewStack().dispatchEventToCurrentView(EVENT_DOWNLOAD_COMPLETE, 
                    r.serializeToJSONString());
            } else if (Download.DownloadState.ERRORED.equals(download.getState())) {
                getViewStack().dispatchEventToCurrentView(EVENT_DOWNLOAD_ERROR, 
                    r.serializeToJSONString());                
            } else {
                sLogger.e("Unexpected download data: %s", download.toString());
            }
        }
    }
    
    @Override
    public void onDestroy() {
        if (mDownloader != null) {
            // Only a Downloader created in initialize is released; when downloading was
            // unavailable there is nothing to free.
            mDownloader.release(getContext());
        }
    }
}
