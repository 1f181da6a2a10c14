/*
 * Keeps the current user's identity and session values as shared static fields, and turns a
 * caller's user id into the key stored in userKey. init seeds userKey from the device id and
 * resets the session. updateUserId replaces userKey only when the id is valid.
 */
package net.garrimex.common;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.config.GarriMexContext;
import net.garrimex.utils.DeviceUuidFactory;

public abstract class UserSession {
    public static String userKey = "";
    public static String accessToken = "";
    public static String userName = "";
    public static String userAvatar = "";
    public static String lastUserId = "";
    public static String serverId = "";
    public static String extraJson = "{}";
    public static String authToken = "";
    public static int sessionMode = 0;
    public static String lastError = "";

    public static void updateUserId(String userId) {
        userKey = buildUserKey(userId);
    }

    public static void init(Context context) {
        userKey = DeviceUuidFactory.id(context);
        accessToken = "";
        resetSession();
    }

    /**
     * Leaves userKey, accessToken, authToken and sessionMode as they are. init clears accessToken
     * itself.
     */
    public static void resetSession() {
        userName = "anonymous";
        userAvatar = "";
        serverId = "-1";
        extraJson = "{}";
        lastUserId = "";
        lastError = "";
    }

    /**
     * For an invalid id this returns the current userKey, so updateUserId("0") leaves the key
     * unchanged.
     */
    public static String buildUserKey(String userId) {
        if (isValidUserId(userId)) {
            String escapedId = escapeUserId(userId);
            if (AppConfig.prependDeviceId) {
                // Key becomes "<deviceId>|<escapedUserId>"
                String deviceId = DeviceUuidFactory.id(GarriMexContext.getInstance().getContext());
                escapedId = String.format("%s|%s", deviceId, escapedId);
            }

            return escapedId;
        } else {
            return userKey;
        }
    }

    public static boolean isUserChanged(String currentUserId, String userIdToCheck) {
        String checkedKey = buildUserKey(userIdToCheck);
        return !TextUtils.equals(currentUserId, checkedKey);
    }

    /**
     * Null, empty, "0" and "-1" all count as no user.
     */
    public static boolean isValidUserId(String userId) {
        return !TextUtils.isEmpty(userId) && !"0".equals(userId) && !"-1".equals(userId);
    }

    private static String escapeUserId(String userId) {
        // For example, " a/b c " becomes "a%2Fb%20c". Escaping "|" keeps the separator used with
        // the device id unambiguous.
        return userId.trim().replace("/", "%2F").replace("+", "%2B").replace("#", "%23").replace(" ", "%20").replace("|", "%7C");
    }
}
