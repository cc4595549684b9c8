package com.solrolix.uicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.widget.EditText;

import com.zalsavo.td.Game;
import com.zalsavo.td.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogsTest {
    private GameActivity game;
    private GLSurfaceView view;

    @Before
    public void startTheGame() throws Exception {
        game = Game.start().get();
        // Dialogs take the game view so their results can be queued to the game.
        view = Game.gameView(game);
    }

    private String click(final int button) throws InterruptedException {
        // Clicking inside libgameOutput captures whatever the button's handler passes to libgame.
        return Game.libgameOutput(game, () -> ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick());
    }

    @Test
    public void messageBoxesTellTheGameTheyClosed() throws Exception {
        DHMessageBox.showMessageBox(view, game, "Level 3", "You won!", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level 3", shadowOf(dialog).getTitle());
        assertEquals("You won!", shadowOf(dialog).getMessage());
        assertEquals("libgame: onMessageBoxClose()\n", click(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());

        DHMessageBox.showMessageBox2(view, game, "Quit", "Leave the level?", "Yes", "No");
        // An empty result below means nothing reached libgame.
        assertEquals("libgame: onMessageBoxClose()\n", click(AlertDialog.BUTTON_NEGATIVE)); // "Yes"
        DHMessageBox.showMessageBox2(view, game, "Quit", "Leave the level?", "Yes", "No");
        assertEquals("", click(AlertDialog.BUTTON_POSITIVE)); // "No" only closes
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void editBoxesHandTheTrimmedTextToTheGame() throws Exception {
        DHEditBox.showEditBox(view, game, "Your name", 5);
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Your name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Only five characters are accepted, and "  Zed" reaches the game trimmed to "Zed".
        input.setText("  Zed Alpha ");
        assertEquals("  Zed", input.getText().toString()); // the length limit
        assertEquals("libgame: onEditBoxClose(Zed)\n", click(AlertDialog.BUTTON_POSITIVE));

        DHEditBox.showEditBox2(view, game, "Your name", 10, "Zed");
        input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Zed", input.getText().toString());
        // Whitespace alone trims to empty, which sends nothing to the game.
        input.setText("   ");
        assertEquals("", click(AlertDialog.BUTTON_POSITIVE));
    }
}
