package com.solrolix.crosspromotion.util.net;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * POST 请求线程：按顺序执行队列里的请求，在UI线程通知 observer
 */
public class SimpleHttpThread extends Thread {

    public static final String LOG_TAG = "SimpleHttpThread";

    private final LinkedBlockingQueue<Runnable> tasksQueue = new LinkedBlockingQueue<Runnable>();

    private final UIThreadExecutor uiThreadExecutor = new UIThreadExecutor();

    private volatile boolean stopped = false;

    /**
     * Daemon, so it never holds the process open while it waits for tasks.
     */
    public void init() {
        setDaemon(true);
        start();
    }

    /**
     * @param observer 可以为 null
     */
    public void postAsyncRequest(final String url, final String body, final SimpleHttpObserver observer,
                                 final boolean stopThreadWhenFinished) {
        // Requests run one at a time in the order posted. With stopThreadWhenFinished the loop
        // ends after this one, and requests queued behind it never run.
        tasksQueue.add(new Runnable() {
            @Override
            public void run() {
                post(url, body, observer);
                if (stopThreadWhenFinished) {
                    stopped = true;
                }
            }
        });
    }

    @Override
    public void run() {
        // stopped is read only between tasks, so setting it does not wake a waiting take(); an
        // interrupt ends the loop.
        while (!stopped) {
            try {
                tasksQueue.take().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void post(String url, String body, final SimpleHttpObserver observer) {
        DefaultHttpClient httpClient = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            // 10 s to connect and 10 s between reads; a timeout lands in the catch below.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            HttpPost request = new HttpPost(url);
            request.setEntity(new StringEntity(body, "UTF-8"));
            httpClient = new DefaultHttpClient(httpParams);
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            final boolean succeed = statusCode == HttpStatus.SC_OK;
            // The body is read even on a non-200 status, so the observer gets it along with
            // succeed false.
            final byte[] content = EntityUtils.toByteArray(response.getEntity());
            Log.i(LOG_TAG, "post " + url + " status " + statusCode);
            if (observer != null) {
                uiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        observer.onAsyncHttpComplete(succeed, content);
                    }
                });
            }
        } catch (Throwable throwable) {
            // Any failure reaches the observer as false with an empty array, never null.
            Log.w(LOG_TAG, "post " + url + " failed", throwable);
            if (observer != null) {
                uiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        observer.onAsyncHttpComplete(false, new byte[0]);
                    }
                });
            }
        } finally {
            // Shutting down the connection manager releases what this single-use client opened.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
