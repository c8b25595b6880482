package callbacks;

/**
 * What runs once a screen may be left; action names what leaving leads to.
 */
public abstract class DoneCallback {
    /**
     * Fixed at construction, for the subclass's onDone to act on.
     */
    public final int action;

    public DoneCallback(int action) {
        this.action = action;
    }

    public abstract void onDone();
}
