/*
 * Logger that writes to Android's log under the fixed tag "super", putting the class prefix in the
 * message and passing throwables through so their stack traces are logged.
 */
package com.rentetor.logger;

import android.util.Log;

public class AndroidLogger extends AbstractLogger {
    public static final String SUPER_TAG = "super";

    public void errorImpl(Class<?> tagClass, Object... objs) {
        Log.e(SUPER_TAG, getFormattedMsg(tagClass, objs));
    }

    public void errorImpl(Class<?> tagClass, Throwable t) {
        Log.e(SUPER_TAG, getTagString(tagClass), t);
    }

    public void infoImpl(Class<?> tagClass, Object... objs) {
        Log.i(SUPER_TAG, getFormattedMsg(tagClass, objs));
    }

    public void infoImpl(Class<?> tagClass, Throwable t) {
        Log.i(SUPER_TAG, getTagString(tagClass), t);
    }
}
