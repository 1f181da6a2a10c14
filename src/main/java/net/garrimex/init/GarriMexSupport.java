package net.garrimex.init;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.garrimex.BuildConfig;
import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.common.ConfigDefaults;
import net.garrimex.common.Const;
import net.garrimex.common.UserSession;
import net.garrimex.config.GarriMexContext;
import net.garrimex.config.LoginConfig;
import net.garrimex.config.UserConfig;
import net.garrimex.core.net.dns.DoHResolver;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.config.StyleSheetHelper;
import net.garrimex.data.localize.config.TemplateBusinessHelper;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.data.localize.data.LocaleStringHelper;
import net.garrimex.data.localize.data.QAPairsHelper;
import net.garrimex.data.localize.data.RpaPredictionHelper;
import net.garrimex.data.localize.data.SelfServiceListHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.data.logic.auth.AuthTokenHelper;
import net.garrimex.data.logic.auth.LoginStatus;
import net.garrimex.data.logic.health.HealthCheckPoller;
import net.garrimex.data.logic.task.UnreadTaskHelper;
import net.garrimex.data.track.event.ActionTracker;
import net.garrimex.data.track.event.utils.ActionHelper;
import net.garrimex.event.Acknowledgment;
import net.garrimex.event.AsyncEventListener;
import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;
import net.garrimex.ui.listener.OnEnterpriseAuthCallback;
import net.garrimex.ui.listener.OnEnterpriseAuthReadyCallback;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.listener.OnGarriMexInitializedAsyncCallback;
import net.garrimex.ui.listener.OnLoginResultCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * The host's calls into the SDK.
 */
public class GarriMexSupport {

    /**
     * The config files that init downloads, by the ids LocalizeUtil.getFileLocation takes.
     */
    private static final int[] CONFIG_FILE_IDS = {2, 3, 11, 21, 22, 25, 100};

    public static void init(Context ctx, String appKey, String domain, String appId) {
        init(ctx, appKey, domain, appId, "", null);
    }

    public static void init(Context ctx, String appKey, String domain, String appId, String language) {
        init(ctx, appKey, domain, appId, language, null);
    }

    public static void init(Context ctx, String appKey, String domain, String appId,
                            OnGarriMexInitializedAsyncCallback callback) {
        init(ctx, appKey, domain, appId, "", callback);
    }

    /**
     * Points the SDK at the host's domain, calls the init endpoint, downloads the config files and
     * fills the config holders, starts the health check, then reports INITIALIZATION
     * {isSuccess, message} to the listener (the callback, when one is given).
     */
    public static void init(final Context ctx, String appKey, String domain, String appId, String language,
                            final OnGarriMexInitializedAsyncCallback callback) {
        if (callback != null) {
            Dispatcher.getInstance().register(EventType.INITIALIZATION, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String payload, Acknowledgment ack) {
                    JSONObject result = JsonHelper.getJsonObject(payload);
                    callback.onGarriMexInitializedAsync(result.optBoolean("isSuccess"), JsonHelper.optString(result, "message"));
                }
            });
        }
        if (TextUtils.isEmpty(appId)) {
            Dispatcher.getInstance().dispatch(EventType.INITIALIZATION, false, "appId is empty");
            return;
        }
        GarriMexContext.getInstance().setContext(ctx);
        AppConfig.appId = appId;
        AppConfig.appSecret = appKey;
        AppConfig.keyA = appKey;
        AppConfig.keyB = appId;
        AppConfig.language = TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
        AppConfig.originLanguage = AppConfig.language;
        ApiConstants.setDomain(domain);

        Runnable start = new Runnable() {
            @Override
            public void run() {
                UserSession.init(ctx);
                AuthTokenHelper.getInstance();
                requestInit();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }

    public static void login(LoginConfig config) {
        login(config, null);
    }

    /**
     * Logs the user in: an invalid id is refused with LoginStatus.STATUS_INVALID_UID and no
     * request; another user than the current one logs the current one out first. The result
     * (LoginStatus code and message) reaches the USER_LOGIN listener, which the callback, when
     * given, replaces.
     */
    public static void login(LoginConfig config, final OnLoginResultCallback callback) {
        if (callback != null) {
            Dispatcher.getInstance().register(EventType.USER_LOGIN, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String payload, Acknowledgment ack) {
                    JSONObject result = JsonHelper.getJsonObject(payload);
                    callback.onLoginResult(result.optInt("code"), JsonHelper.optString(result, "message"));
                }
            });
        }
        String userId = config.getUserId();
        if (!UserSession.isValidUserId(userId)) {
            Dispatcher.getInstance().dispatch(EventType.USER_LOGIN, LoginStatus.STATUS_INVALID_UID, "Invalid user id");
            return;
        }
        if (UserSession.isUserChanged(UserSession.userKey, userId)) {
            logout();
        }
        UserSession.updateUserId(userId);
        UserConfig userConfig = config.getUserConfig();
        if (userConfig != null) {
            UserSession.userName = userConfig.getUserName();
            UserSession.userAvatar = userConfig.getUserAvatar();
            UserSession.serverId = userConfig.getServerId();
            UserSession.extraJson = userConfig.getCustomData();
        }
        // After any pending event-log writes and the previous user's upload: is this user sampled?
        ActionHelper.INSTANCE.submit(new Runnable() {
            @Override
            public void run() {
                ActionTracker.INSTANCE.updateTargetedStatus();
            }
        });
        AuthTokenHelper.getInstance().setRequireCallback(true);
        AuthTokenHelper.getInstance().login();
    }

    /**
     * The user becomes anonymous again (the device id); the token call and refresh stop, and the
     * unread task count starts anew. A sampled user's event log is uploaded once its pending
     * writes are done.
     */
    public static void logout() {
        UnreadTaskHelper.getInstance().reset();
        ActionHelper.INSTANCE.submit(new Runnable() {
            @Override
            public void run() {
                ActionTracker.INSTANCE.syncTrackMessage();
            }
        });
        AuthTokenHelper.getInstance().logout();
    }

    /**
     * Enterprise auth: when a logged-in user needs a token, the SDK asks the host through the
     * callback, and the token the host hands back goes with the token request.
     */
    public static void setOnEnterpriseAuthCallback(final OnEnterpriseAuthCallback callback) {
        AppConfig.enterpriseAuthEnabled = true;
        Dispatcher.getInstance().register(EventType.ENTERPRISE_AUTH, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String payload, final Acknowledgment ack) {
                callback.onEnterpriseAuth(new OnEnterpriseAuthReadyCallback() {
                    @Override
                    public void onAuthReady(String token) {
                        JSONObject data = JsonHelper.getJsonObject();
                        // No token is an empty one: the token request still goes (and is refused).
                        JsonHelper.put(data, "token", token == null ? "" : token);
                        ack.acknowledge(data.toString());
                    }
                });
            }
        });
    }

    /**
     * One listener per event type; a later one replaces it.
     */
    public static void registerAsyncEventListener(EventType eventType, AsyncEventListener listener) {
        Dispatcher.getInstance().register(eventType, listener);
    }

    public static void unregisterAsyncEventListener(EventType eventType) {
        Dispatcher.getInstance().unregister(eventType);
    }

    private static void requestInit() {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "appId", AppConfig.appId);
        JsonHelper.put(params, "appKey", AppConfig.appSecret);
        JsonHelper.put(params, "language", AppConfig.language);
        JsonHelper.put(params, "deviceId", UserSession.userKey);
        JsonHelper.put(params, "sdkVersion", BuildConfig.SDK_VERSION);
        JsonHelper.put(params, "source", "android");
        GarriMexRequest.getInstance().requestPostByJson(ApiConstants.INIT_URL, params, new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String result) {
                JSONObject data = JsonHelper.getJsonObject(result);
                DoHResolver.getInstance().parseInitResponse(result);
                Const.HEALTH_CHECK_INIT_FREQ = data.optInt("healthCheckFrequency");
                HealthCheckPoller.getInstance().applyInitHealthConfig(
                        JsonHelper.optString(data, "healthCheckUrl"), Const.HEALTH_CHECK_INIT_FREQ);
                MqttConfig.getInstance().setServerUri(JsonHelper.optString(data, "mqttUrl"));
                ConfigDefaults.FeedbackConfig.enableFaqEvaluation = data.optBoolean("enableFaqEvaluation");
                downloadConfigFiles(JsonHelper.getJsonObject(data, "configFiles"));
            }

            @Override
            public void onAsyncFailure(String url, int code, String msg) {
                HealthCheckPoller.getInstance().startAfterInitFailure();
                Dispatcher.getInstance().dispatch(EventType.INITIALIZATION, false, msg);
            }
        });
    }

    /**
     * A file that fails to download keeps its earlier copy.
     */
    private static void downloadConfigFiles(JSONObject urls) {
        final AtomicInteger pending = new AtomicInteger(CONFIG_FILE_IDS.length);
        for (final int id : CONFIG_FILE_IDS) {
            String url = JsonHelper.optString(urls, String.valueOf(id));
            if (TextUtils.isEmpty(url)) {
                onConfigFileDone(pending);
                continue;
            }
            GarriMexRequest.getInstance().requestGetRaw(url, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    onConfigFileDone(pending);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            File file = new File(LocalizeUtil.getFileLocation(id));
                            file.getParentFile().mkdirs();
                            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                                sink.writeAll(response.body().source());
                            }
                        }
                    } finally {
                        response.close();
                        onConfigFileDone(pending);
                    }
                }
            });
        }
    }

    private static void onConfigFileDone(AtomicInteger pending) {
        if (pending.decrementAndGet() > 0) {
            return;
        }
        StyleSheetHelper.INSTANCE.prepareDataSource();
        TemplateBusinessHelper.INSTANCE.prepareDataSource();
        SelfServiceListHelper.INSTANCE.prepareDataSource();
        LocaleStringHelper.INSTANCE.prepareDataSource();
        QAPairsHelper.INSTANCE.prepareDataSource();
        RpaPredictionHelper.INSTANCE.prepareDataSource();
        ActionTracker.INSTANCE.prepareDataSource();
        Dispatcher.getInstance().dispatch(EventType.INITIALIZATION, true, "Success");
    }

    public static void showHelpCenter(Context context) {
        showHelpCenter(context, null);
    }

    /**
     * Opens the help center's home. faqSupportMoment names the moments at which an FAQ offers
     * customer service ("4": after the user found an article unhelpful); null for none.
     */
    public static void showHelpCenter(Context context, String faqSupportMoment) {
        Bundle bundle = new Bundle();
        bundle.putString("faq_support_moment", faqSupportMoment);
        HostActivity.start(context, HostActivity.PAGE_HELP_CENTER, bundle);
    }

    /**
     * Opens the conversation: the bot, which hands over to an agent when a ticket is open.
     */
    public static void showConversation(Context context) {
        HostActivity.start(context, HostActivity.PAGE_CONVERSATION, new Bundle());
    }

    /**
     * Opens a web page in the SDK, with the JS bridge and the SDK's storage.
     */
    public static void showUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("intent_url", url);
        HostActivity.start(GarriMexContext.getInstance().getContext(), 1009, bundle);
    }
}
