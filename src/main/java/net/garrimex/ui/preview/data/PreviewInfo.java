package net.garrimex.ui.preview.data;

import java.io.Serializable;

/**
 * What the preview page shows: a picture, a video or a file, by its URL or local path.
 */
public class PreviewInfo implements Serializable {

    private final String url;
    private final String fileName;
    private final long fileSize;
    private final boolean downloadable;

    private PreviewInfo(String url, String fileName, long fileSize, boolean downloadable) {
        this.url = url == null ? "" : url;
        this.fileName = fileName == null ? "" : fileName;
        this.fileSize = fileSize;
        this.downloadable = downloadable;
    }

    public static PreviewInfo get(String url) {
        return get(url, "");
    }

    public static PreviewInfo get(String url, String fileName) {
        return get(url, fileName, 0L, true);
    }

    /**
     * @param fileSize     bytes, shown when above 0
     * @param downloadable whether the page offers to open the file in the browser
     */
    public static PreviewInfo get(String url, String fileName, long fileSize, boolean downloadable) {
        return new PreviewInfo(url, fileName, fileSize, downloadable);
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isDownloadable() {
        return downloadable;
    }
}
