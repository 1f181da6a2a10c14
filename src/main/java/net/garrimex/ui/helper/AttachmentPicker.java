package net.garrimex.ui.helper;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.common.ConfigDefaults;

/**
 * The chat page's image and video picker, over data.attachment.AttachmentPicker. The host
 * fragment implements AttachmentPickerListener and hands its activity result to
 * onAttachmentPickRequestResult. Failures: -5 the file cannot be read, -3 it is larger than the
 * limit (given in bytes).
 */
public class AttachmentPicker {

    public interface AttachmentPickerListener {
        void onPickSuccess(AttachmentPickerFile pickerFile, Bundle bundle);

        void onPickFailure(int errorCode, Long limitSizeThreshold);
    }

    private static final AttachmentPicker INSTANCE = new AttachmentPicker();

    private Fragment host;

    public static AttachmentPicker getInstance() {
        return INSTANCE;
    }

    public AttachmentPicker setPickerHost(Fragment host) {
        this.host = host;
        return this;
    }

    /**
     * The system picker needs no storage permission, so it opens whether or not it was granted.
     */
    public void launchImagePicker(boolean permissionGranted) {
        if (host != null) {
            net.garrimex.data.attachment.AttachmentPicker.INSTANCE.launch(host,
                    new String[]{"image/*", "video/*"}, null);
        }
    }

    public void onAttachmentPickRequestResult(int requestCode, Intent data) {
        if (requestCode != net.garrimex.data.attachment.AttachmentPicker.REQUEST_CODE
                || !(host instanceof AttachmentPickerListener)) {
            return;
        }
        AttachmentPickerListener listener = (AttachmentPickerListener) host;
        File file = data == null || data.getData() == null ? null
                : net.garrimex.data.attachment.AttachmentPicker.INSTANCE.copyToCache(data.getData());
        if (file == null) {
            listener.onPickFailure(-5, null);
            return;
        }
        long limit = file.getName().toLowerCase().endsWith(".mp4")
                ? ConfigDefaults.UploadLimits.maxVideoSize : ConfigDefaults.UploadLimits.maxFileSize;
        if (file.length() > limit) {
            listener.onPickFailure(-3, limit);
            return;
        }
        listener.onPickSuccess(new AttachmentPickerFile(file.getPath()), new Bundle());
    }
}
