package app.lifecycle;

/**
 * Receives AppForegroundTracker's events: onStarted when the UI is hidden, onStopped on the next
 * resume after that.
 */
public interface StateListener {
    void onStarted();

    void onStopped();
}
