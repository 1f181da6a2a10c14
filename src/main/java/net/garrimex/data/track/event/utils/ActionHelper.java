/*
 * Buffers sampled events in memory and mirrors the whole buffer to a per-device JSON file, all on
 * one worker thread. Each logged event is appended to the buffer, and the file is then rewritten
 * with the full array until it reaches ActionTracker's size limit. reset and submit share the same
 * queue, so they run in call order with the writes.
 */
package net.garrimex.data.track.event.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.track.event.ActionTracker;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.DeviceUuidFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public enum ActionHelper {
    INSTANCE;

    private ThreadPoolExecutor threadPoolExecutor;
    private JSONArray jsonArray = new JSONArray();

    /**
     * Instantiates a new Action helper.
     */
    ActionHelper() {
        if (threadPoolExecutor == null) {
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
            // One core thread and one maximum thread with an unbounded queue: tasks run one at a
            // time in submission order, and a full queue never causes a submit to be rejected.
            threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, workQueue, new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "EventLogger");

                }
            });
        }
    }

    /**
     * Builds {type, time, desc, metadata}; extra is read as key/value pairs, e.g. ("a", 1, "b", 2)
     * gives metadata {a: 1, b: 2}.
     */
    private JSONObject getLog(int eventType, Object... extra) {
        JSONObject eventJsonObj = JsonHelper.getJsonObject();
        JsonHelper.put(eventJsonObj, "type", eventType);
        JsonHelper.put(eventJsonObj, "time", System.currentTimeMillis());
        JsonHelper.put(eventJsonObj, "desc", ActionType.getEventDesc(eventType));

        JSONObject metaJsonObj = JsonHelper.getJsonObject();
        for (int i = 0; i < extra.length - 1; i += 2) {
            Object key = extra[i];
            Object value = extra[i + 1];
            JsonHelper.put(metaJsonObj, String.valueOf(key), value);
        }

        // For a trailing unpaired value, a JSONObject replaces all pairs with its shallow copy,
        // and anything else is stored under "other", e.g. ("a", 1, "x") gives {a: 1, other: "x"}.
        if (extra.length % 2 == 1) {
            Object value = extra[extra.length - 1];
            if (value instanceof JSONObject) {
                metaJsonObj = JsonHelper.shallowCopy((JSONObject) value);
            } else {
                JsonHelper.put(metaJsonObj, "other", value);
            }
        }

        // Type 100 is ActionTracker's starting-point record, which carries no formattedTime.
        if (eventType != 100) {
            JsonHelper.put(metaJsonObj, "formattedTime", DateFormatUtil.dateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
        }

        JsonHelper.put(eventJsonObj, "metadata", metaJsonObj);

        return eventJsonObj;
    }

    public void submit(Runnable runnable) {
        threadPoolExecutor.submit(runnable);
    }

    /**
     * Appends an event to the log and rewrites the log file on the worker thread.
     *
     * @param eventType the event type
     * @param extra     the extra
     */
    public void logEventInfoFile(final int eventType, final Object... extra) {

        threadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The event is added to the buffer even when the size check below then skips
                    // the write.
                    jsonArray.put(getLog(eventType, extra));
                    //Writes to file
                    File file = new File(getFilePath(GarriMexContext.getInstance().getContext()));

                    // length() is 0 for a missing file, so a first write passes unless the limit
                    // is 0 or less.
                    if (file.length() >= ActionTracker.SAMPLING_LOG_SIZE_LIMIT) {
                        return;
                    }

                    // Deleting first makes the append-mode stream write the whole array into an
                    // empty file, so the file holds one JSON array rather than several arrays
                    // joined end to end.
                    if (file.exists()) {
                        file.delete();
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsoluteFile(), true)) {
                        byte[] bytes = jsonArray.toString().getBytes();
                        fileOutputStream.write(bytes);
                        fileOutputStream.flush();
                    }

                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Gets file path.
     *
     * @param context the context
     * @return the file path
     */
    public String getFilePath(Context context) {
        // Returns <filesDir>/GarriMex/event/<uuid>.json, creating the directory if needed. If
        // getFilesDir() is null, the result is "/<uuid>.json".
        String eventDirPath = "";
        File filesDir = context.getFilesDir();
        String uuid = DeviceUuidFactory.id(context);
        String eventFileName = String.format("%s.json", uuid);

        if (filesDir != null) {
            eventDirPath = filesDir.getAbsolutePath() + "/GarriMex/event";

            File eventDir = new File(eventDirPath);
            // If the directory already exists or mkdirs fails, the path is built at the end from
            // the same directory string; e.g. files dir /f and uuid abc give
            // /f/GarriMex/event/abc.json.
            if (!eventDir.exists() && eventDir.mkdirs()) {
                return eventDir.getAbsolutePath() + File.separator + eventFileName;
            }
        }

        return eventDirPath + File.separator + eventFileName;
    }

    /**
     * Returns the live buffer, which the worker thread appends to; after reset, a reference taken
     * earlier still holds the old events.
     */
    public JSONArray getJsonArray() {
        return jsonArray;
    }

    /**
     * Runs on the worker thread, after the writes already submitted.
     */
    public void reset() {
        threadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                jsonArray = new JSONArray();
            }
        });
    }
}
