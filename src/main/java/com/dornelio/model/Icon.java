/*
 * Holds an image URL and keeps the image in three places: a soft-referenced Bitmap in memory, a
 * PNG file named from the URL, and the network. renderBitmap tries memory, then the file, then
 * starts one download. That download saves the file and sets the view only if the view's tag still
 * holds this URL. downloadIcon prefetches to file without a view, isIconDownload reports whether
 * the file exists, and recycleIcon frees the memory copy.
 */
package com.dornelio.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dornelio.DorneLio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

// Bean for storing icon parameters
public class Icon {
  /**
   * Directory name used under external storage and for the private app directory.
   */
  private static final String DIRECTORY_PICTURES = "DorneLio";
  
  /**
   * Message codes; RECYCLE_ICON_BITMAP_MESSAGE is handled by InterstitialAd's handler.
   */
  public static final int COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE = 4097;
  public static final int RECYCLE_ICON_BITMAP_MESSAGE = 4098;
  
  String mIconUrl;
  private AsyncHttpClient client = new AsyncHttpClient();
  /**
   * Starts empty, and the garbage collector may clear it at any time, so every reader rechecks
   * get() for null.
   */
  private SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(null);
  /**
   * Stops renderBitmap from starting a second download for this icon while one is running.
   */
  private boolean isDownloadingBitmap = false;

  public Icon() {
  }

  public Icon(String iconUrl) {
    mIconUrl = iconUrl;
  }

  public SoftReference<Bitmap> getBitmapReference() {
    return bitmapReference;
  }

  public void setBitmapReference(SoftReference<Bitmap> bitmapReference) {
    this.bitmapReference = bitmapReference;
  }

  public String getIconUrl() {
    return mIconUrl;
  }

  public void setIconUrl(String iconUrl) {
    mIconUrl = iconUrl;
  }
  
  /**
   * After recycling, the reference is replaced so a later render loads from file instead of
   * drawing a recycled bitmap.
   */
  public static void recycleIcon(Icon icon) {
    if (icon != null) {
      SoftReference<Bitmap> bitmapReference = icon.getBitmapReference();
      Bitmap bitmap = bitmapReference.get();
      if (bitmap != null) {
        bitmap.recycle();
        icon.setBitmapReference(new SoftReference<Bitmap>(null));
      }
    }
  }
  
  // Render icon bitmap on the given imageView
  public void renderBitmap(final ImageView imageView) {
    // The tag records which URL the view should show, so the async callback can detect that the
    // view was reused for another icon.
    imageView.setTag(mIconUrl);
    Bitmap bitmap = bitmapReference.get();
    if (bitmap == null) {
      bitmap = getBitmapFromFile();
      if (bitmap != null) {
        bitmapReference = new SoftReference<Bitmap>(bitmap);
        imageView.setImageBitmap(bitmap);
      } else {
        if (!isDownloadingBitmap) {
          isDownloadingBitmap = true;
          // Created on the calling thread, so the bitmap is set on the view from that thread's
          // looper.
          final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
              final Bitmap bitmap = (Bitmap)msg.obj;
              imageView.setImageBitmap(bitmap); 
            }
          };
          client.get(mIconUrl, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess (byte[] fileData) {
              // Clearing the flag lets a later call retry.
              if (fileData == null) {
                isDownloadingBitmap = false;
              } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
                if (bitmap != null) {
                  bitmapReference = new SoftReference<Bitmap>(bitmap);
                  writeIcon2File(bitmap);
                  String tag = (String)imageView.getTag();
                  // A view retagged for another URL while this download ran is left unchanged.
                  if (tag != null && tag.equals(mIconUrl)) {
                    handler.sendMessage(handler.obtainMessage(0, bitmap));
                  }
                }
                isDownloadingBitmap = false;
              }
            }
  
            @Override
            public void onFailure (Throwable error, String content) {
              isDownloadingBitmap = false;
            }
          });
        }
      }
    } else {
      imageView.setImageBitmap(bitmap);
    }
  }
  
  // Render icon bitmap for imageView, showing the default image until the bitmap is available
  public static void drawIcon(Icon icon, ImageView imageView, int defaultImageResource) {
	// renderBitmap loads from file synchronously, so an empty reference afterwards means a
	// download is pending; the default image shows until the download replaces it.
	if (icon != null) {
	  imageView.setTag(icon.getIconUrl());
	  icon.renderBitmap(imageView);
	  if (icon.getBitmapReference().get() == null) {
	    imageView.setImageResource(defaultImageResource);
	  }
	} else {
	  imageView.setTag(null);
	  imageView.setImageResource(defaultImageResource);
	}
  }
  
  /**
   * Checks only that the file exists, not that it decodes.
   */
  public boolean isIconDownload() {
    return new File(getIconFilePath()).exists();
  }
  
  /**
   * Always fetches, saves the decoded image to file and, when a handler is given, sends
   * COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE. An undecodable image still sends the message but writes
   * no file.
   */
  public void downloadIcon(final Handler handler) {
    client.get(mIconUrl, new BinaryHttpResponseHandler() {
      @Override
      public void onSuccess (byte[] fileData) {
        if (fileData == null) {
          isDownloadingBitmap = false;
        } else {
          Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
          if (bitmap != null) {
            bitmapReference = new SoftReference<Bitmap>(bitmap);
            writeIcon2File(bitmap);
          }
          isDownloadingBitmap = false;
          if (handler != null) {
            handler.sendMessage(handler.obtainMessage(COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE));
          }
        }
      }
  
      @Override
      public void onFailure (Throwable error, byte[] binaryData) {
        error.printStackTrace();
        isDownloadingBitmap = false;
      }
    });
  }
  
  // Get bitmap from file
  public Bitmap getBitmapFromFile() {
    Bitmap bitmap = null;
    try {
      // decodeFile returns null when the file is missing or undecodable, which callers treat as
      // not cached.
      bitmap = BitmapFactory.decodeFile(getIconFilePath());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }
  
  // Write icon bitmap to icon file, return true if operation is success
  private boolean writeIcon2File(Bitmap bitmap) {
    boolean result = false;
    FileOutputStream fileOutputstream;
    try {
      fileOutputstream = new FileOutputStream(getIconFilePath());
      // Always saved as PNG, whatever the URL's extension; the quality value is ignored for
      // lossless PNG. Returns true only if the stream also closes.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputstream);
      try {
        fileOutputstream.close();
        result = true;
      } catch (IOException e) {
      }
    } catch (FileNotFoundException e) {        
    }
    return result;
  }
  
  /**
   * External storage is preferred; the private app directory is the fallback when it is unmounted
   * or its folder can't be created.
   */
  private String getIconDirectoryPath() {
    String iconDirectory = getSdCardIconPath();
    if (iconDirectory == null) {
      iconDirectory = getInternalStorageIconPath();
    }
    return iconDirectory;
  }
  
  // Get internal storage path
  private String getInternalStorageIconPath() {
    // getDir creates the directory if it doesn't exist.
    return DorneLio.getContext().getDir(DIRECTORY_PICTURES, Context.MODE_PRIVATE).getAbsolutePath(); 
  }
  
  // Get SD card path
  private String getSdCardIconPath() {
    String sdCardStorage = null;
    
    // Get rid of the situation that external storage unmount
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File externalStorage = Environment.getExternalStorageDirectory();
      if (externalStorage != null) {
        StringBuilder sb = new StringBuilder(externalStorage.getAbsolutePath());
        sb.append("/"); 
        sb.append(DIRECTORY_PICTURES);
        File sdCardStorageFile = new File(sb.toString());
        
        // The .nomedia file keeps the media scanner from listing these images in galleries.
        if (sdCardStorageFile.exists() || sdCardStorageFile.mkdirs()) {
          // Make sure the SD card is really can be accessed 
          if (sdCardStorageFile.exists()) {
            File nomedia = new File(sb.toString() + "/.nomedia");
            if (!nomedia.exists()) {
              try {
                nomedia.createNewFile();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
          sdCardStorage = sb.toString();
        }
      }
    }
    return sdCardStorage;
  }
  
  // If there is an extension, delete the extension.
  // Otherwise, do nothing
  private String deleteIconFileNameExtention(String iconFileName, String extension) {
	// Strips the extension only when it ends the name: "pic.png" becomes "pic", while "pic.png.x"
	// stays unchanged.
	int iconFileNameLength = iconFileName.length();
    int extentionLength = extension.length();
    String operatedIconFileName = iconFileName;
    if (iconFileName.contains(extension)) {
      if (iconFileName.lastIndexOf(extension) == iconFileNameLength - extentionLength) {
        operatedIconFileName = iconFileName.substring(0,
            iconFileNameLength - extentionLength);
      }
    }
    return operatedIconFileName;
  }
  
  // Get icon file path by iconUrl
  private String getIconFilePath() {
    String iconFileName = mIconUrl.replace(':', '-').replace('/', '-');
    iconFileName = deleteIconFileNameExtention(iconFileName, ".png");
    iconFileName = deleteIconFileNameExtention(iconFileName, ".jpg");
    iconFileName = deleteIconFileNameExtention(iconFileName, ".jpeg");
    return getIconDirectoryPath() + "/" + iconFileName;
  }
}
