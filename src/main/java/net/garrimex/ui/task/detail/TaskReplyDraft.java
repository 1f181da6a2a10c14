/*
 * Holds the state of a reply being composed: its text, a list of attachment items that each carry
 * an upload status, and a submitting flag. Items enter through tryAdd, which refuses them while
 * submitting or once the limit is reached. The send checks read item statuses, so a send waits
 * until no upload is running or failed. Only SUCCESS items are turned into request JSON, and both
 * clear methods reset text, items and flag, with clearUnsent also cancelling pending upload calls.
 */
package net.garrimex.ui.task.detail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.UserMessage;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskReplyDraft {

    /** Fallback attachment limit when no positive limit is configured. */
    public static final int DEFAULT_ATTACHMENT_LIMIT = 10;

    /**
     * Formats the display content JSON for a reply.
     */
    public static String toDisplayContent(String text, JSONArray attachmentsArray) {
        // Null text becomes an empty reply and surrounding whitespace is dropped, so "  hi " is
        // written as "hi".
        String display = text == null ? "" : text.trim();
        JSONObject content = JsonHelper.getJsonObject();
        JsonHelper.put(content, "reply", display);
        // A missing array is written as an empty JSON array, so the content object always has both
        // keys.
        JsonHelper.put(content, "attachments",
            attachmentsArray == null ? new JSONArray() : attachmentsArray);

        JSONObject data = JsonHelper.getJsonObject();
        JsonHelper.put(data, "content", content);
        return data.toString();
    }

    public enum DraftKind {
        IMAGE, VIDEO, FILE
    }

    public enum DraftStatus {
        UPLOADING, SUCCESS, FAILED
    }

    /**
     * The class only reads status and never sets it; callers update it as uploads progress.
     */
    public static class DraftItem {
        public DraftKind kind;
        public DraftStatus status;
        public String url;
        public String filename;
        public long size;
        public String type;
        public int width;
        public int height;
        public int msgType;
        /** local source file */
        public File localFile;
        /** active upload call, if any */
        public Call uploadCall;
    }

    private final List<DraftItem> items = new ArrayList<>();
    private String text = "";
    private boolean submitting;

    public void setText(String value) {
        text = value == null ? "" : value;
    }

    public String getText() {
        return text;
    }

    public List<DraftItem> getItems() {
        return items;
    }

    /**
     * Counts FILE items when file is true, otherwise every other kind, so IMAGE and VIDEO together
     * form the media count.
     */
    private int countKind(boolean file) {
        int count = 0;
        for (DraftItem it : items) {
            if ((it.kind == DraftKind.FILE) == file) {
                count++;
            }
        }
        return count;
    }

    public int mediaCount() {
        return countKind(false);
    }

    public int fileCount() {
        return countKind(true);
    }

    /** Max attachments allowed from config; falls back to default when not positive. */
    public int getAttachmentLimit() {
        int max = ConfigDefaults.FeedbackConfig.maxAttachments;
        // A configured value of 0 or below yields 10; a value of 5 is used as is.
        return max > 0 ? max : DEFAULT_ATTACHMENT_LIMIT;
    }

    public boolean isAtLimit() {
        return items.size() >= getAttachmentLimit();
    }

    public boolean tryAdd(DraftItem item) {
        if (submitting || item == null || item.kind == null) {
            return false;
        }
        // The limit counts every item whatever its status, so a failed item keeps its slot until
        // removed.
        if (isAtLimit()) {
            return false;
        }
        items.add(item);
        return true;
    }

    public boolean canSend(String inputText) {
        if (submitting) {
            return false;
        }
        String body = (inputText == null ? "" : inputText.trim());
        // With text "  " and one SUCCESS item the draft can send, but any UPLOADING or FAILED item
        // blocks sending even when text is present.
        return (!body.isEmpty() || hasSuccessfulAttachment()) && isDraftReady();
    }

    public boolean isSubmitting() {
        return submitting;
    }

    public void beginSubmit() {
        submitting = true;
    }

    public void endSubmit() {
        submitting = false;
    }

    public boolean isDraftReady() {
        return !hasStatus(DraftStatus.UPLOADING) && !hasStatus(DraftStatus.FAILED);
    }

    public boolean hasSuccessfulAttachment() {
        return hasStatus(DraftStatus.SUCCESS);
    }

    private boolean hasStatus(DraftStatus status) {
        for (DraftItem it : items) {
            if (it.status == status) return true;
        }
        return false;
    }

    public void remove(DraftItem item) {
        // A pending upload is cancelled before the item is dropped.
        if (item != null && item.uploadCall != null) {
            item.uploadCall.cancel();
        }
        items.remove(item);
    }

    public void clearUnsent() {
        cancelUploads();
        items.clear();
        text = "";
        submitting = false;
    }

    /** Clears the draft without cancelling uploads. */
    public void clearSubmitted() {
        // Upload calls are left running, and resetting the submitting flag lets tryAdd accept
        // items again.
        items.clear();
        text = "";
        submitting = false;
    }

    /** Builds request params from SUCCESS items. */
    public JSONObject toRequestParams(String rawText) {
        String sendText = rawText == null ? "" : rawText.trim();
        JSONArray attachments = new JSONArray();
        for (DraftItem it : items) {
            if (it.status != DraftStatus.SUCCESS) continue;
            JSONObject attachment = new JSONObject();
            JsonHelper.put(attachment, "url", it.url);
            JsonHelper.put(attachment, "filename", it.filename);
            JsonHelper.put(attachment, "size", it.size);
            JsonHelper.put(attachment, "type", it.type);
            JsonHelper.put(attachment, "width", it.width);
            JsonHelper.put(attachment, "height", it.height);
            attachments.put(attachment);
        }
        // Type 1 stays whenever there is text; only attachments without text switch to 4, e.g. two
        // SUCCESS items with rawText " " give 4.
        int msgType = 1;
        if (attachments.length() > 0) {
            if (sendText.isEmpty()) {
                msgType = 4;
            }
            // Attachment + caption: keep text type (1), add attachments array.
        }
        JSONObject params = UserMessage.getRequestParams(sendText, msgType, 1);
        // The key is added only when at least one SUCCESS item exists, so a text-only request
        // carries no empty array.
        if (attachments.length() > 0) {
            JsonHelper.put(params, "attachments", attachments);
        }
        return params;
    }

    private void cancelUploads() {
        for (DraftItem it : items) {
            if (it.uploadCall != null) {
                it.uploadCall.cancel();
            }
        }
    }
}
