/*
 * Shows a cross-promotion overlay for another app inside a host FrameLayout, either as a dialog or
 * as a full-screen page, and the native check decides whether any of it is enabled. init must run
 * first: it stores the activity and layout, then starts one SimpleHttpThread that Model, Statistic
 * and InstallReferrerStatistic all share. The display methods pick an item from Model and build
 * the view on the UI thread. The static _view and _displaying fields track the single overlay,
 * which dismiss or the close button clears. With no item, the dialog falls back to a rate-this-app
 * prompt.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;
import com.solrolix.view.RatioFrameLayout;
import com.solrolix.view.RatioImageView;

import java.io.File;

public class CrossPromotionUtil {
	/**
	 * The native query gates init, and nOnExitGame is invoked only by the dialog's exit button.
	 */
	public static native boolean nShouldDisplayCrossPromotion();
	public static native void nOnExitGame();

	private static final String TAG = "CrossPromotion";

	static Activity _context;
	static View _view;
	private static boolean _init = false;
	/**
	 * Set only inside the UI-thread runnables, but read before posting as well as inside them, so
	 * two quick display calls still attach one view.
	 */
	static boolean _displaying = false;
	static FrameLayout _frameLayout;
	private static SimpleHttpThread _httpThread;

	/**
	 * When the native check returns false nothing is stored and _init stays false, so both display
	 * methods later return 0. Model.init must precede loadCacheData and requestData because they
	 * use the context and thread it receives.
	 */
	public static void init(final Activity context, FrameLayout frameLayout) {
		boolean shouldDisplayCrossPromotion = nShouldDisplayCrossPromotion();
		if (!shouldDisplayCrossPromotion) {
			Log.d(TAG, "CrossPromotion disabled! nShouldDisplayCrossPromotion = false");
			return;
		}
		_context = context;
		_init = true;
		_frameLayout = frameLayout;
		_httpThread = new SimpleHttpThread();
		_httpThread.init();
		Log.d(TAG, "CrossPromotion init! my packageName = " + _context.getPackageName());
		Model.init(context, _httpThread);
		Model.loadCacheData();
		Model.requestData();
		Statistic.init(context, _httpThread);
		InstallReferrerStatistic.init(context, _httpThread);
	}

	/**
	 * Removal is posted to the UI thread, and nothing happens unless an overlay is marked as
	 * displaying. _view is cleared even when it had no parent.
	 */
	public static void dismiss() {
		if (_displaying) {
			_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_view != null) {
						ViewManager vManager = (ViewManager) _view.getParent();
						if (vManager != null) {
							vManager.removeView(_view);
							_view = null;
						}
					}
					Log.d(TAG, "dismiss");
					_view = null;
					_displaying = false;
				}
			});
		}
	}

	/**
	 * Reports the flag as 1 or 0 rather than a boolean.
	 */
	public static int isDisplaying() {
		if (_displaying) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * A return of 1 means a show was posted, not that it appeared, because the runnable rechecks
	 * _displaying and may bail out.
	 */
	public static int displayDialog() {
		if (_displaying) {
			return 0;
		}
		Log.d(TAG, "displayDialog");
		if (!_init) {
			return 0;
		}
		final Model.AppItem item = Model.getDisplayAppItem();
		// A null item from Model switches the dialog to the rate prompt for this app's own
		// package.
		final boolean rateMe = item == null;
		if (rateMe) {
			Log.d(TAG, "displayDialog rateMe, none valid items or all installed!");
		}
		if (rateMe) {
			// Same preference file and key that the click handlers below set to true, so once the
			// rate prompt is clicked this method returns 0 in every later rate case.
			SharedPreferences settings = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
			boolean ratedMe = settings.getBoolean("ratedMe", false);
			if (ratedMe) {
				Log.d(TAG, "displayDialog rateMe, already rated, never display again!");
				return 0;
			}
			Log.d(TAG, "displayDialog rateMe the first time!");
		}
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_displaying) {
					return;
				}
				_displaying = true;
				if (item != null) {
					// Statistics are recorded only for a real promoted app, never for the rate
					// prompt.
					Statistic.displayDialog(item.appid);
				}
				_view = LayoutInflater.from(_context).inflate(R.layout.cp_dialog, null);
				_frameLayout.addView(_view);
				FrameLayout.LayoutParams fillScreen =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				_view.setLayoutParams(fillScreen);
				// The empty listener consumes taps on the backdrop so they do not reach the views
				// underneath.
				_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// Close removes the view directly on the UI thread instead of calling dismiss, and
				// resets the flag even if the view was already detached.
				_view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_view != null) {
							ViewManager vManager = (ViewManager) _view.getParent();
							if (vManager != null) {
								vManager.removeView(_view);
								_view = null;
							}
						}
						_displaying = false;
					}
				});
				_view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						nOnExitGame();
					}
				});
				Button btnUrl = (Button) _view.findViewById(R.id.btn_url);
				btnUrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// In rate mode the store opens on this app's own package. The dialog
						// passes "d" here, while the full-screen image passes "f".
						Model.openGooglePlay(rateMe ? _context.getPackageName() : item.appid, _context.getPackageName(), "d");
						dismiss();
						if (rateMe) {
							SharedPreferences settings = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("ratedMe", true);
							editor.commit();
							Log.d(TAG, "displayDialog rateMe, clicked, never display again!");
						} else {
							Statistic.clickDialog(item.appid);
						}
					}
				});
				// Tapping the image behaves exactly like the URL button: open the store, dismiss,
				// then mark rated or record the click.
				_view.findViewById(R.id.img_content).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Model.openGooglePlay(rateMe ? _context.getPackageName() : item.appid, _context.getPackageName(), "d");
						dismiss();
						if (rateMe) {
							SharedPreferences settings = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("ratedMe", true);
							editor.commit();
							Log.d(TAG, "displayDialog rateMe, clicked, never display again!");
						} else {
							Statistic.clickDialog(item.appid);
						}
					}
				});

				// set image/title
				ImageView imgTitle = (ImageView) _view.findViewById(R.id.imgv_title);
				ImageView imgContent = (ImageView) _view.findViewById(R.id.img_content);
				// if the app's valid (item not null) and its image has already been loaded in cache,
				// display it.
				if (rateMe) {
					btnUrl.setBackgroundResource(R.drawable.button_rate);
					imgTitle.setImageResource(R.drawable.featured_frame_rate);
				} else {
					// The cached image is looked up by the item's md5. If it has not been saved
					// yet, the layout's default image stays.
					File imgFile = new File(Model.getSaveFilePath(item.md5));
					if (imgFile.exists()) {
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						imgContent.setImageBitmap(myBitmap);
					}
				}
			}
		});
		return 1;
	}

	public static int displayFullScreen() {
		if (_displaying) {
			return 0;
		}
		Log.d(TAG, "displayFullScreen");
		if (!_init) {
			return 0;
		}
		final Model.AppItem item = Model.getDisplayAppItem();
		if (item == null) {
			Log.d(TAG, "displayFullScreen, none valid items or alrady installed!");
			return 0;
		}
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_displaying) {
					return;
				}
				_displaying = true;
				Statistic.displayFullScreen(item.appid);
				_view = LayoutInflater.from(_context).inflate(R.layout.cp_fullscreen, null);
				_frameLayout.addView(_view);
				FrameLayout.LayoutParams fillScreen =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				_view.setLayoutParams(fillScreen);

				// unless the container is known to be wider than 5:3, use a fixed 0.6 aspect ratio.
				RatioFrameLayout rfl = (RatioFrameLayout) _view.findViewById(R.id.fl_container);
				RatioImageView rImageView = (RatioImageView) _view.findViewById(R.id.img_content);
				int width = _frameLayout.getWidth();
				int height = _frameLayout.getHeight();
				// Example: a 1920x1080 container gives 1.78 > 1.667, so the layout's own sizing is
				// kept. A 1280x800 container gives 1.6, and a width of 0 before layout also fails
				// the test, so both fall back to 0.6.
				if (width <= 0 || height <= 0 || !((float) width / height > 1.6666666f)) {
					rfl.setAdjustWidth(false);
					rfl.setAspectRatio(0.6f);
					rImageView.setAdjustWidth(false);
					rImageView.setAspectRatio(0.6f);
				}

				// set image
				File imgFile = new File(Model.getSaveFilePath(item.md5));
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					rImageView.setImageBitmap(myBitmap);
				}

				_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				_view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_view != null) {
							ViewManager vManager = (ViewManager) _view.getParent();
							if (vManager != null) {
								vManager.removeView(_view);
								_view = null;
							}
						}
						_displaying = false;
					}
				});
				// Full screen has no URL button; the image is the only way to open the store, and
				// the click is recorded after dismiss is posted.
				_view.findViewById(R.id.img_content).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Model.openGooglePlay(item.appid, _context.getPackageName(), "f");
						dismiss();
						Statistic.clickFullScreen(item.appid);
					}
				});
			}
		});
		return 1;
	}
}
