/*
 * Plain holder for one queued download: the URL to fetch, the expected MD5 hex digest, the
 * observer to notify and whether the worker thread should end after this task.
 */
package com.solrolix.crosspromotion.util.net;

class FileDownloadTask {
    private String url;

    /**
     * Compared case-sensitively with the lowercase hex digest of the downloaded bytes; a null
     * value makes every download report failure.
     */
    private String md5Digest;

    private SimpleFileDownloadObserver observer;

    /**
     * 完成任务以后是否停止下载线程
     */
    private boolean stopThreadWhenFinished = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5Digest() {
        return md5Digest;
    }

    public void setMd5Digest(String md5Digest) {
        this.md5Digest = md5Digest;
    }

    public SimpleFileDownloadObserver getObserver() {
        return observer;
    }

    public void setObserver(SimpleFileDownloadObserver observer) {
        this.observer = observer;
    }

    public boolean isStopThreadWhenFinished() {
        return stopThreadWhenFinished;
    }

    public void setStopThreadWhenFinished(boolean stopThreadWhenFinished) {
        this.stopThreadWhenFinished = stopThreadWhenFinished;
    }
}
