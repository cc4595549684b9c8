/*
 * Copies an image asset into a file named after the package, in a folder on external storage, so
 * other apps can attach it to a share. The folder is given a .nomedia file. getShareFileFromAsset
 * returns the file's absolute path, or null when an IOException occurs. A static flag makes calls
 * after the first in a process reuse any existing file without checking it. The first call
 * compares sizes and copies again when they differ.
 */
package com.dornelio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareFileUtil {
    /**
     * Process-wide flag, set on the first getShareFileFromAsset call and never reset.
     */
    private static boolean _isChecked = false;

    private static final String FILE_NOMEDIA = ".nomedia";
    private static final String FILE_FOLDER = "gamestudio/promptImgs/";

    private static void prepareDirectory() throws IOException {
        File destFolder = new File(Environment.getExternalStorageDirectory(),
                FILE_FOLDER);
        prepareNoMediaDirectory(destFolder);
    }

    /**
     * If a plain file occupies the folder path, it is deleted and a directory is created in its
     * place. An empty .nomedia file is then created if one is absent. The boolean results of
     * mkdirs and delete are ignored.
     */
    public static void prepareNoMediaDirectory(File destFolder)
            throws IOException {
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        } else if (destFolder.isFile()) {
            destFolder.delete();
            destFolder.mkdirs();
        }

        File nomediaFile = new File(destFolder, FILE_NOMEDIA);
        if (!nomediaFile.exists()) {
            nomediaFile.createNewFile();
        }
    }

    public static String getShareFileFromAsset(Context context,
            String fileInAsset) {
        InputStream inputStream = null;
        BufferedOutputStream out = null;
        try {
            // For package "com.a.b", the path is <external
            // storage>/gamestudio/promptImgs/com.a.b.jpg.
            File tempf = new File(Environment.getExternalStorageDirectory(),
                    FILE_FOLDER + context.getPackageName() + ".jpg");

            if (_isChecked && tempf.exists()) {
                return tempf.getAbsolutePath();
            }
            _isChecked = true;

            AssetManager am = context.getResources().getAssets();
            inputStream = am.open(fileInAsset);

            // The lengths are taken from available() on the asset stream and on the copy. If they
            // are equal, the copy is reused; otherwise it is deleted and rewritten below.
            if (tempf.exists()) {
                int inputLenght = inputStream.available();

                InputStream outputStream = new FileInputStream(tempf);
                int outputLenght = outputStream.available();
                closeQuietly(outputStream);

                if (inputLenght == outputLenght) {
                    closeQuietly(inputStream);
                    return tempf.getAbsolutePath();
                } else {
                    tempf.delete();
                }
            }

            if (!tempf.exists()) {
                // The folder and .nomedia file must exist before the FileOutputStream opens, or
                // the open fails.
                prepareDirectory();
                byte[] buffer = new byte[4096];
                BufferedInputStream in = new BufferedInputStream(inputStream,
                        8192);
                out = new BufferedOutputStream(
                        new FileOutputStream(tempf), 8192);
                int readed = 0;

                // Copies in 4096-byte chunks until read returns -1 at the end of the asset.
                while ((readed = in.read(buffer)) != -1) {
                    out.write(buffer, 0, readed);
                }
                out.flush();
                closeQuietly(in);
                closeQuietly(out);
            }

            return tempf.getAbsolutePath();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            // Closes the streams on the error path as well. Closing them again after a successful
            // copy is harmless because closeQuietly ignores IOException.
            closeQuietly(inputStream);
            closeQuietly(out);
        }

        return null;
    }

    /**
     * A null argument is skipped, and any IOException from close is swallowed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {        
        }
    }
}
