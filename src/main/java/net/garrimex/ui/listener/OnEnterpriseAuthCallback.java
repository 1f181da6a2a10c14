/*
 * Asks the implementer to authenticate, passing the callback that receives the token.
 */
package net.garrimex.ui.listener;

public interface OnEnterpriseAuthCallback {
    void onEnterpriseAuth(OnEnterpriseAuthReadyCallback onEnterpriseAuthReadyCallback);
}
