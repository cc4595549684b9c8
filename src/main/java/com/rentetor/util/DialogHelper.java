package com.rentetor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper {

    /**
     * One positive button and no icon; the dialog closes only through that button.
     */
    public static void showButtonDialog(Activity activity, String msg, String title, String button,
            DialogAction action) {
        newBuilder(activity, msg, title, -1).setPositiveButton(button, onClick(action)).show();
    }

    /**
     * button1 is the negative button, button2 the positive one; iconId is an icon's resource id, or -1 for none.
     */
    public static void show2ButtonDialog(Activity activity, String msg, String title, String button1,
            String button2, DialogAction action1, DialogAction action2, int iconId) {
        newBuilder(activity, msg, title, iconId).setNegativeButton(button1, onClick(action1))
                .setPositiveButton(button2, onClick(action2)).show();
    }

    private static AlertDialog.Builder newBuilder(Activity activity, String msg, String title, int iconId) {
        // Not cancelable, so neither the back key nor a touch outside closes it; only a button
        // does.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg).setTitle(title)
                .setCancelable(false);
        // -1 means no icon; any other value goes to setIcon as a resource id.
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        return builder;
    }

    /**
     * A null action only closes the dialog.
     */
    private static DialogInterface.OnClickListener onClick(final DialogAction action) {
        if (action == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.doAction();
            }
        };
    }
}
