package app.callback;

/**
 * Called once the consent texts have been fetched, to open the privacy policy from them.
 */
public interface ConsentCallback {
    void onPrivacyPolicy();
}
