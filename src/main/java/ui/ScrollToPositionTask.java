package ui;

import com.draralix.CameraApp.Preferences.Horizontal_items;

/**
 * Scrolls a list to an item once it has been laid out.
 */
public class ScrollToPositionTask implements Runnable {
    public final Horizontal_items list;
    public final int position;

    /**
     * Holds the list and index until run; post it so the scroll follows layout.
     */
    public ScrollToPositionTask(Horizontal_items list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public void run() {
        list.recyclerView.scrollToPosition(position);
    }
}
