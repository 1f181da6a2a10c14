/*
 * Fetches the bulletin list from the server, keeps only entries whose effective window contains
 * the corrected server time and that have a title or content, and hands the result to callbacks.
 * Calls that overlap share one request: callbacks queue under fetchLock while a request is
 * outstanding, and its completion drains them all at once. Shown ids and viewed ids are persisted
 * per app and user through SpUtil as JSON arrays. The popup path records new bulletins as shown
 * locally, while markBulletinsAsRead reports unseen ids to the server and stores them only once
 * the server accepts them.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.common.ConfigDefaults;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.util.interceptor.signing.ServerTime;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.init.AnnouncementEntity;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public enum BulletinDataHelper {

    INSTANCE;

    private static final String SHOWN_IDS_STORAGE_PREFIX = "announcement_shown_";
    private static final String VIEWED_IDS_STORAGE_PREFIX = "announcement_viewed_";

    /**
     * Guards fetchInFlight and pendingCallbacks together; every read or write of either happens
     * inside this lock.
     */
    private final Object fetchLock = new Object();
    /**
     * True from the moment a request is sent until a drain method runs; while it is set, callers
     * only enqueue.
     */
    private boolean fetchInFlight;
    private final ArrayList<BulletinDataCallback> pendingCallbacks = new ArrayList<>();

    /**
     * True only when both showBulletinBar and allowRetry are false; fetchValidBulletins then answers
     * with an empty list and sends no request.
     */
    public static boolean avoidFetchingBulletinList() {
        return !ConfigDefaults.HelpCenterConfig.showBulletinBar && !ConfigDefaults.FeedbackConfig.allowRetry;
    }

    public interface BulletinDataCallback {
        void onSuccess(List<AnnouncementEntity> bulletins);

        void onFailure(String url, int errorCode, String errorMsg);
    }

    /**
     * The queue is copied and cleared, and the flag reset, under the lock, then callbacks run
     * outside it; a callback that calls fetchValidBulletins therefore starts a fresh request
     * instead of landing in the list being drained.
     */
    private void drainCallbacksWithSuccess(List<AnnouncementEntity> bulletins) {
        ArrayList<BulletinDataCallback> drained;
        synchronized (fetchLock) {
            drained = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            fetchInFlight = false;
        }
        // A null result becomes an empty list, and the same list object is passed to every queued
        // callback.
        if (bulletins == null) {
            bulletins = new ArrayList<>();
        }
        for (BulletinDataCallback item : drained) {
            if (item != null) {
                item.onSuccess(bulletins);
            }
        }
    }

    /**
     * Same copy, clear and reset pattern as the success drain, so a failure also frees the next
     * caller to send a new request.
     */
    private void drainCallbacksWithFailure(String url, int errorCode, String errorMsg) {
        ArrayList<BulletinDataCallback> drained;
        synchronized (fetchLock) {
            drained = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            fetchInFlight = false;
        }
        for (BulletinDataCallback item : drained) {
            if (item != null) {
                item.onFailure(url, errorCode, errorMsg);
            }
        }
    }

    /**
     * Shown ids (the popup's) and viewed ids (reported to the server) are stored apart, and
     * separately for each appId and user key.
     */
    private String idsStorageKey(String prefix) {
        // For example, prefix "announcement_shown_" with appId "a1" and userKey "u9" gives
        // "announcement_shown_a1_u9".
        return prefix + AppConfig.appId + "_" + UserSession.userKey;
    }

    /**
     * An absent or empty stored value yields an empty, mutable set that callers may add to and
     * persist.
     */
    private Set<String> getPersistedBulletinIds(String prefix) {
        String stored = SpUtil.getInstance().getString(idsStorageKey(prefix), "");
        Set<String> ids = new HashSet<>();
        if (!TextUtils.isEmpty(stored)) {
            try {
                // The normal format is a JSON array of strings, as written by persistBulletinIds.
                ids.addAll(JsonHelper.toJavaList(stored, String.class));
            } catch (Exception e) {
                GarriMexLog.e("Failed to parse shown bulletin IDs: " + e.getMessage());
                // Fall back to a comma-separated list
                String[] parsedIds = stored.split(",");
                // For example, a stored "a, b,,c" yields {a, b, c}: pieces are trimmed and blank
                // ones dropped.
                for (String id : parsedIds) {
                    if (!TextUtils.isEmpty(id.trim())) {
                        ids.add(id.trim());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * A failed write is only logged; the stored set stays as before, so ids meant to be recorded
     * are treated as new on the next read.
     */
    private void persistBulletinIds(String prefix, Set<String> ids) {
        try {
            JSONArray jsonArray = JsonHelper.wrap(ids);
            SpUtil.getInstance().put(idsStorageKey(prefix), jsonArray.toString());
        } catch (Exception e) {
            GarriMexLog.e("Failed to save shown bulletin IDs: " + e.getMessage());
        }
    }

    // Accepts a bare array or an object holding it under data, data.list, data.items, list or items.
    private JSONArray parseResponseArray(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return new JSONArray();
            }
            // A response starting with "[" is parsed directly as the bulletin array.
            if (response.trim().startsWith("[")) {
                return new JSONArray(response);
            }
            JSONObject root = new JSONObject(response);
            JSONArray data = JsonHelper.getJsonArray(root, "data");
            // An empty "data" array does not end the search; the nested and top-level keys are
            // still tried.
            if (data != null && data.length() > 0) {
                return data;
            }
            JSONObject dataObj = JsonHelper.getJsonObject(root, "data");
            if (dataObj != null) {
                data = JsonHelper.getJsonArray(dataObj, "list");
                if (data != null && data.length() > 0) {
                    return data;
                }
                data = JsonHelper.getJsonArray(dataObj, "items");
                if (data != null && data.length() > 0) {
                    return data;
                }
            }
            JSONArray list = JsonHelper.getJsonArray(root, "list");
            if (list != null && list.length() > 0) {
                return list;
            }
            list = JsonHelper.getJsonArray(root, "items");
            // Only "items" is returned even when empty; when none of the keys holds an array, the
            // result is an empty array.
            return list != null ? list : new JSONArray();
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * A bound of 0 means no limit on that side, and both bounds are inclusive. For example, start
     * 1000, end 0, now 1000 gives true; start 0, end 999, now 1000 gives false.
     */
    private boolean isInEffectiveRange(long serverNowMs, long effectiveStartTimeMs, long effectiveEndTimeMs) {
        if (effectiveStartTimeMs == 0L && effectiveEndTimeMs == 0L) {
            return true;
        }
        if (effectiveStartTimeMs == 0L) {
            return serverNowMs <= effectiveEndTimeMs;
        }
        if (effectiveEndTimeMs == 0L) {
            return effectiveStartTimeMs <= serverNowMs;
        }
        return effectiveStartTimeMs <= serverNowMs && serverNowMs <= effectiveEndTimeMs;
    }

    /**
     * Keys are tried in the given order, and the first non-empty value wins; "" when none match.
     */
    private String firstString(JSONObject item, String... keys) {
        for (String key : keys) {
            String value = JsonHelper.optString(item, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private long firstLong(JSONObject item, long fallback, String... keys) {
        for (String key : keys) {
            // Long.MIN_VALUE marks a key that is missing or not numeric, so a field holding
            // exactly that value is treated as absent.
            long value = item.optLong(key, Long.MIN_VALUE);
            if (value != Long.MIN_VALUE) {
                return value;
            }
        }
        return fallback;
    }

    /**
     * Only the local queue and flag are reset; an outstanding request is not stopped, and when it
     * completes it drains whatever callbacks are queued at that moment.
     */
    public void cancelInFlightFetch() {
        synchronized (fetchLock) {
            fetchInFlight = false;
            pendingCallbacks.clear();
        }
    }

    public void fetchValidBulletins(final BulletinDataCallback callback) {
        // A null callback is ignored and sends no request.
        if (callback == null) {
            return;
        }
        // When fetching is disabled, the caller gets an empty list synchronously and nothing is
        // queued.
        if (avoidFetchingBulletinList()) {
            callback.onSuccess(new ArrayList<AnnouncementEntity>());
            return;
        }
        // The first caller sets the flag and sends the request; later callers only add themselves
        // and get that request's outcome.
        synchronized (fetchLock) {
            pendingCallbacks.add(callback);
            if (fetchInFlight) {
                return;
            }
            fetchInFlight = true;
        }
        JSONObject requestData = new JSONObject();
        GarriMexRequest.getInstance().requestPostByJson(ApiConstants.BULLETIN_LIST, requestData, new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String result) {
                List<AnnouncementEntity> bulletins;
                try {
                    // A parse exception reaches every queued callback as a failure with code -1,
                    // and the message in place of the url.
                    bulletins = parseValidBulletinsFromResponse(result);
                } catch (Exception e) {
                    GarriMexLog.e("Failed to parse bulletin list: " + e.getMessage());
                    drainCallbacksWithFailure("Failed to parse bulletin list", -1, e.getMessage());
                    return;
                }
                drainCallbacksWithSuccess(bulletins);
            }

            @Override
            public void onAsyncFailure(String requestUrl, int error, String errorMsg) {
                GarriMexLog.e("Bulletin list request failed: " + errorMsg);
                drainCallbacksWithFailure(requestUrl, error, errorMsg);
            }
        });
    }

    /**
     * Each wrapped caller runs takeUnreadBulletinsForPopup on the shared list in turn. When two
     * popup calls share one request, the first records the new bulletins as shown, and the second
     * therefore receives an empty list.
     */
    public void fetchUnreadBulletinsForPopup(final BulletinDataCallback callback) {
        if (callback == null) {
            return;
        }
        fetchValidBulletins(new BulletinDataCallback() {
            @Override
            public void onSuccess(List<AnnouncementEntity> bulletins) {
                callback.onSuccess(takeUnreadBulletinsForPopup(bulletins));
            }

            @Override
            public void onFailure(String url, int errorCode, String errorMsg) {
                callback.onFailure(url, errorCode, errorMsg);
            }
        });
    }

    // Returns the bulletins not shown before and records them as shown.
    public List<AnnouncementEntity> takeUnreadBulletinsForPopup(List<AnnouncementEntity> fullBulletins) {
        if (ListUtil.isListEmpty(fullBulletins)) {
            return new ArrayList<>();
        }

        // Membership is checked against the stored set only, so an id repeated within
        // fullBulletins is returned once for each occurrence. nextShownIds accumulates what will
        // be written back.
        Set<String> persistedShownIds = getPersistedBulletinIds(SHOWN_IDS_STORAGE_PREFIX);
        List<AnnouncementEntity> unreadList = new ArrayList<>();
        Set<String> nextShownIds = new HashSet<>(persistedShownIds);

        for (AnnouncementEntity item : fullBulletins) {
            // Null entries and entries without an id are never returned and never recorded.
            if (item == null || TextUtils.isEmpty(item.getId())) {
                continue;
            }
            if (persistedShownIds.contains(item.getId())) {
                continue;
            }
            unreadList.add(item);
            nextShownIds.add(item.getId());
        }

        // Storage is written only when at least one bulletin is new.
        if (!unreadList.isEmpty()) {
            persistBulletinIds(SHOWN_IDS_STORAGE_PREFIX, nextShownIds);
        }

        return unreadList;
    }

    public void markBulletinsAsRead(List<AnnouncementEntity> bulletins) {
        // Nothing is reported while allowRetry is set.
        if (ConfigDefaults.FeedbackConfig.allowRetry) {
            return;
        }
        if (ListUtil.isListEmpty(bulletins)) {
            return;
        }
        // Only ids not already stored as viewed are sent. They are stored after the server accepts
        // them, so after a failure a later call sends them again.
        final Set<String> viewedIds = getPersistedBulletinIds(VIEWED_IDS_STORAGE_PREFIX);
        final List<String> bulletinIds = new ArrayList<>();
        for (AnnouncementEntity item : bulletins) {
            if (item != null && !TextUtils.isEmpty(item.getId()) && !viewedIds.contains(item.getId())) {
                bulletinIds.add(item.getId());
            }
        }
        if (bulletinIds.isEmpty()) {
            return;
        }

        JSONObject requestData = new JSONObject();
        // The request body is {"bulletinIds": [...]}, holding only the ids not yet stored as
        // viewed.
        JsonHelper.put(requestData, "bulletinIds", JsonHelper.wrap(bulletinIds));

        GarriMexRequest.getInstance().requestPostByJson(ApiConstants.BULLETIN_VIEW, requestData, new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String result) {
                // Storage is read again here, not taken from viewedIds, so ids stored by other
                // calls that finished in the meantime are kept.
                Set<String> nextViewedIds = getPersistedBulletinIds(VIEWED_IDS_STORAGE_PREFIX);
                nextViewedIds.addAll(bulletinIds);
                persistBulletinIds(VIEWED_IDS_STORAGE_PREFIX, nextViewedIds);
            }

            @Override
            public void onAsyncFailure(String requestUrl, int error, String errorMsg) {
                // Nothing is stored on failure, so these ids are sent again by a later call.
                GarriMexLog.e("Bulletin view request failed: " + errorMsg);
            }
        });
    }

    public List<AnnouncementEntity> parseValidBulletinsFromResponse(String response) {
        List<AnnouncementEntity> validBulletins = new ArrayList<>();
        JSONArray array = parseResponseArray(response);
        if (array == null || array.length() == 0) {
            return validBulletins;
        }

        // One corrected server time is taken and used for every item in this response.
        long serverNowMs = ServerTime.getCorrectedTime();

        for (int i = 0; i < array.length(); i++) {
            // Array elements that are not JSON objects are skipped.
            JSONObject item = JsonHelper.getJsonObject(array, i);
            if (item == null) {
                continue;
            }

            // Key priority decides the bounds; for example, {"startTime":500,"expireAt":900} gives
            // start 500 and end 900, and a missing bound defaults to 0, meaning unbounded.
            long effectiveStartTimeMs = firstLong(item, 0L, "effectiveStartTime", "startTime", "startAt");
            long effectiveEndTimeMs = firstLong(item, 0L, "effectiveEndTime", "endTime", "endAt", "expireAt");
            if (!isInEffectiveRange(serverNowMs, effectiveStartTimeMs, effectiveEndTimeMs)) {
                continue;
            }

            AnnouncementEntity entity = new AnnouncementEntity();
            // The id may end up as ""; such a bulletin is still returned here but is skipped by
            // the popup and view-report paths.
            entity.setId(firstString(item, "id", "announcementId"));
            entity.setTitle(firstString(item, "title", "name"));
            entity.setContent(firstString(item, "content", "description", "text"));

            // An item is kept when at least one of title or content is non-empty.
            if (TextUtils.isEmpty(entity.getContent()) && TextUtils.isEmpty(entity.getTitle())) {
                continue;
            }
            validBulletins.add(entity);
        }
        return validBulletins;
    }
}
