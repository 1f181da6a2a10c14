/*
 * Reports a login outcome as an integer code with descriptive text.
 */
package net.garrimex.ui.listener;

public interface OnLoginResultCallback {
    void onLoginResult(int resultCode, String resultDesc);
}
