/*
 * Renders one activity to a PNG. The activity class and intent extras come from system properties,
 * and an optional picture file is decoded into SharedState as both source and preview. After setup
 * and a drained looper, the window's decor view is measured, laid out and drawn onto a 1080x1920
 * bitmap, which is saved under target/screens/ with the activity's simple name.
 */
package run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.effects.BitmapLoader;
import app.effects.SharedState;

/**
 * The README's run command: starts -Dactivity (default the launcher) with -Dextras=key=value,...
 * (and -Dpicture=file decoded as the picked photo) on a 1080x1920 screen and writes a PNG of its
 * window to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // A class name that cannot be found throws ClassNotFoundException and fails the run.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                System.getProperty("activity", "com.draralix.CameraApp.MainMenu"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Each comma-separated entry splits at its first '=', so a value may itself contain '='.
        // Entries without '=', including the empty default, are skipped, and every value goes in
        // as a String.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("="))
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        if (System.getProperty("picture") != null) {
            SharedState.sourceBitmap = new BitmapLoader(Uri.fromFile(new File(System.getProperty("picture"))),
                    RuntimeEnvironment.getApplication().getContentResolver()).decodeBitmap();
            // The preview reuses the full decoded bitmap instead of a scaled copy.
            SharedState.previewBitmap = SharedState.sourceBitmap;
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        // Exact specs make the view fill 1080x1920 px whatever its own layout params, which
        // matches the 360x640 dp xxhdpi configuration at 3 px per dp.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/screens/" + type.getSimpleName() + ".png");
        // Creates target/screens if needed, and a PNG already saved for the same activity is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
