package net.garrimex.ui.helper;

/**
 * A picked attachment, as a local file.
 */
public class AttachmentPickerFile {
    public final String filePath;

    public AttachmentPickerFile(String filePath) {
        this.filePath = filePath;
    }
}
