/*
 * Talks to the ad server through one shared asynchronous HTTP client. GETs fetch ads of three
 * kinds into a caller's list and report to a Handler, while JSON POSTs register the app, upload
 * the installed package list and record shows, clicks and installs. Every POST body carries the
 * device fields from formDeviceInformation, and every request carries the auth header built on
 * first use. Two static flags stop a second interstitial fetch or install report from starting
 * while one is pending, and response callbacks clear them. Fetch methods return before the list is
 * filled.
 */
package com.dornelio.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dornelio.DorneLio;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.DeviceInformation;
import com.dornelio.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command {
	/**
	 * Passed as Message.what to the caller's Handler: success after entries are added, error on
	 * HTTP failure, no-ads when the response cannot be parsed.
	 */
	public static final int COMMAND_SUCCESS_MESSAGE = 1;
	public static final int COMMAND_ERROR_MESSAGE = 2;
	public static final int COMMAND_NO_ADS_MESSAGE = 3;

	/**
	 * Each kind selects the query parameter, the response array key and the stats type string.
	 */
	public static enum AdType {
		MORE,
		INTERSTITIAL,
		NOTIFICATION
	};

	private enum PostType {
		SHOW,
		CLICK,
		INSTALL
	};

	/**
	 * Paths appended to the client's base URL; only notification fetches use NOTIFY_URL, while
	 * other fetches and all stats posts use ADS_URL.
	 */
	private static final String REGISTER_URL = "register/";
	private static final String DEVICE_URL = "device/";
	private static final String ADS_URL = "ads/";
	private static final String NOTIFY_URL = "notify/";

	/**
	 * Each flag is set before its request is sent and cleared in both success and failure
	 * callbacks; getInterstitialAdRunning is cleared by any ad response, not only an interstitial
	 * one.
	 */
	private static boolean installedFromAdRunning = false;
	private static boolean getInterstitialAdRunning = false;

	/**
	 * Holds the single AsyncHttpClient and header array used by all requests; get and post call
	 * initHeaders first so the header exists before sending.
	 */
	private static class CommandRequestClient {
		private static final String BASE_URL = "https://www.sample-host.example:8080/";

		private static AsyncHttpClient client = new AsyncHttpClient();
		private static Header[] headers = new Header[1];

		public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
			initHeaders();
			client.get(DorneLio.getContext(), getAbsoluteUrl(url), headers, params, responseHandler);
		}

		public static void post(String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
			initHeaders();
			client.post(DorneLio.getContext(), getAbsoluteUrl(url), headers, entity, "application/json",
					responseHandler);
		}

		private static String getAbsoluteUrl(String relativeUrl) {
			return BASE_URL + relativeUrl;
		}

		// The "auth" header is built once as "key:secret" and reused for every request
		private static void initHeaders() {
			if(headers[0] == null){
				headers[0] = new BasicHeader("auth", DorneLio.getKey()+":"+DorneLio.getSecret());
			}
		}
	}

	/**
	 * Appends without clearing the list, unlike the other two fetch methods, so repeated calls
	 * accumulate entries.
	 */
	public static void getMoreAd(int advCount, List<PayAdvertiser> payAdvertisers, Handler handler) {
		getAd(AdType.MORE, advCount, payAdvertisers, handler);
	}

	/**
	 * The list is emptied right away and stays empty until the response arrives.
	 */
	public static void getNotificationAd(int advCount, List<PayAdvertiser> payAdvertisers, Handler handler) {
		payAdvertisers.clear();
		getAd(AdType.NOTIFICATION, advCount, payAdvertisers, handler);
	}

	/**
	 * A call made while a previous interstitial fetch is pending is dropped; the count is fixed at
	 * one.
	 */
	public static void getInterstitialAd(List<PayAdvertiser> payAdvertisers, Handler handler) {
		if (!getInterstitialAdRunning) {
			getInterstitialAdRunning = true;
			payAdvertisers.clear();
			getAd(AdType.INTERSTITIAL, 1, payAdvertisers, handler);
		}
	}

	/**
	 * Reads the referring package and ad type saved in the DorneLioAdvertiserState preferences,
	 * defaulting to an empty source and "direct", and posts them with device fields to
	 * REGISTER_URL; failures are only logged.
	 */
	public static void Ping(Context context) throws JSONException, UnsupportedEncodingException {
		SharedPreferences sharedPreferences = context.getSharedPreferences("DorneLioAdvertiserState",
				Context.MODE_PRIVATE);

		String fromPackage = sharedPreferences.getString("fromPackage", "");
		String advType = sharedPreferences.getString("adv_type", "direct");

		JSONObject jsonObject = new JSONObject();
		formDeviceInformation(jsonObject);
		jsonObject.put("from", fromPackage);
		jsonObject.put("to", DorneLio.getContext().getPackageName());
		jsonObject.put("type", advType);

		StringEntity stringEntity = new StringEntity(jsonObject.toString());
		CommandRequestClient.post(REGISTER_URL, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.i("------DorneLio------", "Ping Successfully");
			};

			@Override
			public void onFailure(Throwable error, String errorResponse) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * A call made while an install report is pending is dropped, not queued.
	 */
	public static void InstalledFromAd(String fromPackage, String toPackage, String advType) throws JSONException,
			UnsupportedEncodingException {
		if (!installedFromAdRunning) {
			installedFromAdRunning = true;
			sendInstallPost(fromPackage, toPackage, advType);
		}
	}

	/**
	 * Posts installed package names as app_list together with device fields; the outcome is only
	 * logged.
	 */
	public static void SendAppPackageNames(Context context) throws JSONException, UnsupportedEncodingException {
		List<String> installedPackageNames = Util.getInstalledPackageNames(context);

		JSONArray jsonArray = new JSONArray();
		for (String packageName : installedPackageNames) {
			jsonArray.put(packageName);
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.putOpt("app_list", jsonArray);
		formDeviceInformation(jsonObject);

		StringEntity stringEntity = new StringEntity(jsonObject.toString());
		CommandRequestClient.post(DEVICE_URL, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.i("------DorneLio------", "SendAppPackageNames Successfully");
			};

			@Override
			public void onFailure(Throwable error, String errorResponse) {
				error.printStackTrace();
			}
		});

	}

	public static void shownAd(List<String> fromPackages, List<String> toPackages, AdType adType) throws JSONException,
			UnsupportedEncodingException {
		sendPost(fromPackages, toPackages, adType, PostType.SHOW);
	}

	public static void clickedAd(List<String> fromPackages, List<String> toPackages, AdType adType)
			throws JSONException, UnsupportedEncodingException {
		sendPost(fromPackages, toPackages, adType, PostType.CLICK);
	}

	/**
	 * Fields shared by every POST body; getAd sends the same fields as query parameters, with
	 * android_sdk converted to a string there.
	 */
	private static void formDeviceInformation(JSONObject jsonObject) throws JSONException {
		jsonObject.put("udid", DeviceInformation.getDeviceId());
		jsonObject.put("device_type", DeviceInformation.getDeviceType());
		jsonObject.put("os_type", "android");
		jsonObject.put("os_version", DeviceInformation.getOsVersion());
		jsonObject.put("country", DeviceInformation.getCountry());
		jsonObject.put("lang", DeviceInformation.getLanguage());
		jsonObject.put("sdk_version", DeviceInformation.getSdkVersion());
		jsonObject.put("android_sdk", DeviceInformation.getAndroidSdkInt());
	}

	/**
	 * Builds the query, picks the endpoint, parses the response into new PayAdvertiser entries
	 * appended to the caller's list and then messages the handler.
	 */
	private static void getAd(final AdType advType, int advCount, final List<PayAdvertiser> payAdvertisers,
			final Handler handler) {
		RequestParams requestParams = new RequestParams();
		String packageName = DorneLio.getContext().getPackageName();

		requestParams.put("udid", DeviceInformation.getDeviceId());
		requestParams.put("device_type", DeviceInformation.getDeviceType());
		requestParams.put("os_type", "android");
		requestParams.put("os_version", DeviceInformation.getOsVersion());
		requestParams.put("country", DeviceInformation.getCountry());
		requestParams.put("lang", DeviceInformation.getLanguage());
		requestParams.put("sdk_version", DeviceInformation.getSdkVersion());
		requestParams.put("android_sdk", "" + DeviceInformation.getAndroidSdkInt());
		requestParams.put("pkg", packageName);
		requestParams.put("pay", DorneLio.hasPaid() ? "1" : "0");
		// The count goes under the key named after the ad type, e.g. three MORE ads sends more=3;
		// only NOTIFICATION switches the endpoint.
		boolean isNotification = false;

		switch (advType) {
			case MORE:
				requestParams.put("more", String.valueOf(advCount));
				break;
			case INTERSTITIAL:
				requestParams.put("interstitial", String.valueOf(advCount));
				break;
			case NOTIFICATION:
				requestParams.put("notify", String.valueOf(advCount));
				isNotification = true;
				break;
		}

		// Runs when the response arrives; the local isNotification here shadows the outer one and
		// is set again from advType.
		AsyncHttpResponseHandler requestStateHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONArray arrayJson = null;
				boolean isMore = false;
				boolean isNotification = false;

				try {
					switch (advType) {
						case MORE:
							arrayJson = (JSONArray) jsonObject.get("more");
							isMore = true;
							break;
						case INTERSTITIAL:
							arrayJson = (JSONArray) jsonObject.get("interstitial");
							break;
						case NOTIFICATION:
							arrayJson = (JSONArray) jsonObject.get("notify");
							isNotification = true;
							break;
					}

					// Entries are added one at a time, so a JSONException midway (e.g. the third
					// entry lacking "pkg") leaves the first two in the list and sends
					// COMMAND_NO_ADS_MESSAGE.
					for (int i = 0; i < arrayJson.length(); i++) {
						JSONObject currentAdv = arrayJson.getJSONObject(i);
						
						PayAdvertiser payAdvertiser = new PayAdvertiser();
						payAdvertiser.setAppName(currentAdv.getString("name"));
						payAdvertiser.setPackageName(currentAdv.getString("pkg"));
						payAdvertiser.setAppUrl(currentAdv.getString("url"));
						
						// Notification ads carry a description instead of a category, weight and
						// vendor.
						if (!isNotification) {
							payAdvertiser.setAppCategray(currentAdv.getString("cat"));
							payAdvertiser.setAppWeight(currentAdv.getInt("weight"));
							payAdvertiser.setAppVendor(currentAdv.getString("vendor"));
						}else{
							payAdvertiser.setDescription(currentAdv.getString("desc"));							
						}
						
						// Only MORE ads carry a price: "0" becomes FREE, anything else gets a
						// dollar sign, e.g. "1.99" becomes "$1.99".
						if (isMore) {
							String appPrice = currentAdv.getString("price");
							payAdvertiser.setAppPrice(appPrice.equals("0") ? "FREE" : "$" + appPrice);
						}
						
						// More and notification ads carry an icon, interstitial ads carry horizontal/vertical images
						if (isNotification || isMore) {
							String imageUrl = currentAdv.getString("icon");
							// Escaped slashes are unescaped before the Icon is built, e.g.
							// img\/x.png becomes img/x.png.
							payAdvertiser.setAppImageUrl(imageUrl.replace("\\/", "/"));
							payAdvertiser.setAppIcon(new Icon(payAdvertiser.getAppImageUrl()));
						}else {
							// Interstitial images are optional; a missing himg or vimg key leaves
							// that image unset rather than failing the entry.
							if (currentAdv.has("himg")) {
								String imageUrl = currentAdv.getString("himg");
								payAdvertiser.setAppHImageUrl(imageUrl.replace("\\/", "/"));
								payAdvertiser.setAppHImage(new Icon(payAdvertiser.getAppHImageUrl()));
							}
							if (currentAdv.has("vimg")) {
								String imageUrl = currentAdv.getString("vimg");
								payAdvertiser.setAppVImageUrl(imageUrl.replace("\\/", "/"));
								payAdvertiser.setAppVImage(new Icon(payAdvertiser.getAppVImageUrl()));
							}
						}
						
						payAdvertisers.add(payAdvertiser);
					}

					handler.sendMessage(handler.obtainMessage(COMMAND_SUCCESS_MESSAGE));
					Log.i("------DorneLio------", "getAdv Successfully");
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(COMMAND_NO_ADS_MESSAGE));
				}

				// Reached after either parsing outcome, whatever the ad type.
				getInterstitialAdRunning = false;
			};

			@Override
			public void onFailure(Throwable error, String errorResponse) {
				handler.sendMessage(handler.obtainMessage(COMMAND_ERROR_MESSAGE));
				error.printStackTrace();
				getInterstitialAdRunning = false;
			}
		};

		CommandRequestClient.get(isNotification ? NOTIFY_URL : ADS_URL, requestParams, requestStateHandler);
	}

	/**
	 * Posts a single stats entry with install set to 1; on success install_post_successful is
	 * stored as 1 in the same preferences file that Ping reads.
	 */
	private static void sendInstallPost(String fromPackage, String toPackage, String advType) throws JSONException,
			UnsupportedEncodingException {
		JSONArray jsonArray = new JSONArray();
		JSONObject param = new JSONObject();
		param.put("from", fromPackage);
		param.put("to", toPackage);
		param.put("type", advType);
		param.put("install", 1);

		jsonArray.put(param);
		JSONObject jsonObject = new JSONObject();
		formDeviceInformation(jsonObject);
		jsonObject.put("stats", jsonArray);
		StringEntity stringEntity = new StringEntity(jsonObject.toString());

		CommandRequestClient.post(ADS_URL, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				SharedPreferences sharedPreferences = DorneLio.getContext().getSharedPreferences(
						"DorneLioAdvertiserState", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

				prefsEditor.putInt("install_post_successful", 1);
				prefsEditor.commit();

				Log.i("------DorneLio------", "sendInstallPost Successfully");

				installedFromAdRunning = false;
			};

			@Override
			public void onFailure(Throwable error, String errorResponse) {
				error.printStackTrace();
				installedFromAdRunning = false;
			}
		});
	}

	/**
	 * Builds one stats entry per index, pairing fromPackages[i] with toPackages[i], so toPackages
	 * must be at least as long; e.g. two from packages and one to package throws on the second
	 * entry. Empty lists still post an empty stats array.
	 */
	private static void sendPost(List<String> fromPackages, List<String> toPackages, AdType adType, PostType postType)
			throws JSONException, UnsupportedEncodingException {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < fromPackages.size(); i++) {
			JSONObject param = new JSONObject();
			param.put("from", fromPackages.get(i));
			param.put("to", toPackages.get(i));

			switch (adType) {
				case MORE:
					param.put("type", "more");
					break;
				case INTERSTITIAL:
					param.put("type", "interstitial");
					break;
				case NOTIFICATION:
					param.put("type", "notify");
					break;
			}

			// Only SHOW and CLICK add a counter key; any other value leaves the entry with just
			// from, to and type.
			switch (postType) {
				case SHOW:
					param.put("show", 1);
					break;
				case CLICK:
					param.put("click", 1);
					break;
			}

			jsonArray.put(param);
		}
		JSONObject jsonObject = new JSONObject();
		formDeviceInformation(jsonObject);
		jsonObject.put("stats", jsonArray);
		StringEntity stringEntity = new StringEntity(jsonObject.toString());
		CommandRequestClient.post(ADS_URL, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.i("------DorneLio------", "sendPost Successfully");
			};

			@Override
			public void onFailure(Throwable error, String errorResponse) {
				error.printStackTrace();
			}
		});
	}
}
