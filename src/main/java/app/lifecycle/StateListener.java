package app.lifecycle;

/**
 * Receives AppForegroundTracker's events: onBackground when the UI is hidden, onForeground on the
 * next resume after that.
 */
public interface StateListener {
    void onBackground();

    void onForeground();
}
