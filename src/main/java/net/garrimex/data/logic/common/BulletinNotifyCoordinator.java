/*
 * Decides whether a notify message should open the announcement popup, and cancels bulletin
 * loading when the SDK is dismissed. handleNotifyMessage runs a chain of guards in a set order:
 * message type, app-level topic, any popup already showing, and the bulletin config flag. Only
 * after every guard passes does it either run an injected action or show the dialog on a live
 * activity. The singleton holds only null collaborators, so each resolver falls back to its
 * app-wide source. createForTest lets each collaborator be replaced on its own.
 */
package net.garrimex.data.logic.common;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.mqtt.config.MqttTopicConfig;
import net.garrimex.data.localize.data.BulletinDataHelper;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.helper.AnnouncementDialogHelper;
import net.garrimex.ui.helper.AnnouncementPagerDialogHelper;

import org.json.JSONObject;

public final class BulletinNotifyCoordinator {

    /**
     * This is the only type handleNotifyMessage acts on, and equals makes the match
     * case-sensitive.
     */
    private static final String TYPE_CLIENT_BULLETIN_REFRESH = "clientBulletinRefresh";

    public interface IsShowingSupplier {
        boolean isShowing();
    }

    public interface ActivitySupplier {
        @Nullable
        Activity getActivity();
    }

    /**
     * When non-null, this replaces the topic from MqttTopicConfig; it stays null in the singleton.
     */
    @Nullable
    private final String fixedAppLevelNotifyTopic;
    @Nullable
    private final IsShowingSupplier isShowingSupplier;
    @Nullable
    private final ActivitySupplier activitySupplier;
    /**
     * When non-null, it runs in place of the activity lookup and dialog, so the null and
     * isFinishing checks on the activity are skipped.
     */
    @Nullable
    private final Runnable showAction;

    private BulletinNotifyCoordinator(
            @Nullable String fixedAppLevelNotifyTopic,
            @Nullable IsShowingSupplier isShowingSupplier,
            @Nullable ActivitySupplier activitySupplier,
            @Nullable Runnable showAction) {
        this.fixedAppLevelNotifyTopic = fixedAppLevelNotifyTopic;
        this.isShowingSupplier = isShowingSupplier;
        this.activitySupplier = activitySupplier;
        this.showAction = showAction;
    }

    private static final class Holder {
        /**
         * Every argument is null, so each resolver uses its global fallback.
         */
        private static final BulletinNotifyCoordinator INSTANCE = new BulletinNotifyCoordinator(null, null, null, null);
    }

    public static BulletinNotifyCoordinator getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Any argument left null keeps the default lookup for that one collaborator only.
     */
    @NonNull
    public static BulletinNotifyCoordinator createForTest(
            @Nullable String fixedAppLevelNotifyTopic,
            @Nullable IsShowingSupplier isShowingSupplier,
            @Nullable ActivitySupplier activitySupplier,
            @Nullable Runnable showAction) {
        return new BulletinNotifyCoordinator(fixedAppLevelNotifyTopic, isShowingSupplier, activitySupplier, showAction);
    }

    /**
     * An injected supplier takes precedence, and AnnouncementPagerDialogHelper is not consulted at
     * all.
     */
    private boolean isPopupShowing() {
        if (isShowingSupplier != null) {
            return isShowingSupplier.isShowing();
        }
        return AnnouncementPagerDialogHelper.isAnyShowing();
    }

    @Nullable
    private Activity resolveActivity() {
        if (activitySupplier != null) {
            return activitySupplier.getActivity();
        }
        return HostActivity.getHostActivity();
    }

    private String resolveAppLevelNotifyTopic() {
        if (fixedAppLevelNotifyTopic != null) {
            return fixedAppLevelNotifyTopic;
        }
        return MqttTopicConfig.getInstance().getAppLevelNotifyTopic();
    }

    /**
     * The guards are ordered cheapest first; for example, {"type":"clientBulletinRefresh"}
     * arriving on some other topic returns at the topic check, before any popup or config lookup.
     */
    public void handleNotifyMessage(String fullTopic, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(fullTopic)) {
            return;
        }

        // A missing type key yields the "" default, which the empty check below rejects.
        String type = jsonObject.optString("type", "");
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (!TYPE_CLIENT_BULLETIN_REFRESH.equals(type)) {
            return;
        }

        // The full topic must equal the resolved one exactly; no wildcard or prefix matching is
        // done.
        if (!fullTopic.equals(resolveAppLevelNotifyTopic())) {
            return;
        }

        // A refresh is dropped while a popup is already up, so dialogs never stack.
        if (isPopupShowing()) {
            return;
        }

        if (!AppConfig.isBulletinEnabled) {
            return;
        }

        if (showAction != null) {
            showAction.run();
            return;
        }

        Activity activity = resolveActivity();
        // A finishing activity cannot host a new dialog, so the refresh is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AnnouncementDialogHelper.showAnnouncementDialog(activity);
    }

    /**
     * This cancels both the HTTP request keyed by BULLETIN_LIST and the helper's own fetch; any
     * popup already on screen is left alone.
     */
    public void resetForSDKDismiss() {
        GarriMexRequest.getInstance().cancelRequest(ApiConstants.BULLETIN_LIST);
        BulletinDataHelper.INSTANCE.cancelInFlightFetch();
    }
}
