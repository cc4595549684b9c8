/*
 * Runs downloads one at a time on a single background thread. Callers enqueue tasks with
 * downloadFileToMemoryAsync, and run takes them in order, fetches each URL with an HTTP GET into
 * memory, checks the bytes' MD5 against the expected hex digest and reports to the task's observer
 * through uiThreadExecutor. init must be called once to start the thread; tasks queued before that
 * wait in the queue. Each task gets its own HTTP client, which is shut down afterwards, and an
 * exception while handling a task turns into a failure callback with an empty array.
 */
package com.solrolix.crosspromotion.util.net;

import android.util.Log;

import com.solrolix.crosspromotion.util.IOUtil;
import com.solrolix.crosspromotion.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleFileDownloadThread extends Thread {

    public static final String LOG_TAG = "SimpleFileDownloadThread";

    /**
     * Size of the read buffer; each read copies at most this many bytes into both the output and
     * the digest.
     */
    public static final int BYTES_BLOCK = 1024;

    /**
     * 当前的下载任务
     */
    private LinkedBlockingQueue<FileDownloadTask> tasksQueue;

    /**
     * Observer callbacks are posted here rather than called directly on this download thread.
     */
    private UIThreadExecutor uiThreadExecutor;

    public SimpleFileDownloadThread() {
        tasksQueue = new LinkedBlockingQueue<FileDownloadTask>();
        uiThreadExecutor = new UIThreadExecutor();
    }

    /**
     * As a daemon, the thread does not keep the process alive, and the flag must be set before
     * start. A second call to init makes start throw IllegalThreadStateException.
     */
    public void init() {
        setDaemon(true);
        start();
    }

    public void downloadFileToMemoryAsync(String url,
                                          String fileMd5Digest,
                                          SimpleFileDownloadObserver observer,
                                          boolean stopThreadWhenFinished) {
        FileDownloadTask task = new FileDownloadTask();
        task.setUrl(url);
        task.setMd5Digest(fileMd5Digest);
        task.setObserver(observer);
        task.setStopThreadWhenFinished(stopThreadWhenFinished);

        // The queue has no capacity bound, so put does not wait. It throws only if the caller is
        // interrupted, and then the task is dropped and only logged.
        try {
            tasksQueue.put(task);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "put download file task failed");
        }
    }

    @Override
    public void run() {
        while (true) {
            InputStream is = null;
            DefaultHttpClient httpClient = null;
            FileDownloadTask current = null;
            try {
                // Blocks until a task is queued; current lets the catch block report which task
                // failed.
                final FileDownloadTask task = tasksQueue.take();
                current = task;

                HttpParams httpParams = new BasicHttpParams();
                // Connecting and each socket read time out after 10 seconds, and a timeout ends
                // the task through the catch block.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                httpClient = new DefaultHttpClient(httpParams);

                MessageDigest md5 = MessageDigest.getInstance("MD5");
                Log.i(LOG_TAG, "start to download " + task.getUrl());

                final HttpGet request = new HttpGet(task.getUrl());
                HttpResponse response = httpClient.execute(request);

                int statusCode = response.getStatusLine().getStatusCode();
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Only status 200 is read. Any other status skips the body and reports failure
                // with empty data.
                boolean succeed = statusCode == HttpStatus.SC_OK;
                boolean isValidFile = false;
                if (succeed) {
                    final byte[] bytes = new byte[BYTES_BLOCK];
                    is = response.getEntity().getContent();
                    while (true) {
                        int readCount = is.read(bytes, 0, BYTES_BLOCK);
                        // read returns -1 at end of stream, which ends the loop.
                        if (readCount <= 0) {
                            break;
                        }

                        baos.write(bytes, 0, readCount);
                        md5.update(bytes, 0, readCount);
                    }

                    String hexDigeset = MD5Util.getHexDigest(md5.digest());
                    String fileHexDigest = task.getMd5Digest();
                    // A missing expected digest or a mismatch leaves isValidFile false.
                    if (fileHexDigest != null && fileHexDigest.equals(hexDigeset)) {
                        isValidFile = true;
                    } else {
                        Log.e(LOG_TAG, "SimpleFileDownloadManager invalid file content " + request.getURI());
                    }
                } else {
                    Log.i(LOG_TAG, "SimpleFileDownloadManager get download file  " + request.getURI() + "failed with status code " + statusCode);
                }

                // Final copies let the anonymous Runnable capture the results.
                final boolean finalIsValidFile = isValidFile;
                final boolean finalSucceed = succeed;
                final byte[] data = baos.toByteArray();
                uiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The observer sees success only for status 200 with a matching digest,
                        // but it receives whatever bytes were read in every case.
                        task.getObserver().onAsyncFileDownloadComplete(finalSucceed && finalIsValidFile, task.getUrl(), data);
                    }
                });

                // Leaving the loop ends the thread after this task's callback is posted; finally
                // still closes the stream and the client, and tasks still queued are never run.
                if (task.isStopThreadWhenFinished()) {
                    break;
                }
            } catch (Throwable throwable) {
                Log.w(LOG_TAG, "download file task failed", throwable);
                // current stays null if take itself threw, so no callback is posted and the loop
                // waits for the next task.
                if (current != null) {
                    final FileDownloadTask failedTask = current;
                    uiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            failedTask.getObserver().onAsyncFileDownloadComplete(false, failedTask.getUrl(), new byte[0]);
                        }
                    });
                }
            } finally {
                IOUtil.closeQuiet(is);
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }
}
