package com.rentetor.util;

import com.rentetor.SuperIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    /**
     * An existing directory passes; a failed mkdirs, including a file already at that path,
     * throws.
     */
    public static void makeDirs(File dir) throws SuperIOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SuperIOException("can not make dirs " + dir);
        }
    }

    /**
     * Overwrites dst. Both streams are closed even when an open, read or write fails.
     */
    public static void copyFile(File src, File dst) throws SuperIOException {
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw SuperIOException.newIOException(e);
        }
    }
}
