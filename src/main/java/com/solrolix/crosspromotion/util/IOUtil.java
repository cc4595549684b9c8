/*
 * File helpers: closeQuiet closes a possibly null Closeable and ignores an IOException from it.
 * saveFile writes a whole byte array to a path, logs the result and closes the stream through
 * closeQuiet in its finally block.
 */
package com.solrolix.crosspromotion.util;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * IO 相关的Util函数
 */
public class IOUtil {
    /**
     * 打印的控制台的tag
     */
    private static final String TAG = "CrossPromotionUtil";

    /**
     * 关闭资源，不用考虑异常吧
     */
    public static void closeQuiet(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException ignored) {

            }
        }
    }

    public static void saveFile(byte[] content, String path) {
        File f = new File(path);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f);
			/*
			 * 写入文件到磁盘
			 */
            fos.write(content);
            fos.close();
            Log.d(TAG, "save img success, f = " + path);
        } catch (Throwable e) {
            Log.e(TAG, "save img failed, e = " + e.toString());
            // Any failure, including one thrown during the write, deletes the file so no partial
            // file is left at the path.
            f.delete();
        } finally {
            closeQuiet(fos);
        }
    }
}
