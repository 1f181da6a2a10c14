package net.garrimex.stub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conversations of past tickets (ApiConstants.HISTORY_DETAIL_URL), seeded from history.json:
 * {"conversations": {"<ticketId>": [records, oldest first]}}. A request {ticketId, messageTime,
 * pageSize} gets the pageSize latest records older than messageTime (0: the latest), oldest
 * first; an unknown ticket has none.
 */
class HistoryArea {
    static final String DETAIL = "/sdk/api/v1/history/detail";

    private final JSONObject conversations;

    HistoryArea(GarriMexStubServer server) {
        try (InputStream in = HistoryArea.class.getResourceAsStream("/history.json")) {
            conversations = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("conversations");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read history.json", e);
        }
        server.register(DETAIL, call -> {
            JSONObject req = call.json();
            call.ok(page(req.optString("ticketId"), req.optLong("messageTime"), req.optInt("pageSize", 20)));
        });
    }

    private synchronized JSONArray page(String ticketId, long before, int pageSize) {
        JSONArray records = conversations.optJSONArray(ticketId);
        List<Object> older = new ArrayList<>();
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (before <= 0 || record.optLong("messageTime") < before) {
                older.add(record);
            }
        }
        return new JSONArray(older.subList(Math.max(0, older.size() - pageSize), older.size()));
    }
}
