/*
 * Posts an empty JSON body to the announcement-list endpoint and hands the caller only
 * announcements whose IDs are not yet recorded in SpUtil storage. Entries are filtered against the
 * stored IDs, the combined set is written back, and then onSuccess receives the list. Request
 * failures and parse errors both go to onFailure. The enum's single constant keeps no fields, so
 * all state between calls lives in storage.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.init.AnnouncementEntity;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public enum AnnouncementHelper {

    INSTANCE;

    private static final String KEY_PREFIX = "announcement_shown_";

    private String getStorageKey() {
        // Shown IDs are kept separately for each pair of AppConfig.appId and UserSession.userKey values.
        return KEY_PREFIX + AppConfig.appId + "_" + UserSession.userKey;
    }

    /**
     * Returns a new mutable set, empty when nothing is stored, so a missing key means no
     * announcement has been shown.
     */
    private Set<String> getShownAnnouncementIds() {
        String key = getStorageKey();
        String jsonStr = SpUtil.getInstance().getString(key, "");

        Set<String> ids = new HashSet<>();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // For example, a stored value of ["a","b"] yields {a, b}, and any repeated ID
                // collapses into one set entry.
                List<String> list = JsonHelper.toJavaList(jsonStr, String.class);
                ids.addAll(list);
            } catch (Exception e) {
                GarriMexLog.e("Failed to parse shown announcement IDs: " + e.getMessage());

                // Not a JSON array: read the stored value as comma-separated IDs
                String[] split = jsonStr.split(",");
                for (String item : split) {
                    if (!TextUtils.isEmpty(item.trim())) {
                        ids.add(item.trim());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Overwrites the previous stored value with the whole set. Errors are only logged, so unsaved
     * IDs are delivered again on the next fetch.
     */
    private void saveShownAnnouncementIds(Set<String> ids) {
        String key = getStorageKey();
        try {
            JSONArray jsonArray = JsonHelper.wrap(ids);
            SpUtil.getInstance().put(key, jsonArray.toString());
        } catch (Exception e) {
            GarriMexLog.e("Failed to save shown announcement IDs: " + e.getMessage());
        }
    }


    // Delivers only announcements not shown before and records their IDs as shown
    public void fetchAnnouncements(final AnnouncementCallback callback) {
        // With no callback the method returns before any request is sent.
        if (callback == null) {
            return;
        }

        GarriMexRequest.getInstance().requestPostByJson(ApiConstants.BULLETIN_LIST, new JSONObject(), new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String result) {
                try {
                    List<AnnouncementEntity> announcements = JsonHelper.toJavaList(result, AnnouncementEntity.class);
                    // An empty result is reported without reading or writing storage.
                    if (ListUtil.isListEmpty(announcements)) {
                        callback.onSuccess(new ArrayList<AnnouncementEntity>());
                        return;
                    }

                    Set<String> shownIds = getShownAnnouncementIds();
                    List<AnnouncementEntity> newAnnouncements = new ArrayList<>();
                    // Starting from the old IDs makes the saved value the union of old and new IDs
                    // rather than only the new ones.
                    Set<String> newShownIds = new HashSet<>(shownIds);

                    for (AnnouncementEntity item : announcements) {
                        // Items are checked against the IDs stored before this response, so an ID
                        // that appears twice in one response is delivered both times.
                        if (item == null ||
                                TextUtils.isEmpty(item.getId()) ||
                                shownIds.contains(item.getId())) {
                            continue;
                        }
                        newAnnouncements.add(item);
                        newShownIds.add(item.getId());
                    }

                    // Storage is written only when at least one new announcement was found.
                    if (!newAnnouncements.isEmpty()) {
                        saveShownAnnouncementIds(newShownIds);
                    }

                    // IDs are saved before this call, so they count as shown whatever the caller
                    // then does with the list.
                    callback.onSuccess(newAnnouncements);
                } catch (Exception e) {
                    GarriMexLog.e("Failed to parse announcement list: " + e.getMessage());
                    // A parse error reports a fixed message in the reqUrl slot and -1 as the
                    // exceptionType.
                    callback.onFailure("Failed to parse announcement list", -1, e.getMessage());
                }
            }

            @Override
            public void onAsyncFailure(String reqUrl, int exceptionType, String errorDesc) {
                GarriMexLog.e("Failed to fetch announcements: " + errorDesc);
                callback.onFailure(reqUrl, exceptionType, errorDesc);
            }
        });
    }


    public interface AnnouncementCallback {

        void onSuccess(List<AnnouncementEntity> announcements);

        void onFailure(String reqUrl, int exceptionType, String errorDesc);
    }
}
