package net.garrimex.stub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task center, per user (the one the call's bearer token names, HelpDeskData.user): the task
 * lists (all, ongoing, history), a task's detail and what the user does on it (reply, urge,
 * resolve, rate), the user's past tickets, each with its conversation (ApiConstants.
 * HISTORY_DETAIL_URL), plus file upload. Seeded from tasks.json: {"satisfyFeedbackSetting",
 * "users": {"<userId>": {"tasks", "historyTickets": [{ticketId, title, playerContent, createTime,
 * "messages": [records, oldest first]}]}}}; a user the seed does not name starts with none. A task
 * is finished when its status is the last of its statusList. Replies are kept newest first.
 * Uploaded files are kept as bytes and served back at the URL the upload answers. The state is
 * the root's "taskCenter" (hold the HelpDeskData lock to use it).
 */
class TaskArea {
    static final String BASE = "/sdk/api/v1";
    static final String FILES = BASE + "/file/";
    static final String HISTORY_DETAIL = BASE + "/history/detail";
    static final int PAGE_SIZE = 20;

    private final HelpDeskData data;
    private final JSONObject state;

    TaskArea(GarriMexStubServer server) {
        data = server.data();
        state = load("/tasks.json");
        synchronized (data) {
            try {
                data.root().put("taskCenter", state);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        server.register(BASE + "/task/list", call -> call.ok(page(call.json(), tasks(call, null))));
        server.register(BASE + "/task/list/ongoing", call -> call.ok(page(call.json(), tasks(call, false))));
        server.register(BASE + "/task/list/history", call -> call.ok(page(call.json(), tasks(call, true))));
        server.register(BASE + "/ticket/list/history", call -> {
            JSONArray rows = new JSONArray();
            synchronized (data) {
                JSONArray tickets = mine(call).getJSONArray("historyTickets");
                for (int i = 0; i < tickets.length(); i++) {
                    JSONObject row = new JSONObject(tickets.getJSONObject(i).toString());
                    row.remove("messages");
                    rows.put(row);
                }
            }
            call.ok(page(call.json(), rows));
        });
        server.register(HISTORY_DETAIL, call -> {
            JSONObject req = call.json();
            call.ok(conversation(call, req.optString("ticketId"), req.optLong("messageTime"), req.optInt("pageSize", 20)));
        });
        server.register(BASE + "/task/detail", call -> {
            JSONObject task = task(call, call.json());
            call.ok(task == null ? new JSONObject() : detail(task));
        });
        onTask(server, BASE + "/task/reply", (req, task) -> {
            JSONArray messages = task.getJSONArray("messages");
            JSONObject reply = new JSONObject().put("content", req.optString("content"))
                    .put("createTime", System.currentTimeMillis()).put("replyType", 1)
                    .put("attachments", req.optJSONArray("attachments") == null ? new JSONArray() : req.getJSONArray("attachments"));
            JSONArray newestFirst = new JSONArray().put(reply);
            for (int i = 0; i < messages.length(); i++) {
                newestFirst.put(messages.get(i));
            }
            task.put("messages", newestFirst);
        });
        onTask(server, BASE + "/task/feedback", (req, task) -> {
            task.put(req.optInt("type") == 1 ? "goodFeedbackNum" : "badFeedbackNum", req.optInt("count"));
        });
        onTask(server, BASE + "/task/resolve", (req, task) -> {
            task.put("resolve", true).put("playerResolveType", req.optInt("playerResolveType"));
        });
        onTask(server, BASE + "/task/evaluate", (req, task) -> {
            task.put("evaluate", true).put("star", req.optInt("star"))
                    .put("ratingChoose", req.optString("ratingChoose"))
                    .put("ratingMsg", req.optString("ratingMsg"))
                    .put("evaluationTime", System.currentTimeMillis());
        });
        server.register(FILES + "upload", call -> {
            // Read byte for byte (ISO-8859-1 maps each byte to one char and back).
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"[^\\n]*\\n(?:[^\\n]*\\S[^\\n]*\\n)*\\r?\\n([\\s\\S]*?)\\r?\\n--")
                    .matcher(new String(call.bytes(), StandardCharsets.ISO_8859_1));
            if (!m.find()) {
                call.fail(400, "no file");
                return;
            }
            String name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            call.ok(server.baseUrl() + data.keepFile(FILES, name, m.group(2).getBytes(StandardCharsets.ISO_8859_1)));
        });
        server.register(FILES, call -> {
            byte[] content = data.file(call.path());
            if (content == null) {
                call.raw(404, "text/plain", "no such file");
            } else {
                call.raw(200, "application/octet-stream", content);
            }
        });
    }


    interface TaskAction {
        void apply(JSONObject request, JSONObject task) throws Exception;
    }

    /**
     * A user action on one task: an unknown task gets 404, else the action runs under the lock.
     */
    private void onTask(GarriMexStubServer server, String path, TaskAction action) {
        server.register(path, call -> {
            JSONObject req = call.json();
            JSONObject task = task(call, req);
            if (task == null) {
                call.fail(404, "no such task");
                return;
            }
            synchronized (data) {
                action.apply(req, task);
            }
            call.ok(null);
        });
    }
    private static JSONObject load(String resource) {
        try (InputStream in = TaskArea.class.getResourceAsStream(resource)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    private static boolean finished(JSONObject task) {
        JSONArray steps = task.optJSONArray("statusList");
        return steps == null || steps.length() == 0
                || steps.optString(steps.length() - 1).equals(task.optString("status"));
    }

    /** The call's user's part of the state, {tasks, historyTickets}; hold the lock. */
    private JSONObject mine(StubCall call) throws JSONException {
        return mine(data, data.user(call));
    }

    private static JSONObject mine(HelpDeskData data, String user) throws JSONException {
        JSONObject users = data.root().getJSONObject("taskCenter").getJSONObject("users");
        if (!users.has(user)) {
            users.put(user, new JSONObject().put("tasks", new JSONArray()).put("historyTickets", new JSONArray()));
        }
        return users.getJSONObject(user);
    }

    /**
     * The home's task card for the user: how many tasks are unfinished and the newest of them
     * (hasUnread: whether it is unread), or null when none is.
     */
    static JSONObject card(HelpDeskData data, String user) throws JSONException {
        synchronized (data) {
            JSONArray tasks = mine(data, user).getJSONArray("tasks");
            JSONObject newest = null;
            int count = 0;
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                if (!finished(task)) {
                    count++;
                    newest = newest == null || task.getLong("createTime") > newest.getLong("createTime") ? task : newest;
                }
            }
            return newest == null ? null : new JSONObject().put("taskCode", newest.get("taskCode")).put("count", count)
                    .put("title", newest.get("title")).put("hasUnread", newest.get("unRead"))
                    .put("time", newest.get("createTime")).put("status", newest.get("status"))
                    .put("statusListViewMode", newest.get("statusListViewMode"))
                    .put("currentStatus", newest.get("currentStatus"));
        }
    }

    /** The list rows of the user's tasks, all of them (finished null) or the finished or ongoing ones. */
    private JSONArray tasks(StubCall call, Boolean finished) throws JSONException {
        synchronized (data) {
            JSONArray rows = new JSONArray();
            JSONArray tasks = mine(call).getJSONArray("tasks");
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                if (finished == null || finished == finished(task)) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"taskCode", "title", "content", "createTime", "unRead", "status",
                            "currentStatus", "statusListViewMode"}) {
                        row.put(key.equals("content") ? "playerContent" : key, task.get(key));
                    }
                    rows.put(row);
                }
            }
            return rows;
        }
    }

    /** Page pageIndex (from 1) of pageSize rows: {items, totalPages}. */
    private static JSONObject page(JSONObject req, JSONArray rows) throws JSONException {
        int size = req.optInt("pageSize", PAGE_SIZE) > 0 ? req.optInt("pageSize", PAGE_SIZE) : PAGE_SIZE;
        int index = Math.max(1, req.optInt("pageIndex", 1));
        JSONArray items = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(rows.length(), index * size); i++) {
            items.put(rows.get(i));
        }
        return new JSONObject().put("items", items).put("totalPages", (rows.length() + size - 1) / size);
    }

    private JSONObject task(StubCall call, JSONObject req) throws JSONException {
        synchronized (data) {
            JSONArray tasks = mine(call).getJSONArray("tasks");
            for (int i = 0; i < tasks.length(); i++) {
                if (tasks.getJSONObject(i).optString("taskCode").equals(req.optString("taskCode"))) {
                    return tasks.getJSONObject(i);
                }
            }
            return null;
        }
    }

    /**
     * The task as the detail page reads it; messageList and satisfyFeedbackSetting go as JSON text.
     * Opening the task marks it read.
     */
    private JSONObject detail(JSONObject task) throws JSONException {
        synchronized (data) {
            JSONObject detail = new JSONObject(task.toString());
            detail.remove("messages");
            detail.put("messageList", task.getJSONArray("messages").toString());
            detail.put("satisfyFeedbackSetting", state.getJSONArray("satisfyFeedbackSetting").toString());
            task.put("unRead", false);
            return detail;
        }
    }

    /**
     * A page of the user's past ticket's conversation: the pageSize latest records older than
     * before (0: the latest), oldest first; an unknown ticket has none.
     */
    private JSONArray conversation(StubCall call, String ticketId, long before, int pageSize) throws JSONException {
        List<Object> older = new ArrayList<>();
        synchronized (data) {
            JSONArray tickets = mine(call).getJSONArray("historyTickets");
            for (int i = 0; i < tickets.length(); i++) {
                JSONArray records = tickets.getJSONObject(i).optString("ticketId").equals(ticketId)
                        ? tickets.getJSONObject(i).optJSONArray("messages") : null;
                for (int j = 0; records != null && j < records.length(); j++) {
                    if (before <= 0 || records.getJSONObject(j).optLong("messageTime") < before) {
                        older.add(records.get(j));
                    }
                }
            }
        }
        return new JSONArray(older.subList(Math.max(0, older.size() - pageSize), older.size()));
    }
}
