/*
 * Application subclass that only calls the platform's onCreate.
 */
package com.zalsavo.td;

import android.app.Application;

public class GdApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
