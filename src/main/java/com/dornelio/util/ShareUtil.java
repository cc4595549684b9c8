package com.dornelio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareUtil {

    public static void share(Activity context, String filePath) {
        share(context, null, null, ShareMsgType.Empty, filePath);
    }

    public static void share(Activity context, String score, String filePath) {
        share(context, score, null, ShareMsgType.Score, filePath);
    }

    public static void share(Activity context, String score, String mode,
            String filePath) {
        share(context, score, mode, ShareMsgType.ScoreMode, filePath);
    }

    public static void share(Activity context, String score, String mode,
            ShareMsgType type, String filePath) {
        String content = type.format(context, score, mode);
        shareInternal(context, content, filePath);
    }

    public static void shareInternal(Activity context, String content,
            String filename) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (filename != null) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + filename));
        } else {
            intent.setType("text/plain");
        }
        if (content != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        
        // Exceptions from starting the activity are not caught here and reach the caller.
        context.startActivity(intent);
    }

    public static void shareForResult(Activity context, String filePath,
            int requestCode) {
        shareForResult(context, null, null, ShareMsgType.Empty, filePath,
                requestCode);
    }

    public static void shareForResult(Activity context, String score,
            String filePath, int requestCode) {
        shareForResult(context, score, null, ShareMsgType.Score, filePath,
                requestCode);
    }

    public static void shareForResult(Activity context, String score,
            String mode, String filePath, int requestCode) {
        shareForResult(context, score, mode, ShareMsgType.ScoreMode, filePath,
                requestCode);
    }

    /**
     * Same message building as share, but the result is routed back to the activity's
     * onActivityResult.
     */
    public static void shareForResult(Activity context, String score,
            String mode, ShareMsgType type, String filePath, int requestCode) {
        String content = type.format(context, score, mode);
        shareInternalForResult(context, content, filePath, requestCode);
    }

    public static void shareInternalForResult(Activity context, String content,
            String filename, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (filename != null) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + filename));
        } else {
            intent.setType("text/plain");
        }
        if (content != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }

        // The requestCode comes back to the activity's onActivityResult when the chosen app
        // returns.
        context.startActivityForResult(intent, requestCode);
    }

}
