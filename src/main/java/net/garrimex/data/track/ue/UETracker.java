/*
 * Scans a JSON array of tracked actions, each with a numeric type and a time, and turns it into a
 * map from the metric keys below to lists of values. getResult pairs each start action with the
 * next matching end action for a metric and records the elapsed time. It also collects the times
 * of error actions and sets or clears a presence-only flag. calculateUETrack runs getResult, logs
 * a summary and returns the same map.
 */
package net.garrimex.data.track.ue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.GarriMexLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class UETracker {

    /**
     * Keys of the result map: keys 1 to 3 hold durations, key 4 holds raw action times, and key 5
     * is only ever stored with a null value, so only its presence carries meaning.
     */
    public final static int DURATION_TEMPLATE_DOWNLOADING = 1;
    public final static int DURATION_CS_LOADING           = 2;
    public final static int DURATION_FORM_RENDERING       = 3;
    public final static int COUNT_ERROR_ENTRANCE          = 4;
    public final static int GARRIMEX_IN_STACK               = 5;

    /**
     * Returns the map from getResult unchanged; a metric with no completed pair has no key at all,
     * so its list is logged as null.
     */
    public static HashMap<Integer, List<Long>> calculateUETrack(String content) {
        HashMap<Integer, List<Long>> resultMap = getResult(content);

        List<Long> downloadTemplateDuration = resultMap.get(DURATION_TEMPLATE_DOWNLOADING);
        List<Long> csLoadingDuration = resultMap.get(DURATION_CS_LOADING);
        List<Long> webRenderDuration = resultMap.get(DURATION_FORM_RENDERING);
        Integer errCount = 0;
        if (resultMap.get(COUNT_ERROR_ENTRANCE) != null) {
            errCount = resultMap.get(COUNT_ERROR_ENTRANCE).size();
        }
        // containsKey is required here rather than get, because the flag entry's value is always
        // null.
        Boolean forceExit = resultMap.containsKey(GARRIMEX_IN_STACK);
        GarriMexLog.e("UETracker", String.format("downloadTemplateDuration: %s, csLoadingDuration: %s, webRenderDuration: %s, errCount: %s, forceExit: %s",
                downloadTemplateDuration, csLoadingDuration, webRenderDuration, errCount, forceExit));
        return resultMap;
    }

    private static HashMap<Integer, List<Long>> getResult(String content) {
        // Holds the start time of the currently open interval for each metric key; the entry is
        // removed once its end action is seen.
        HashMap<Integer, Long> openStartTimeMap = new HashMap<>();
        HashMap<Integer, List<Long>> resultMap = new HashMap<>();
        JSONArray deviceUeTrackArray = JsonHelper.getJsonArray(content);
        for (int i = 0; i < deviceUeTrackArray.length(); i++) {
            JSONObject trackObj = JsonHelper.getJsonObject(deviceUeTrackArray, i);
            // A missing type reads as 0 and matches no branch; a missing time reads as -1 and
            // still takes part in any pairing.
            long actionType = trackObj.optInt("type", 0);
            long actionTime = trackObj.optLong("time", -1);
            //--------------- download template---------------
            if (actionType == 101L) {
                // A second start before the matching end overwrites the first, so only the latest
                // start is measured.
                openStartTimeMap.put(DURATION_TEMPLATE_DOWNLOADING, actionTime);
            }
            if (actionType == 404L) {
                Long beginTime = openStartTimeMap.get(DURATION_TEMPLATE_DOWNLOADING);
                // An end action with no open start records no duration, but the flag below is
                // still set.
                if (beginTime != null) {
                    List<Long> durArray = resultMap.get(DURATION_TEMPLATE_DOWNLOADING);
                    if (durArray == null) {
                        durArray = new ArrayList<Long>();
                    }
                    durArray.add(actionTime - beginTime);
                    resultMap.put(DURATION_TEMPLATE_DOWNLOADING, durArray);
                    openStartTimeMap.remove(DURATION_TEMPLATE_DOWNLOADING);
                }
                // Sets the flag with a null value; a later type 401 removes it, so the flag
                // survives only if no 401 follows the last 404.
                resultMap.put(GARRIMEX_IN_STACK, null);
            }
            //-------------- cs load finish---------------------
            if (actionType == 300L) {
                openStartTimeMap.put(DURATION_CS_LOADING, actionTime);
            }
            if (actionType == 304L) {
                Long beginTime = openStartTimeMap.get(DURATION_CS_LOADING);
                if (beginTime != null) {
                    List<Long> durArray = resultMap.get(DURATION_CS_LOADING);
                    if (durArray == null) {
                        durArray = new ArrayList<Long>();
                    }
                    // Example: type 300 at time 1000 followed by type 304 at time 1250 appends 250
                    // to the list under key 2.
                    durArray.add(actionTime - beginTime);
                    resultMap.put(DURATION_CS_LOADING, durArray);
                    openStartTimeMap.remove(DURATION_CS_LOADING);
                }

            }
            //----------------form render---------------------
            if (actionType == 318L) {
                openStartTimeMap.put(DURATION_FORM_RENDERING, actionTime);
            }
            if (actionType == 403L) {
                Long beginTime = openStartTimeMap.get(DURATION_FORM_RENDERING);
                if (beginTime != null) {
                    List<Long> durArray = resultMap.get(DURATION_FORM_RENDERING);
                    if (durArray == null) {
                        durArray = new ArrayList<Long>();
                    }
                    durArray.add(actionTime - beginTime);
                    resultMap.put(DURATION_FORM_RENDERING, durArray);
                    openStartTimeMap.remove(DURATION_FORM_RENDERING);
                }
            }
            if (actionType == 402L) {
                List<Long> errorTimes = resultMap.get(COUNT_ERROR_ENTRANCE);
                if (errorTimes == null) {
                    errorTimes = new ArrayList<Long>();
                }
                // Stores the action time itself rather than a duration, so calculateUETrack uses
                // only the list's size as the error count.
                errorTimes.add(actionTime);
                resultMap.put(COUNT_ERROR_ENTRANCE, errorTimes);
            }
            if (actionType == 401L) {
                resultMap.remove(GARRIMEX_IN_STACK);
            }
        }
        return resultMap;
    }
}
