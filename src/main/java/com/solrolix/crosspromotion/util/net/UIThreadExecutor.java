package com.solrolix.crosspromotion.util.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 在UI线程（主线程）执行
 */
public class UIThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        // Always queued for later, even when called on the main thread.
        handler.post(command);
    }
}
