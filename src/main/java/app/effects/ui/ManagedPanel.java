package app.effects.ui;

/**
 * A panel started and stopped with its screen: start loads the stored value, stop saves what is
 * not saved yet.
 */
public interface ManagedPanel {
    void start();

    /**
     * Default stop and release do nothing; override them when there is state to save or free.
     */
    default void stop() {
    }

    default void release() {
    }
}
