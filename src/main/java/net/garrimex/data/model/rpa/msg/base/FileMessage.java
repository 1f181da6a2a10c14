/*
 * Message subtype for file, image, video and sticker messages that holds a display file name, a
 * readable size string, an optional video thumbnail and that thumbnail's computed dimensions. The
 * static size formatter is also used by RichMessage for attachment sizes. The message type code
 * decides whether the message counts as video or image and which bracketed label it shows when
 * quoted; codes not listed fall back to Message's quoted content. prepareVideoThumbnail derives
 * the thumbnail from the content URL, and storing it also updates the image size.
 */
package net.garrimex.data.model.rpa.msg.base;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import net.garrimex.ui.helper.BitmapHelper;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;

public class FileMessage extends Message {

    private String fileName;
    private String fileSize;
    private String videoThumbnail;
    /**
     * Width and height as computed by BitmapHelper.computeSize from the thumbnail; replaced
     * whenever setVideoThumbnail runs.
     */
    private int[] imageSize;

    public FileMessage(int msgType) {
        this(msgType, "");
    }

    public FileMessage(int msgType, String content) {
        super(msgType);
        setContent(content);
    }

    /**
     * Parses a decimal byte count; null, empty or unparsable input such as "12kb" returns ""
     * instead of throwing.
     */
    public static String getFormattedSize(String size) {
        try {
            if (TextUtils.isEmpty(size)) {
                return "";
            } else {
                return getFormattedSize(Long.parseLong(size));
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses binary units, dividing by 1024, 1024² or 1024³ and printing two decimals: 1536 gives
     * 1.5, printed as "1.50KB"; 500 stays "500B".
     */
    public static String getFormattedSize(long size) {
        NumberFormat decimalFormat = new DecimalFormat("#.00");
        String result;
        if (size == 0L) {
            result = "0B";
        } else if (size < 1024L) {
            result = size + "B";
        } else if (size < 1048576L) {
            result = decimalFormat.format(size / 1024.0D) + "KB";
        } else if (size < 1073741824L) {
            result = decimalFormat.format(size / 1048576.0D) + "MB";
        } else {
            // The divisor is 1024³; for example 2147483648 gives "2.00GB".
            result = decimalFormat.format(size / 1.073741824E9D) + "GB";
        }

        return result;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * Only the formatted text is kept, so getFileSize returns display text such as "1.50KB", not
     * raw bytes.
     */
    public void setFileInfo(String name, long size) {
        this.fileName = name;
        this.fileSize = getFormattedSize(size);
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
        // Setting the thumbnail overwrites any image size set earlier, so setImageSize must come
        // after this call to take effect.
        setImageSize(BitmapHelper.computeSize(videoThumbnail));
    }

    public int[] getImageSize() {
        return imageSize;
    }

    public void setImageSize(int[] imageSize) {
        this.imageSize = imageSize;
    }

    public void prepareVideoThumbnail() {
        // The content URL is first passed through DomainSupportHelper.getAdjustedUrl, and the
        // result goes through setVideoThumbnail so imageSize is refreshed in the same step.
        setVideoThumbnail(
                MediaUtils.getImageForVideoSync(DomainSupportHelper.getAdjustedUrl(getContent())));
    }

    public boolean isVideoMessage() {
        return (msgType == 104 ||
                msgType == 202);
    }

    public boolean isImageMessage() {
        return (msgType == 103 ||
                msgType == 107 ||
                msgType == 201);
    }

    /**
     * Sticker type 107 counts as an image in isImageMessage but is quoted as a sticker; 105 and
     * 204 are quoted as files and are neither image nor video.
     */
    @Override
    public String getQuotedContent() {
        String quotedContent = "";
        switch (msgType) {
            case 103:
            case 201:
                quotedContent =
                        String.format("[%s]", ResResolver.getString("image"));
                break;
            case 104:
            case 202:
                quotedContent =
                        String.format("[%s]", ResResolver.getString("video"));
                break;
            case 105:
            case 204:
                quotedContent =
                        String.format("[%s]", ResResolver.getString("garrimex_file"));
                break;
            case 107:
                quotedContent =
                        String.format("[%s]", ResResolver.getString("garrimex_sticker"));
                break;
            default:
                quotedContent = super.getQuotedContent();
                break;
        }

        return quotedContent;
    }
}
