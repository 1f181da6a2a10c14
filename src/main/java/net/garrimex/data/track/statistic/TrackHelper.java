/*
 * Writes one key and value into the given statistic JSON object through JsonHelper.put; nothing is
 * returned.
 */
package net.garrimex.data.track.statistic;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * Fills a statistic's extend data.
 */
public class TrackHelper {

    public static void addTrackData(JSONObject extendData, String key, Object value) {
        JsonHelper.put(extendData, key, value);
    }
}
