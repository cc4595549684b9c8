package com.dornelio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.dornelio.DorneLio;
import com.dornelio.R;
import com.dornelio.command.Command;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.Base64;
import com.dornelio.util.IOUtil;
import com.dornelio.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAd {

	private final static int SHOW_NOTIFICATION = 1;
	/**
	 * Equals 86,400,000 ms. A new notification is allowed only when strictly more than this has
	 * passed since the stored time.
	 */
	private static final long NOTIFICATION_GAP = 24 * 60 * 60 * 1000; // 1 day
	private static PayAdvertiser payAdvertiser;

	private static final String NOTIFY_DIRECTORY = "droidhen";
	private static final String NOTIFY_FILE = "rndata";
	private static final String NOTIFY_TIME = "notify.time";
	private static Context context;
	private static Bitmap bitmap;
	private static List<PayAdvertiser> payAdvertisers = new ArrayList<PayAdvertiser>();
	private static List<String> fromPackages = new ArrayList<String>();
	private static List<String> toPackages = new ArrayList<String>();

	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, and
	 * both message cases run on that thread.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NOTIFICATION:
				// Stored state is read again here because a notification shown since the request
				// was made must suppress this one.
				JSONObject jsonObject = retriveJSONObject();
				if (isEnoughTimePast(jsonObject)) {
					// pick the first advertiser that is not installed and not yet notified
					payAdvertiser = null;
					List<String> installedPackageNames = Util
							.getInstalledPackageNames(context);
					// List order sets priority, so the first advertiser that is neither installed
					// nor notified wins.
					for (PayAdvertiser checkPayAdvertiser : payAdvertisers) {
						if (!installedPackageNames
								.contains(checkPayAdvertiser.getPackageName())
								&& isNeedNotify(
										checkPayAdvertiser.getPackageName(),
										jsonObject)) {
							payAdvertiser = checkPayAdvertiser;
							break;
						}
					}
					// popup the notification, or download the icon first
					if (payAdvertiser == null) {
						return;
					}
					if (payAdvertiser.getAppIcon().isIconDownload()) {
						popupNotification(payAdvertiser);
					} else {
						// The completion case below relies on payAdvertiser still holding this
						// advertiser when the download finishes.
						payAdvertiser.getAppIcon().downloadIcon(handler);
					}
				}
				break;

			case Icon.COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE: // app icon download completed

				JSONObject jsonObjectTwo = retriveJSONObject();
				// Both checks are repeated because the gap or the notified state may have changed
				// while the icon was downloading.
				if (isEnoughTimePast(jsonObjectTwo) && payAdvertiser != null) {
					// popup the notification
					String packageName = payAdvertiser.getPackageName();
					if (isNeedNotify(packageName, jsonObjectTwo)) {
						if (!Util.isTargetAppInstalled(packageName)) {
							popupNotification(payAdvertiser);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * initialization of the notification ad
	 */
	public static void initNotificationAd() {
		context = DorneLio.getContext();
		// Runs off the calling thread because it reads external storage and issues a request.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				showNotification();
			}
		});
		thread.start();
	}

	private static void showNotification() {
		String status = Environment.getExternalStorageState();
		// Without mounted external storage no state could be stored, so no request is made.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			JSONObject jsonObject = retriveJSONObject();
			if (isEnoughTimePast(jsonObject)) {
				Command.getNotificationAd(SHOW_NOTIFICATION, payAdvertisers,
						handler);
			}
		}
	}

	/**
	 * popup the notification bar
	 */
	public static void popupNotification(PayAdvertiser payAdvertiser) {
		// The icon must be readable from file. Without it nothing is shown and nothing is
		// recorded.
		bitmap = payAdvertiser.getAppIcon().getBitmapFromFile();
		if (bitmap == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payAdvertiser
				.getAppUrl()));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		Notification notification = null;
		// Notification.Builder.build() and BigTextStyle need API 16. Older devices get the custom
		// RemoteViews layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.r_icon).setLargeIcon(bitmap)
					.setContentTitle(payAdvertiser.getAppName())
					.setContentIntent(pendingIntent);
			Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
			notification = bigTextStyle.bigText(payAdvertiser.getDescription())
					.build();
			if (notification == null) {
				return;
			}
		} else {
			notification = new Notification();
			RemoteViews contentView = new RemoteViews(
					context.getPackageName(), R.layout.r_statusbar);
			contentView.setTextViewText(R.id.title, payAdvertiser.getAppName());
			contentView
					.setTextViewText(R.id.description,
							payAdvertiser.getDescription());
			contentView.setImageViewBitmap(R.id.icon, bitmap);
			notification.contentView = contentView;
			notification.icon = R.drawable.r_icon;
			notification.contentIntent = pendingIntent;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		try {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 makes each new ad replace the previous one in the status bar.
			manager.notify(1, notification);
		} catch (Throwable error) {
			System.err.println(error);
			// If notify fails, nothing is saved, so the one-day gap does not start.
			return;
		}

		// save notification data
		saveNotify(payAdvertiser.getPackageName(), 1);
		fromPackages.add(context.getPackageName());
		toPackages.add(payAdvertiser.getPackageName());
		try {
			Command.shownAd(fromPackages, toPackages, Command.AdType.NOTIFICATION);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clearing keeps the next report down to the single pair it adds.
		fromPackages.clear();
		toPackages.clear();

	}

	/**
	 * save notification data
	 */
	private static void saveNotify(String packageName, int notifyId) {
		// preload data
		JSONObject jsonObject = retriveJSONObject();
		int oldNotifyId = 0;
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		} else {
			oldNotifyId = jsonObject.optInt(packageName);
		}
		// Only a higher id is written. A package already stored as 1 therefore does not refresh
		// NOTIFY_TIME.
		if (notifyId > oldNotifyId) { // cover the data
			try {
				jsonObject.put(packageName, notifyId);
				jsonObject
						.put(NOTIFY_TIME, System.currentTimeMillis());
				// save file
				save(jsonObject);

			} catch (Throwable thr) {
				thr.printStackTrace();
			}

		}
	}

	/**
	 * whether enough time has passed since the last notification
	 */
	private static boolean isEnoughTimePast(JSONObject jsonObject) {
		boolean result = true;
		if (jsonObject != null) {
			// A missing time reads as 0, so the gap counts as passed.
			long notifyTime = jsonObject.optLong(NOTIFY_TIME);
			// For example, with a save at T, the result is still false at T+86,400,000 and true
			// one ms later.
			if ((System.currentTimeMillis() - notifyTime) <= NOTIFICATION_GAP) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * whether the package has not been notified yet
	 */
	private static boolean isNeedNotify(String packageName, JSONObject jsonObject) {
		boolean result = true;
		if (jsonObject != null) {
			// optInt gives 0 for a missing key, which means not yet notified.
			int oldNotifyId = jsonObject.optInt(packageName);
			if (oldNotifyId != 0) {
				result = false;
			}
		}
		return result;
	}

	private static byte[] getBytes(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Falls back to the platform default charset.
			bytes = s.getBytes();
		}
		return bytes;
	}

	/**
	 * save file
	 */
	private static void save(JSONObject jsonObject) {
		BufferedWriter bufferedWriter = null;
		try {
			// The file holds one line with the Base64 of the UTF-8 JSON. Only that first line is
			// read back.
			byte[] content = getBytes(jsonObject.toString());
			String base64Encode = Base64.encode(content);
			File dir = Environment.getExternalStorageDirectory();
			if (dir != null) {
				StringBuilder builder = new StringBuilder(
						dir.getAbsolutePath());
				builder.append("/");
				builder.append(NOTIFY_DIRECTORY);
				dir = new File(builder.toString());
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						return;
					}
				}
				if (dir.exists()) {
					builder.append("/");
					builder.append(NOTIFY_FILE);
					File file = new File(builder.toString());
					if (!file.exists()) {
						file.createNewFile();
					}
					// FileWriter truncates, so the whole file is replaced on each save.
					bufferedWriter = new BufferedWriter(new FileWriter(file));
					bufferedWriter.write(base64Encode);
					bufferedWriter.newLine();
				}
			}

		} catch (Throwable thr) {
			thr.printStackTrace();
		}
		IOUtil.closeQuiet(bufferedWriter);
	}

	private static JSONObject retriveJSONObject() {
		JSONObject jsonObject = null;
		File dir = Environment.getExternalStorageDirectory();
		if (dir != null) {
			StringBuilder builder = new StringBuilder(dir.getAbsolutePath());
			builder.append("/");
			builder.append(NOTIFY_DIRECTORY);
			builder.append("/");
			builder.append(NOTIFY_FILE);
			File file = new File(builder.toString());
			if (file.exists()) {
				BufferedReader bufferedReader = null;
				try {
					bufferedReader = new BufferedReader(new FileReader(file));
					String base64EncodeString = bufferedReader.readLine();
					String jsonContent = new String(
							Base64.decode(base64EncodeString));
					jsonObject = new JSONObject(jsonContent);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				} finally {
					IOUtil.closeQuiet(bufferedReader);
				}
			}

		}
		return jsonObject;
	}
}
