/*
 * Callback that receives a download's success flag, its URL and the bytes received.
 */
package com.solrolix.crosspromotion.util.net;

public interface SimpleFileDownloadObserver {
    void onAsyncFileDownloadComplete(boolean succeed, String url, byte[] fileData);
}
