/*
 * Dialog click listener that finishes the MainMenu it was built with, whichever button was
 * pressed.
 */
package app.effects;

import android.content.DialogInterface;

import com.draralix.CameraApp.MainMenu;

public class ExitMenuListener implements DialogInterface.OnClickListener {
    public final MainMenu menu;

    public ExitMenuListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menu.finish();
    }
}
