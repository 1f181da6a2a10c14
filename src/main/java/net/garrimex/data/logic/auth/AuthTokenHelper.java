/*
 * Obtains the access token held in UserSession and caches it in preferences. login starts the
 * periodic refresh timer, then either reuses an unexpired cached token or fetches a new one.
 * fetchToken either asks the host for an enterprise token through an ENTERPRISE_AUTH dispatch,
 * which comes back through onAuthReady, or posts straight to the auth endpoint. A successful
 * response is cached per app, auth mode and user, stored in UserSession, and announced. The lazy
 * singleton registers itself as the refresh timer's listener, so each tick reruns login.
 */
package net.garrimex.data.logic.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.retry.RetryBase;
import net.garrimex.core.net.http.retry.RetryHandler;
import net.garrimex.core.net.http.util.cypher.CypherHelper;
import net.garrimex.core.net.http.util.interceptor.signing.ServerTime;
import net.garrimex.core.net.json.JsonHelper;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.crash.logger.GarriMexCrashLogger;
import net.garrimex.data.event.AuthTokenReadyEvent;
import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.SpUtil;

import okhttp3.Call;

import org.json.JSONObject;

public class AuthTokenHelper extends RetryBase implements RefreshTokenHandler.IOnRefreshTokenListener {
    private static final String KEY_TOKEN = "sp_token";
    private static final String KEY_EXPIRE_AT = "sp_expire_at";

    /**
     * Set to request one USER_LOGIN dispatch; it is cleared only after a dispatch actually reaches
     * a listener.
     */
    public boolean requireCallback;

    private final RetryHandler retryHandler;
    private final RefreshTokenHandler refreshTokenHandler;
    /**
     * Handle of the in-flight auth request, kept so that a newer fetch or a logout can cancel it.
     */
    private Call lastRequest;

    private static AuthTokenHelper sInstance;

    private AuthTokenHelper() {
        retryHandler = new RetryHandler(this, 10);
        refreshTokenHandler = RefreshTokenHandler.getInstance();
        refreshTokenHandler.setOnTokenRefreshHandler(this);
    }

    public static AuthTokenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AuthTokenHelper();
        }
        return sInstance;
    }

    public void prepare() {
    }

    private static boolean isEnterpriseAuth() {
        // Enterprise mode requires both the config flag and a registered ENTERPRISE_AUTH listener
        // that can answer the request.
        return AppConfig.enterpriseAuthEnabled && Dispatcher.getInstance().hasListener(EventType.ENTERPRISE_AUTH);
    }

    private static boolean isNonAnonymous() {
        // A user whose key equals the device id is treated as anonymous and always gets a plain
        // server token.
        return !UserSession.userKey.equals(DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()));
    }

    public void setRequireCallback(boolean value) {
        this.requireCallback = value;
    }

    public void login() {
        // start does nothing when the timer is already running, so repeated logins do not stack
        // timers.
        refreshTokenHandler.start();
        if (isTokenAvailable()) {
            UserSession.accessToken = getCachedToken();
            onLoginResultCallback(LoginStatus.STATUS_SUCCESS, "Success");
        } else {
            fetchToken();
        }
    }

    public void logout() {
        if (lastRequest != null) {
            lastRequest.cancel();
        }
        // Resets UserSession after cancelling the pending request; the cached token in preferences
        // is left in place.
        UserSession.init(GarriMexContext.getInstance().getContext());
        refreshTokenHandler.stop();
    }

    private static String buildPrefKey(String key) {
        // Keys are scoped by app id, auth mode and user key. For example, app A1 in plain mode
        // with user u9 gives A1_garrimex_sp_token_u9, so switching the user or the mode reads a
        // different cache.
        return String.format("%s_%s_%s_%s", AppConfig.appId, isEnterpriseAuth() ? "auth" : "garrimex", key, UserSession.userKey);
    }

    private static String getCachedToken() {
        return SpUtil.getInstance().getString(buildPrefKey(KEY_TOKEN));
    }

    /**
     * Verify whether the token is available.
     *
     * @return {@code true} if token is available.
     */
    public static boolean isTokenAvailable() {
        long expireAt = SpUtil.getInstance().getLong(buildPrefKey(KEY_EXPIRE_AT), 0);
        // Requires both a non-empty token and a server-corrected time before expiresAt; a stored
        // expiry of 0 always fails.
        return !TextUtils.isEmpty(getCachedToken()) && (ServerTime.getCorrectedTime() < expireAt);
    }

    /**
     * Get the Device Key.
     *
     * @return The Device Key.
     */
    private static String getDeviceKey() {
        String deviceId = DeviceUuidFactory.id(GarriMexContext.getInstance().getContext());
        String param = String.format("deviceId=%s&appId=%s", deviceId, AppConfig.appId);
        // The device key is the MD5 hex of "deviceId=<id>&appId=<appId>", so it is stable for a
        // given device and app.
        return CypherHelper.md5Hex(param);
    }

    /**
     * Get the params for login request.
     *
     * @return the request params.
     */
    private static JSONObject getRequestParams(String enterpriseToken) {
        Context ctx = GarriMexContext.getInstance().getContext();
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "appId", AppConfig.appId);
        JsonHelper.put(params, "deviceKey", getDeviceKey());
        JsonHelper.put(params, "userId", UserSession.userKey);
        JsonHelper.put(params, "serverToken", enterpriseToken);
        JsonHelper.put(params, "applicationVersion", AppInfoUtil.getAppVersion(ctx));
        JsonHelper.put(params, "enterpriseAuthVersion", "2.0");
        return params;
    }

    private void onLoginResultCallback(int code, String status) {
        // AuthTokenReadyEvent is posted on every success, whatever requireCallback says; failures
        // reach only the dispatcher path.
        if (code == LoginStatus.STATUS_SUCCESS) {
            EventBus.getDefault().post(new AuthTokenReadyEvent());
        }
        if (requireCallback) {
            EventType type = EventType.USER_LOGIN;
            Dispatcher dispatcher = Dispatcher.getInstance();
            if (dispatcher.hasListener(type)) {
                dispatcher.dispatch(type, code, status);
                // Cleared only after delivery, so a result that finds no listener leaves the
                // request pending for the next result.
                requireCallback = false;
            }
        }
    }

    /**
     * Get token from the enterprise or the server.
     */
    public void fetchToken() {
        // Outside enterprise mode, or for anonymous users, the server issues a token with an empty
        // serverToken.
        if (isEnterpriseAuth() && isNonAnonymous()) {
            fetchTokenFromEnterprise();
        } else {
            fetchTokenFromServer("");
        }
    }

    /**
     * Sends an ENTERPRISE_AUTH event for requesting the enterprise auth token, which is
     * handed back through {@link AuthTokenHelper#onAuthReady(String)}.
     */
    public void fetchTokenFromEnterprise() {
        Dispatcher.getInstance().dispatch(EventType.ENTERPRISE_AUTH);
    }

    /**
     * @param serverToken the enterprise token sent along with the request, may be empty.
     */
    public void fetchTokenFromServer(final String serverToken) {
        // Only one auth request is kept alive; a newer fetch cancels the older one.
        if (lastRequest != null) {
            lastRequest.cancel();
        }
        lastRequest = GarriMexRequest.getInstance().requestPostByJson(ApiConstants.authTokenUrl, getRequestParams(serverToken), new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // A success resets the retry state before the token is stored.
                retryHandler.reset();
                JSONObject response = JsonHelper.getJsonObject(result);
                String token = JsonHelper.optString(response, "userToken");
                // A missing expiresAt is stored as 0, so the cached token counts as expired on the
                // next isTokenAvailable check.
                long expireAt = response.optLong("expiresAt", 0);

                // Save the expireAt and token into the preference.
                SpUtil.getInstance().put(buildPrefKey(KEY_TOKEN), token);
                SpUtil.getInstance().put(buildPrefKey(KEY_EXPIRE_AT), expireAt);

                UserSession.accessToken = token;
                onLoginResultCallback(LoginStatus.STATUS_SUCCESS, "Success");
            }

            @Override
            public void onFailure(String url, int errorCode, String errorMsg) {
                // The failure goes first to the RetryHandler built with this instance and is then
                // logged as a warning.
                retryHandler.onRequestFailed(errorCode, errorMsg);
                // Keep the enterprise token out of the crash log.
                JSONObject params = getRequestParams(serverToken);
                params.remove("serverToken");
                GarriMexCrashLogger.warn(errorMsg, new UnknownError(params.toString()));
            }
        });
    }

    @Override
    public void onRefreshToken() {
        login();
    }

    @Override
    public void onRetry() {
        // A retry reruns the full mode choice, so an enterprise user asks the host for a fresh
        // enterprise token again.
        fetchToken();
    }

    @Override
    public void onRetryComplete(int code, String errorMsg) {
        // Reports the given message as STATUS_AUTH_ERROR; the incoming code is not passed on.
        onLoginResultCallback(LoginStatus.STATUS_AUTH_ERROR, errorMsg);
    }

    /**
     * Called when the enterprise token is available.
     *
     * @param token the enterprise token.
     */
    public void onAuthReady(String token) {
        if (TextUtils.isEmpty(token)) {
            Log.e("GarriMex", "Enterprise token is empty, generating auth token on our own.");
        }
        // An empty enterprise token is only logged; the request still goes out with it, as in the
        // non-enterprise path.
        fetchTokenFromServer(token);
    }
}
