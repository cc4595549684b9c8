/*
 * Shows a message dialog through DialogHelper on the Activity's UI thread. When its DialogAction
 * fires, onMessageBoxClose is queued to run on the GLSurfaceView's render thread.
 */
package com.solrolix.uicontrol;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.rentetor.util.DialogAction;
import com.rentetor.util.DialogHelper;

public class DHMessageBox {
	static native void onMessageBoxClose();
	
	public static void showMessageBox(final GLSurfaceView glSurfaceView, final Activity ctx, final String title, final String msg, final String bt) {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				DialogHelper.showButtonDialog(ctx, msg, title, bt, new DialogAction() {
					@Override
					public void doAction(){
						glSurfaceView.queueEvent(new Runnable() {
							public void run() {
								onMessageBoxClose();
							}
						});
					}
				});
			}
		});
	}
	
	public static void showMessageBox2(final GLSurfaceView glSurfaceView, final Activity ctx, final String title, final String msg, final String bt1, final String bt2) {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				// Only this one DialogAction queues onMessageBoxClose; the null and -1 after it
				// are passed to DialogHelper as they are.
				DialogHelper.show2ButtonDialog(ctx, msg, title, bt1, bt2, new DialogAction() {
					@Override
					public void doAction(){
						glSurfaceView.queueEvent(new Runnable() {
							public void run() {
								onMessageBoxClose();
							}
						});
					}
				}, null, -1);
			}
		});
	}
}
