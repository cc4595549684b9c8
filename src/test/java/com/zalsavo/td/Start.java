package com.zalsavo.td;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The README's start: the game as Android starts it, with its log and the views on screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's captured log to standard output, so the stubs' log lines print
        // alongside the view tree.
        ShadowLog.stream = System.out;
        GameActivity game = Game.start().get();
        System.out.println("GameActivity resumed, views on screen:");
        print(game.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view with no id prints no id. Other ids print in hex, so an id of 255 prints as
        // id=0xff.
        String id = view.getId() == View.NO_ID ? "" : " id=0x" + Integer.toHexString(view.getId());
        System.out.println(indent + view.getClass().getName() + id + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        // Depth first: each child is indented two more spaces than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
