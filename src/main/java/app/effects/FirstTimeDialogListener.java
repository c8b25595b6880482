/*
 * Dialog click handler that records the first-time flag in shared preferences, then resumes
 * MainMenu startup after a short delay.
 */
package app.effects;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.draralix.CameraApp.MainMenu;

public class FirstTimeDialogListener implements DialogInterface.OnClickListener {
    public final MainMenu menu;
    public final SharedPreferences.Editor editor;

    public FirstTimeDialogListener(MainMenu menu, SharedPreferences.Editor editor) {
        this.menu = menu;
        this.editor = editor;
    }

    public void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("done_first_time",true);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        // new Handler() binds to the calling thread's Looper, so continueStartup runs on that
        // thread 150 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                menu.continueStartup();
            }
        }, 150);
    }
}
