/*
 * Stand-in for the Cocos2d-x engine's game view (org.cocos2dx.lib.Cocos2dxGLSurfaceView). The engine's
 * renderer is not part of this build, so the view draws nothing; queueEvent runs each event in order on one
 * thread of its own, "GLThread", as the engine's GL thread would.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "GLThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable event) {
		mGLThread.execute(event);
	}
}
