/*
 * Stand-in for the Cocos2d-x engine's base activity (org.cocos2dx.lib.Cocos2dxActivity). The engine is not
 * part of this build: this keeps only what the game's Java code uses. onCreate creates the game view through
 * onCreateView(), keeps it in mGLSurfaceView and shows it as the content.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		mGLSurfaceView = onCreateView();
		frameLayout.addView(mGLSurfaceView);
		setContentView(frameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
