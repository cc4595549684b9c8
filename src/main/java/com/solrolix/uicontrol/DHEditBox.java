/*
 * Shows a text-entry dialog for native code and sends the trimmed text back through the native
 * onEditBoxClose on the GLSurfaceView's render thread. Both methods build the dialog on the
 * Activity's UI thread; showEditBox2 also fills the field with msg first.
 */
package com.solrolix.uicontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.text.InputFilter;
import android.widget.EditText;

import com.rentetor.util.StringUtil;

public class DHEditBox {
	/**
	 * Implemented in native code; called only with non-empty trimmed text, on the GL thread.
	 */
	static native void onEditBoxClose(String msg);
	
	public static void showEditBox(final GLSurfaceView glSurfaceView, final Activity ctx, final String title, final int limit) {
		// The dialog is built inside runOnUiThread, so callers on other threads such as the GL
		// thread can use this method.
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
				 
				alert.setTitle(title);

				// Set an EditText view to get user input 
				final EditText input = new EditText(ctx);
                InputFilter[] FilterArray = new InputFilter[1];
                // LengthFilter caps the field at limit characters while the user types.
                FilterArray[0]= new InputFilter.LengthFilter(limit);
                input.setFilters(FilterArray);
				alert.setView(input);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					final String str = input.getText().toString().trim();
					// Empty or all-space input sends nothing. Closing the dialog without Ok also
					// sends nothing, because no other listener is set.
					if(!StringUtil.isEmpty(str)) {
						// queueEvent runs the native call on the renderer's thread rather than the
						// UI thread.
						glSurfaceView.queueEvent(new Runnable() {
							public void run() {
								onEditBoxClose(str);
							}
						});
					}
				}
				});

				alert.show();
			}
		});
	}
	
	public static void showEditBox2(final GLSurfaceView glSurfaceView, final Activity ctx, final String title, final int limit, final String msg) {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
				 
				alert.setTitle(title);

				// Set an EditText view to get user input 
				final EditText input = new EditText(ctx);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0]= new InputFilter.LengthFilter(limit);
                input.setFilters(FilterArray);
                input.setText(msg);
				alert.setView(input);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					final String str = input.getText().toString().trim();
					if(!StringUtil.isEmpty(str)) {
						glSurfaceView.queueEvent(new Runnable() {
							public void run() {
								onEditBoxClose(str);
							}
						});
					}
				}
				});

				alert.show();
			}
		});
	}
}
