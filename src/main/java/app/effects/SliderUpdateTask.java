package app.effects;

import com.draralix.CameraApp.widget.autoimageslider.SliderLayout;

import java.util.List;

/**
 * Shows the gallery's names and images in the slider; runs on the UI thread.
 */
public class SliderUpdateTask implements Runnable {
    public final SliderLayout slider;
    public final List<String> names;
    public final List<String> images;

    public SliderUpdateTask(SliderLayout slider, List<String> names, List<String> images) {
        this.slider = slider;
        this.names = names;
        this.images = images;
    }

    @Override
    public void run() {
        // The lists are the listener's own, which it clears and refills on each successful load.
        slider.setPages(names, images);
    }
}
