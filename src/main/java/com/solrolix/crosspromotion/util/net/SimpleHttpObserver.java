/*
 * Callback that receives a request's success flag and its content bytes.
 */
package com.solrolix.crosspromotion.util.net;

public interface SimpleHttpObserver {
    void onAsyncHttpComplete(boolean succeed, byte[] content);
}
