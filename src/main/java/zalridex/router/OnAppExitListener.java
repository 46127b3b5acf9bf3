package zalridex.router;

/**
 * Called on the main thread after the delayed empty check, or on the crashing thread from the
 * crash handler.
 */
public interface OnAppExitListener {

    /**
     * this callback will be called when no activity is left running or the app crashes.
     */
    void onExitApp();
}
