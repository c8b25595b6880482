/*
 * Opens the app's Facebook page on click. The click is recorded for analytics, then a fb: deep
 * link is tried, then the web page, and a toast appears only if both intents fail.
 */
package app.effects;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.draralix.CameraApp.MainMenu;

import app.analytics.Analytics;

public class FacebookClickListener implements View.OnClickListener {
    public final FilterCatalog owner;
    public final MainMenu menu;

    public FacebookClickListener(FilterCatalog owner, MainMenu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Analytics.setCustomKey("LastClick", "OpenFacebookBtn");
        try {
            // Any exception from analytics logging is swallowed, so it cannot stop the page from
            // opening.
            Analytics.tracker.logEvent("Visit facebook", new Bundle());
        } catch (Exception e) {
        }
        try {
            menu.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
        } catch (Exception e) {
            try {
                // Reached when starting the fb: intent throws, for example when no activity
                // handles that scheme; the page then opens as a web link instead.
                menu.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/example.page")));
            } catch (Exception e1) {
                Toast.makeText(menu, "Facebook app is not installed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
