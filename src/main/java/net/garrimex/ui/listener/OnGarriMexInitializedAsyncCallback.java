package net.garrimex.ui.listener;

/**
 * Callback for the result of asynchronous initialization.
 */
public interface OnGarriMexInitializedAsyncCallback {

    /**
     * @param ret Indicates whether initialization succeeded.
     * @param msg Result information.
     */
    void onGarriMexInitializedAsync(boolean ret, String msg);
}
