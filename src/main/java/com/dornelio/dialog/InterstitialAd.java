/*
 * Shows another app's promotion in a full-window dialog, at most once per show interval, using
 * shared static state. showAd opens the dialog only when an advertiser has been chosen, its app is
 * not installed and at least one of its images is saved locally. Otherwise, when the network is
 * up, it asks Command to fetch advertisers into payAdvertisers. The shared handler's success case
 * then picks one and starts its image downloads. onCreate lays out the chosen image, reports the
 * impression and fetches the next batch; onStop posts a delayed message that frees the bitmaps.
 */
package com.dornelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornelio.R;
import com.dornelio.command.Command;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

// A dialog which can help inter-advertise with other app in the market
public class InterstitialAd extends Dialog implements View.OnClickListener {
  // Background drawable's alpha value
  private static final int BACKGROUND_DRAWABLE_ALPHA = 180;
  /**
   * Interval in seconds, since showAd multiplies it by 1000: 3000 s is 50 minutes.
   */
  public static final int DEFAULT_SHOW_INTERVAL = 3000;
  // This is used for purchased user's interstitial advertise show interval.
  public static final int PURCHASED_SHOW_INTERVAL = 7200;

  // The last time this app show interstitial ad
  private static long timestamp = 0;
  // The show interval, the units is second
  private static int showInterval = DEFAULT_SHOW_INTERVAL;
  // The source packages and target packages reported with ad events
  private static List<String> fromPackages = new ArrayList<String>();
  private static List<String> toPackages = new ArrayList<String>();
  // The advertisers fetched from the server
  private static PayAdvertiser payAdvertiser;
  /**
   * Filled by Command.getInterstitialAd, read when choosing payAdvertiser, and returned by
   * getPayAdvertisers.
   */
  private static List<PayAdvertiser> payAdvertisers = new ArrayList<PayAdvertiser>();
  
  private static Handler handler;
  static {
    // The no-argument Handler binds to the looper of the thread that first loads this class, so
    // that thread must have a looper, normally the main thread.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch(msg.what) {
          // Pick the advertiser to show and download its images
          case Command.COMMAND_SUCCESS_MESSAGE:
            // A null result leaves nothing ready, so the next showAd fetches again.
            payAdvertiser = Util.getToBeShownPayAdvertiser(payAdvertisers);
            if (payAdvertiser != null) {
              Icon hImgIcon = payAdvertiser.getAppHImage();
              Icon vImgIcon = payAdvertiser.getAppVImage();
              // Only images without a saved file are downloaded; with a null handler nothing is
              // notified, and readiness is checked later by file existence.
              if (hImgIcon != null && !hImgIcon.isIconDownload()) {
                hImgIcon.downloadIcon(null);
              }
              if (vImgIcon != null && !vImgIcon.isIconDownload()) {
                vImgIcon.downloadIcon(null);
              }
            }
            break;
          // Recycle icon bitmap
          case Icon.RECYCLE_ICON_BITMAP_MESSAGE:
            // Frees the current advertiser's bitmaps after the dialog has stopped; a later render
            // reloads them from file.
            if (payAdvertiser != null) {
              Icon.recycleIcon(payAdvertiser.getAppHImage());
              Icon.recycleIcon(payAdvertiser.getAppVImage());
            }
          default:
            break;
        }
      };
    };
  }

  private long dlgCreateTime;
  private String appUrl;
  private String appPackageName;
  
  private RelativeLayout interstitialDefault;
  private ImageView interstitialDefaultImageView;
  private ImageButton defaultCloseButton;
  private RelativeLayout interstitialFullScreen;
  private ImageView interstitialFullScreenImageView;
  private ImageView fullScreenCloseButton;

  // Show interstitial add if the rate time condition is fulfilled
  public static void showAd(Context context) {
    long now = System.currentTimeMillis();
    // On the first call the clock is set so that only a twentieth of the interval remains. With
    // 3000 s it backdates by 2850 s, so the first ad can appear about 150 s later.
    if (timestamp == 0) {
      timestamp = now - (showInterval - showInterval / 20) * 1000;
    }
    
    if (isInterstitialReady()) {
      // Milliseconds compared with the interval in seconds times 1000: 3,000,000 ms for 3000 s.
      if (now - timestamp > showInterval * 1000) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        Window window = interstitialAd.getWindow();
        // Fullscreen is set before show so the dialog covers the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        interstitialAd.show();
        // The clock restarts only when an ad is actually shown.
        timestamp = now;
      }
    } else {
      if (Util.isNetworkReady(context) && !isInterstitialReady()) {
        // The shared handler is passed so that its COMMAND_SUCCESS_MESSAGE case can choose an
        // advertiser and start its image downloads.
        Command.getInterstitialAd(payAdvertisers, handler);
      }
    }
  }
  
  /**
   * True only when an advertiser is chosen, its app is not installed, and its horizontal or
   * vertical image exists as a file.
   */
  private static boolean isInterstitialReady() {
      boolean result = false;
      if (payAdvertiser != null && !Util.isTargetAppInstalled(payAdvertiser.getPackageName())) {
        Icon hImgIcon = payAdvertiser.getAppHImage();
        Icon vImgIcon = payAdvertiser.getAppVImage();
        if (hImgIcon != null && hImgIcon.isIconDownload()) {
          result = true;
        }
        if (vImgIcon != null && vImgIcon.isIconDownload()) {
          result = true;
        }
      }
      return result;
  }
  
  // Change interstitial ad show interval
  public static void setShowInterval(int aShowInterval) {
    // Rescales the time already waited in proportion to the new interval. With an old interval of
    // 3000 s, 1500 s elapsed and a new interval of 7200 s, the timestamp becomes now minus 3600 s,
    // so the wait is still half done.
    int oldShowInterval = showInterval;
    long now = System.currentTimeMillis();
    showInterval = aShowInterval;
    // Skipped before the first showAd (timestamp 0) or if the stored time lies in the future.
    if (timestamp > 0 && timestamp < now) {
      timestamp = now - 
          (long)((float)(now - timestamp) / oldShowInterval * showInterval);
    }
  }
  
  public static Handler getHandler() {
    return handler;
  }
  
  public static List<PayAdvertiser> getPayAdvertisers() {
    return payAdvertisers;
  }
  
  /**
   * The translucent, title-less theme lets the custom background drawable show through.
   */
  public InterstitialAd(Context context) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    dlgCreateTime = System.currentTimeMillis();
    // Requires payAdvertiser to be set, as showAd ensures. The url and package are copied here so
    // a click still targets this ad after the fetch at the end of onCreate replaces payAdvertiser.
    appUrl = payAdvertiser.getAppUrl();
    appPackageName = payAdvertiser.getPackageName();
    
    // A window feature must be requested before any content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    fullScreenCloseButton = new ImageView(getContext());
    fullScreenCloseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.close_button));
    fullScreenCloseButton.setOnClickListener(this);
    // Half the close icon's width pads the ad, so the close button at the top-right corner
    // overlaps it by half.
    int crossWidth = fullScreenCloseButton.getDrawable().getIntrinsicWidth();
    RelativeLayout wholeContent = new RelativeLayout(getContext());
    LinearLayout advContent = new LinearLayout(this.getContext());
    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View interstitialView = layoutInflater.inflate(R.layout.interstitial, null);
    advContent.addView(interstitialView);
    
    interstitialFullScreen = (RelativeLayout) advContent.findViewById(R.id.interstitialFullScreen);
    interstitialFullScreenImageView = (ImageView) advContent.findViewById(R.id.interstitialFullScreenImageView);
    interstitialDefault = (RelativeLayout) advContent.findViewById(R.id.interstitialDefault);
    interstitialDefaultImageView = (ImageView) advContent.findViewById(R.id.interstitialDefaultImageView);
    
    // This must run before the visibility check below, because it decides which container is
    // visible.
    handleAdvImageView(payAdvertiser);
    interstitialFullScreenImageView.setOnClickListener(this);
    interstitialDefaultImageView.setOnClickListener(this);
    wholeContent.addView(advContent);
    if (interstitialFullScreen.getVisibility() == View.VISIBLE){
      advContent.setPadding(crossWidth/2, crossWidth/2, crossWidth/2, crossWidth/2);
      // RelativeLayout converts these plain params to its own type on addView, so the following
      // cast succeeds and pins the button to the right edge.
      wholeContent.addView(fullScreenCloseButton, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      ((RelativeLayout.LayoutParams)fullScreenCloseButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    } else {
      // The default layout uses the close button defined in the inflated layout instead of the
      // floating one.
      defaultCloseButton = (ImageButton) advContent.findViewById(R.id.defaultCloseButton);
      defaultCloseButton.setOnClickListener(this);
    }
    this.addContentView(wholeContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    
    // Window dimming is turned off; the semi-transparent black background gives the dark backdrop
    // instead.
    getWindow().getAttributes().dimAmount = 0F;
    getWindow().setBackgroundDrawable(generateBackgroundDrawable());
    
    // The lists carry exactly one source and target pair for this report and are cleared right
    // after, so pairs don't accumulate across shows. Report errors are only logged.
    fromPackages.add(getContext().getPackageName());
    toPackages.add(payAdvertiser.getPackageName());
    try {
      Command.shownAd(fromPackages, toPackages, Command.AdType.INTERSTITIAL);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    fromPackages.clear();
    toPackages.clear();
    // Prefetches advertisers so another ad can be ready by the next showAd.
    Command.getInterstitialAd(payAdvertisers, handler);
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    // Recycling is delayed 500 ms and runs on the static handler, releasing the images shown by
    // this dialog.
    handler.sendMessageDelayed(handler.obtainMessage(Icon.RECYCLE_ICON_BITMAP_MESSAGE), 500);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    // Back closes the ad and consumes the event; other keys get the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {  
        this.dismiss();
        result = true;
    } else {
        result = super.onKeyDown(keyCode, event);
    }
    return result;
  }
  
  public void onClick(View v) {
    if (v == fullScreenCloseButton || v == defaultCloseButton) {
      dismiss();            
    } else if (v == interstitialFullScreenImageView || v == interstitialDefaultImageView) {
      // Taps within the first 1000 ms after creation are ignored, so a touch landing as the dialog
      // appears is not counted as an ad click.
      if(System.currentTimeMillis() - dlgCreateTime > 1000) {
        Util.clickAdvEvent(getContext(), appUrl, appPackageName, fromPackages, toPackages, Command.AdType.INTERSTITIAL);
        dismiss();
      }
    }
  }
  
  // Generate black background drawable
  private Drawable generateBackgroundDrawable() {
    // ShapeDrawable paints black by default; alpha 180 of 255 makes it about 70% opaque.
    RectShape rectShape = new RectShape();
    ShapeDrawable rectBgDrawable = new ShapeDrawable(rectShape);
    rectBgDrawable.setAlpha(BACKGROUND_DRAWABLE_ALPHA);
    return rectBgDrawable;
  }
  
  /**
   * In portrait (height greater than width), the vertical image fills the full-screen container;
   * in landscape, the horizontal one does. If the preferred image is missing, the other image goes
   * in the default container. For example, 1080x1920 without a vertical image shows the horizontal
   * one in the default container.
   */
  private void handleAdvImageView(PayAdvertiser payAdvertiser) {
    Icon hImgIcon = payAdvertiser.getAppHImage();
    Icon vImgIcon = payAdvertiser.getAppVImage();
    
    boolean selectHImg = false;
    boolean selectVImg = false;
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    if (dm.heightPixels > dm.widthPixels) {
      if (vImgIcon != null) {
        selectVImg = true;
        interstitialFullScreen.setVisibility(View.VISIBLE);
        interstitialDefault.setVisibility(View.GONE);
      } else {
        selectHImg = true;
        interstitialFullScreen.setVisibility(View.GONE);
        interstitialDefault.setVisibility(View.VISIBLE);
      }
    } else {
      if (hImgIcon != null) {
        selectHImg = true;
        interstitialFullScreen.setVisibility(View.VISIBLE);
        interstitialDefault.setVisibility(View.GONE);
      } else {
        selectVImg = true;
        interstitialFullScreen.setVisibility(View.GONE);
        interstitialDefault.setVisibility(View.VISIBLE);
      }
    }
    // Renders the selected image into whichever container was made visible.
    if (interstitialFullScreen.getVisibility() == View.GONE) {
      if (selectVImg) {
        vImgIcon.renderBitmap(interstitialDefaultImageView);
      } else {
        hImgIcon.renderBitmap(interstitialDefaultImageView);
      }
    } else {
      if (selectHImg) {
        hImgIcon.renderBitmap(interstitialFullScreenImageView);
      } else {
        vImgIcon.renderBitmap(interstitialFullScreenImageView);
      }
    }
  }
}
