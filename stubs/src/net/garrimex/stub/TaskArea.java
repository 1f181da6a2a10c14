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
 * The task center: the task lists (all, ongoing, history) and the history-ticket list, a task's
 * detail, and what the user does on it (reply, urge, resolve, rate), plus file upload. Seeded from
 * tasks.json; a task is finished when its status is the last of its statusList. Replies are kept
 * newest first. Uploaded files are kept and served back at the URL the upload answers. The state
 * is the root's "taskCenter" (hold the HelpDeskData lock to use it).
 */
class TaskArea {
    static final String BASE = "/sdk/api/v1";
    static final String FILES = BASE + "/file/";
    static final int PAGE_SIZE = 20;

    private final HelpDeskData data;
    private final JSONObject state;
    private final List<String> files = new ArrayList<>();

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
        server.register(BASE + "/task/list", call -> call.ok(page(call.json(), tasks(null))));
        server.register(BASE + "/task/list/ongoing", call -> call.ok(page(call.json(), tasks(false))));
        server.register(BASE + "/task/list/history", call -> call.ok(page(call.json(), tasks(true))));
        server.register(BASE + "/ticket/list/history", call -> {
            synchronized (data) {
                call.ok(page(call.json(), state.getJSONArray("historyTickets")));
            }
        });
        server.register(BASE + "/task/detail", call -> {
            JSONObject task = task(call.json());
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
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"[^\\n]*\\n(?:[^\\n]*\\S[^\\n]*\\n)*\\r?\\n([\\s\\S]*?)\\r?\\n--")
                    .matcher(call.body());
            if (!m.find()) {
                call.fail(400, "no file");
                return;
            }
            int id;
            synchronized (data) {
                files.add(m.group(2));
                id = files.size() - 1;
            }
            call.ok(server.baseUrl() + FILES + id + "/" + m.group(1));
        });
        server.register(FILES, call -> {
            String[] parts = call.path().substring(FILES.length()).split("/");
            String content;
            synchronized (data) {
                int id = parts[0].matches("\\d+") ? Integer.parseInt(parts[0]) : -1;
                content = id >= 0 && id < files.size() ? files.get(id) : null;
            }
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
            JSONObject task = task(req);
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

    /** The list rows of the tasks, all of them (finished null) or the finished or ongoing ones. */
    private JSONArray tasks(Boolean finished) throws JSONException {
        synchronized (data) {
            JSONArray rows = new JSONArray();
            JSONArray tasks = state.getJSONArray("tasks");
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

    private JSONObject task(JSONObject req) throws JSONException {
        synchronized (data) {
            JSONArray tasks = state.getJSONArray("tasks");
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
}
