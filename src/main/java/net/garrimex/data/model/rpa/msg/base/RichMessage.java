/*
 * Turns a rich message's JSON into display text plus an ordered list of typed slices. Attachment
 * URLs are appended to the peeled message text, the combined string is split by a URL regex into
 * runs of plain text and URLs, and each run is classified and stored as a Slice with offsets into
 * the rebuilt text. setMessageList is the entry point: it resets the slice list and builder, which
 * persist between calls, then stores the rebuilt string as content. Non-media attachments are
 * registered in a map keyed by their rewritten URL so their slices can pick up a file name and
 * size. Quoted and link content are derived from the slices.
 */
package net.garrimex.data.model.rpa.msg.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.URLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichMessage extends Message {

    /**
     * Kept in document order; each slice starts where the previous one ended, so the offsets cover
     * the rebuilt content without gaps.
     */
    private final List<Slice> messageSlices = new ArrayList<>();

    /**
     * Reused across rebuilds; it must be emptied first or new text would be appended after the
     * old.
     */
    private final StringBuilder newContentBuilder = new StringBuilder();

    /**
     * 附件信息，存储路径、文件名、文件大小
     */
    private final Map<String, String[]> attachmentInfo = new HashMap<>();

    private String getRefreshedContent(String originalContent) {
        String fullContent = getFullMessageContent(originalContent);

        int start = 0, index = 0;
        Matcher matcher = Pattern.compile("(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?)|https?://((?![\\s\"]).)*|\\bhttps?|[\\w+]+://\\S+)")
                .matcher(fullContent);

        while (matcher.find()) {
            // Adjacent matches leave no gap, so no empty TEXT slice is created; empty input yields
            // no slices and "".
            if (start < matcher.start()) {
                String sliceText = fullContent.substring(start, matcher.start());
                index = updateSliceIndex(sliceText, newContentBuilder, index);
            }

            String sliceText = matcher.group();
            index = updateSliceIndex(sliceText, newContentBuilder, index);
            start = matcher.end();
        }

        if (start < fullContent.length()) {
            String sliceText = fullContent.substring(start);
            updateSliceIndex(sliceText, newContentBuilder, index);
        }

        return newContentBuilder.toString();
    }

    /**
     * Builds "peeled text\nurl1\nurl2\n" and trims it. Non-media attachments get filename and
     * fileSize query parameters and are registered in attachmentInfo under that exact URL, which
     * the ATTACHMENT pattern and the later map lookup depend on; media attachments keep the bare
     * URL so the extension decides image or video.
     */
    private String getFullMessageContent(String originalContent) {
        JSONObject contentObject = MessageFactory.getContentObject(
                JsonHelper.getJsonObject(originalContent));
        JSONArray jsonArray = JsonHelper.getJsonArray(contentObject, "attachments");

        StringBuilder resultBuilder = new StringBuilder();

        for (int k = 0; k < jsonArray.length(); ++k) {
            JSONObject jsonObject = JsonHelper.getJsonObject(jsonArray, k);
            String attachmentUrl = JsonHelper.optString(jsonObject, "url");
            String name = JsonHelper.optString(jsonObject, "filename");
            String encodedFilename = URLUtils.encode(name);
            String type = JsonHelper.optString(jsonObject, "type");
            int fileSize = jsonObject.optInt("size", 0);

            // A substring test on the comma-joined extension lists, not an exact match against a
            // single list entry.
            if (!String.format("%s,%s", ConfigDefaults.UploadLimits.imageExtensions, ConfigDefaults.UploadLimits.videoExtensions).contains(type)) {
                // For example, a 2048-byte attachment becomes "<url>?filename=<encoded
                // name>&fileSize=2048".
                attachmentUrl = String.format("%s?filename=%s&fileSize=%s",
                        attachmentUrl,
                        encodedFilename,
                        fileSize);
                // Stores the encoded name; Slice.getFileName decodes it on read. The size is
                // formatted here, so 2048 is stored as "2.00KB".
                setAttachmentInfo(attachmentUrl, encodedFilename, fileSize);
            }
            // The newline after each URL lets the link regex's (?=\s+http) lookahead end one match
            // before the next URL begins.
            resultBuilder.append(attachmentUrl).append("\n");
        }

        String peeledMessage = MessageFactory.getPeeledContent(originalContent);
        String newMessage = String.format("%s\n%s", peeledMessage, resultBuilder);

        return newMessage.trim();
    }

    /**
     * Appends the slice's display text, records a slice spanning [index, index + appended length)
     * and returns the advanced index. Form slices append the formUrlTitle value instead of the
     * URL, so offsets follow the visible text.
     */
    private int updateSliceIndex(String sliceText, StringBuilder newBuilder, int index) {
        int type = getSliceType(sliceText);

        switch (type) {
            case Slice.TEXT:
            case Slice.IMAGE:
            case Slice.VIDEO:
            case Slice.LINK:
                newBuilder.append(sliceText);
                Slice newOtherSlice = Slice.get(index, index + sliceText.length(), sliceText, type);
                messageSlices.add(newOtherSlice);
                index += sliceText.length();
                break;
            case Slice.FORM:
                String formTitle = URLUtils.getQueryParam(sliceText, "formUrlTitle");
                newBuilder.append(formTitle);

                Slice newFormSlice =
                        Slice.getFormSlice(index, index + formTitle.length(), sliceText);
                newFormSlice.setFormTitle(formTitle);
                messageSlices.add(newFormSlice);

                index += formTitle.length();
                break;
            case Slice.ATTACHMENT:
                newBuilder.append(sliceText);
                Slice newSlice =
                        Slice.getAttachmentSlice(index, index + sliceText.length(), sliceText);
                // The lookup uses the exact slice text; a URL that was never registered returns
                // null and leaves the slice's name and size unset.
                newSlice.setAttachmentInfo(attachmentInfo.get(sliceText));
                messageSlices.add(newSlice);
                index += sliceText.length();
                break;
            default:
                break;
        }

        return index;
    }

    private int getSliceType(String sliceText) {
        if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(png|jpg|jpeg|gif)(?:\\?[^\\s\"']*)?")
                .matcher(sliceText).matches()) {
            return Slice.IMAGE;
        } else if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?")
                .matcher(sliceText).matches()) {
            return Slice.VIDEO;
        } else if (Pattern.compile("(http|https):\\/\\/[^\\s\"']*(?:\\?[^\\s\"']*)?&formUrlTitle=(.+)")
                .matcher(sliceText).matches()) {
            return Slice.FORM;
        } else if (Pattern.compile("(http|https):\\/\\/[^\\s\"']*(?:\\?[^\\s\"']*)?filename=(.+)&fileSize=(.+)")
                .matcher(sliceText).matches()) {
            return Slice.ATTACHMENT;
        } else if (Pattern.compile("(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?)|https?://((?![\\s\"]).)*|\\bhttps?|[\\w+]+://\\S+)")
                .matcher(sliceText).matches()) {
            return Slice.LINK;
        } else {
            return Slice.TEXT;
        }
    }

    public List<Slice> getMessageSlices() {
        return messageSlices;
    }

    /**
     * 设置附件信息
     *
     * @param path     附件路径
     * @param fileName 显示消息文件名
     * @param size     文件大小(bytes)
     */
    public void setAttachmentInfo(String path, String fileName, long size) {
        // Value is {encoded name, formatted size}; a repeated path replaces the earlier entry.
        attachmentInfo.put(path, new String[] {
                fileName, FileMessage.getFormattedSize(size)
        });
    }

    /**
     * Must run before slices are read; clearing both the slices and the builder keeps repeated
     * calls from duplicating them.
     */
    public void setMessageList(String originalContent) {
        messageSlices.clear();

        newContentBuilder.setLength(0);

        content = getRefreshedContent(originalContent);
    }

    /**
     * Joins the trimmed slice descriptions with no separator; attachment slices add nothing. With
     * no slices, the superclass text is used.
     */
    @Override
    public String getQuotedContent() {
        if (ListUtil.isListEmpty(messageSlices)) {
            return super.getQuotedContent();
        }

        StringBuilder messageBuilder = new StringBuilder();

        for (int i = 0; i < messageSlices.size(); ++i) {
            messageBuilder.append(messageSlices.get(i).getDescription().trim());
        }

        return messageBuilder.toString().trim();
    }

    @Override
    public String getLinkContent() {
        // Link content exists only when the whole message is a single form or link slice; for a
        // form this is the reformatted form URL, not its title.
        if (messageSlices == null || messageSlices.size() != 1) {
            return "";
        }

        Slice slice = messageSlices.get(0);
        if (slice.getType() != Slice.FORM && slice.getType() != Slice.LINK) {
            return "";
        }

        return slice.getContent();
    }

    /**
     * One run of the rebuilt content; start is inclusive and end exclusive, both measured in the
     * rebuilt text.
     */
    public static class Slice {

        public static final int TEXT = 1;
        public static final int IMAGE = 2;
        public static final int VIDEO = 3;
        public static final int FORM = 4;
        public static final int ATTACHMENT = 5;
        public static final int LINK = 6;

        private final int start;
        private final int end;
        private final String content;
        private int type;
        private String formTitle;
        private String fileName;
        private String fileSize;

        private Slice(int start, int end, String content, int type) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.type = type;
        }

        public static Slice get(int start, int end, String content, int type) {
            return new Slice(start, end, content, type);
        }

        /**
         * The stored content is the FormUrl-formatted URL, while start and end still span the
         * title's length.
         */
        public static Slice getFormSlice(int start, int end, String content) {
            return get(start, end, FormUrl.getFormattedFormUrl(content), FORM);
        }

        public static Slice getAttachmentSlice(int start, int end, String content) {
            return get(start, end, content, ATTACHMENT);
        }

        public void setFormTitle(String formTitle) {
            this.formTitle = formTitle;
        }

        /**
         * Expects the {name, size} pair stored by RichMessage.setAttachmentInfo; null keeps the
         * current values.
         */
        public void setAttachmentInfo(String[] attachmentInfo) {
            if (attachmentInfo != null) {
                fileName = attachmentInfo[0];
                fileSize = attachmentInfo[1];
            }
        }

        public String getFileName() {
            return URLUtils.decode(fileName);
        }

        public String getFileSize() {
            return fileSize;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Text and link slices quote verbatim, a form quotes its title, image and video quote
         * localized bracketed labels, and attachments fall to the default "".
         */
        public String getDescription() {
            String result;
            switch (type) {
                case TEXT:
                case LINK:
                    result = content;
                    break;
                case FORM:
                    result = formTitle;
                    break;
                case IMAGE:
                    result = String.format("[%s]", ResResolver.getString("image"));
                    break;
                case VIDEO:
                    result = String.format("[%s]", ResResolver.getString("video"));
                    break;
                default:
                    result = "";
                    break;
            }

            return result;
        }
    }
}
