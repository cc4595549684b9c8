package com.zalsavo.td;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android does, and reads what reaches libgame. */
public class Game {

    /** The launcher activity from the manifest, through create, start and resume. */
    @SuppressWarnings("unchecked")
    public static ActivityController<GameActivity> start() throws Exception {
        // The launcher is resolved from the manifest, so whichever activity the manifest declares
        // is the one started.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // asSubclass fails at once if the launcher is not a GameActivity.
        Class<? extends GameActivity> activity = Class.forName(launcher.activityInfo.name).asSubclass(GameActivity.class);
        return (ActivityController<GameActivity>) Robolectric.buildActivity(activity, main).setup();
    }

    /** Runs the job and returns the lines libgame wrote meanwhile, once the game view's queue has run them. */
    public static String libgameOutput(Activity game, Runnable job) throws InterruptedException {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // libgame's lines arrive on System.err, so only that stream is captured.
        System.setErr(new PrintStream(out, true));
        try {
            job.run();
            idle();
            final CountDownLatch done = new CountDownLatch(1);
            // The marker runs after everything queued to the game view before it, and the wait is
            // capped at 10 seconds without failing, so a timeout returns whatever had arrived.
            gameView(game).queueEvent(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** The engine's game view, the first view of the content. */
    public static GLSurfaceView gameView(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // This relies on the layout nesting content, then a container, then the GLSurfaceView, and
        // any other layout breaks the cast.
        return (GLSurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for work that other threads post to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds, after which it returns quietly, so callers
        // must assert the condition afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** What was logged under the tag, a line each. */
    public static String logs(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }
}
