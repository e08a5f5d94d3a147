/*
 * Shows one dialog at a time on a scene2d stage, styled with the game's UI skin. The single static
 * Dialog is shared by every caller, so each showDialog call first hides any visible dialog before
 * building the next one. hideDialog closes whatever is currently shown.
 */
package de.wellabex.app;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Class: DoorDialog
 *
 * This is a class to show dialogs...
 *
 */
public class DoorDialog
{
    /**
     * Refers only to the most recently built dialog; earlier dialogs are no longer reachable once
     * this is replaced.
     */
    private static Dialog dialog;

    public static void showDialog(final DoorChallenge game, Stage stage, String title, String message, boolean canBeClosed)
    {
        if (dialog != null)
        {
            if (dialog.isVisible())
                dialog.hide(null);

            dialog = null;
        }

        dialog = new Dialog(title, game.getUISkin());
        dialog.setMovable(false);
        dialog.add(message);

        // With no OK button, the dialog stays up until hideDialog runs or another showDialog
        // replaces it.
        if (canBeClosed)
        {
            final TextButton btnCloseDialog = new TextButton("OK", game.getUISkin());

            dialog.row();
            dialog.add(btnCloseDialog).height(30).width(150).padTop(10).align(Align.right);

            btnCloseDialog.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.playButtonSound();
                    dialog.hide(null);
                }
            });
        }

        dialog.show(stage);
    }

    public static void hideDialog()
    {
        if (dialog != null && dialog.isVisible())
            dialog.hide(null);
    }
}
