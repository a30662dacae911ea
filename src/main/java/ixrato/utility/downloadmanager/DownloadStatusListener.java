package ixrato.utility.downloadmanager;

import java.io.InputStream;

/**
 * An interface for listening to request status.
 *
 */
public interface DownloadStatusListener {


    /**
     * Every callback carries its DownloadRequest, so one listener can tell apart several downloads
     * running at once.
     */
    void onDownloadComplete(int id,DownloadRequest donwloadRequest);
    void onProgress(int id,long totalBytes,
                              long totalBytesLoaded, int progress,DownloadRequest donwloadRequest);
    void onDownloaTransferData(InputStream InputStream,DownloadRequest donwloadRequest);
    /**
     * Called when the request fails
     *
     * @param errorCode      int The error code
     * @param errorMessage   String The error message
     */
    void onDownloadFailed(int errorCode, int httpStatusCode, String errorMessage,DownloadRequest donwloadRequest);
}
