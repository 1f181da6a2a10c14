/*
 * Decides whether the current user is sampled for event logging, forwards their events to
 * ActionHelper, and later uploads the resulting log file. prepareDataSource loads the sampling
 * config from a local file and then calls updateTargetedStatus, which can mark the user as
 * targeted. Marking resets the helper's buffer and writes a type 100 record describing the device
 * and session. From then on, log passes events through until syncTrackMessage clears the flag and
 * ships the file.
 */
package net.garrimex.data.track.event;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;

import net.garrimex.BuildConfig;
import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.util.cypher.CypherHelper;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.data.track.event.utils.ActionHelper;
import net.garrimex.ui.helper.BreakReleaseHelper;
import net.garrimex.utils.ClipboardUtil;
import net.garrimex.utils.DeviceInfoUtil;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ToastUtil;
import net.garrimex.utils.UploadFileHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public enum ActionTracker {
    INSTANCE;
    
    /**
     * Once true, it stays true and updateTargetedStatus does nothing, until syncTrackMessage
     * clears it.
     */
    private boolean isTargeted = false;
    private JSONArray targetUserIds = new JSONArray();
    private String matchingRegex = "";
    /**
     * 2097152 is 2 × 1024 × 1024 bytes; ActionHelper reads this before each write, and the
     * config's maxSize can replace it.
     */
    public static long SAMPLING_LOG_SIZE_LIMIT = 2097152L;
    public static String SAMPLING_LOG_VERSION = "1.0";

    private void markTargetedAndStartingPoint() {
        // Set before the log call below, which writes only while targeted; the reset is queued on
        // the worker thread ahead of that record, so the record starts a fresh buffer.
        this.isTargeted = true;
        ActionHelper.INSTANCE.reset();
        Context context = GarriMexContext.getInstance().getContext();
        String uuid = DeviceUuidFactory.id(context);
        String deviceInfo = String.format("%s %s %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
        String countryCode = DeviceInfoUtil.getInstance().getSimCountryIso();
        String currentTime = new Date().toString();
        log(100, "domain", ApiConstants.domain, "appId", AppConfig.appId, "deviceId", uuid, "userId", UserSession.userKey, "deviceInfo", deviceInfo, "sdkVersion", BuildConfig.SDK_VERSION, "originLanguage", AppConfig.originLanguage, "countryCode", countryCode, "timeZone", currentTime);
    }

    private void makeToast(Context context, String message) {
        if (BreakReleaseHelper.isBreak()) {
            ToastUtil.INSTANCE.makeRawToast(context, message);
        }
    }

    public void log(int type, Object... extra) {
        // Only a sampled user's events are written.
        if (this.isTargeted) {
            ActionHelper.INSTANCE.logEventInfoFile(type, extra);
        }
    }

    public void syncTrackMessage() {
        // Cleared first so that later log calls stop queueing events.
        this.isTargeted = false;
        Context context = GarriMexContext.getInstance().getContext();
        String filePath = ActionHelper.INSTANCE.getFilePath(context);
        String uuid = DeviceUuidFactory.id(context);
        String targetName = String.format("%s.txt", uuid);
        final File actionLogFile = new File(filePath);
        if (!actionLogFile.exists() || actionLogFile.length() <= 0) {
            makeToast(context, "No logs are found.");
            return;
        }
        final File targetFile = FileUtil.copyAndRenameFile(context, filePath, targetName);
        // The original is deleted only when a non-empty copy exists, so a failed copy keeps the
        // log for the next sync; the copy itself is deleted once the upload reports a URL.
        if (targetFile != null && targetFile.exists() && targetFile.length() > 0) {
            actionLogFile.delete();
            makeToast(context, "Uploading log, please be patient...");
            UploadFileHelper.getInstance().setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
                @Override
                public void onFileUploaded(String url) {
                    targetFile.delete();
                    if (BreakReleaseHelper.isBreak()) {
                        ClipboardUtil.copy(context, url);
                    }
                }
            }).performUpload(targetFile);
        }
    }

    public void prepareDataSource() {
        try {
            // An empty file keeps the current values; any exception is swallowed, so values read
            // before it stay set, and the targeting check below runs either way.
            String content = FileUtil.getContentFromFile(LocalizeUtil.getFileLocation(100));
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = JsonHelper.getJsonObject(content);
                this.targetUserIds = JsonHelper.getJsonArray(json, "userIds");
                this.matchingRegex = JsonHelper.optString(json, "wildcardSamplingUserId");
                SAMPLING_LOG_VERSION = JsonHelper.optString(json, "version");
                // A missing maxSize falls back to the current limit.
                SAMPLING_LOG_SIZE_LIMIT = JsonHelper.opt(json, "maxSize", Long.valueOf(SAMPLING_LOG_SIZE_LIMIT)).longValue();
            }
        } catch (Exception e) {
        }
        updateTargetedStatus();
    }

    public void updateTargetedStatus() {
        if (this.isTargeted) {
            return;
        }
        // Checks run in order: break mode, then a match of the whole user key against the regex
        // (Pattern.matches needs a full match), then the id list; an exception at any point leaves
        // the user untargeted.
        try {
            if (BreakReleaseHelper.isBreak()) {
                markTargetedAndStartingPoint();
            } else if (RegexUtil.isRegexValid(this.matchingRegex) && Pattern.matches(this.matchingRegex, UserSession.userKey)) {
                markTargetedAndStartingPoint();
            } else if (this.targetUserIds != null) {
                for (int i = 0; i < this.targetUserIds.length(); i++) {
                    String id = this.targetUserIds.optString(i, "");
                    // Listed ids are compared case-insensitively against the MD5 hex of the
                    // user key.
                    String currentId = CypherHelper.md5Hex(UserSession.userKey);
                    if (TextUtils.equals(id.toLowerCase(), currentId.toLowerCase())) {
                        markTargetedAndStartingPoint();
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
