/*
 * Receives the token string once enterprise authentication is ready.
 */
package net.garrimex.ui.listener;

public interface OnEnterpriseAuthReadyCallback {
    void onAuthReady(String token);
}
