/*
 * Single no-argument callback signalling that some work has completed.
 */
package app.callback;

public interface CompletionCallback {
    void onComplete();
}
