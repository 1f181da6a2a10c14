/*
 * Tracks one picked attachment through its upload. Status starts at 1, and callers move it to 2 or
 * 3, storing the uploaded address with setFileUrl and the running OkHttp Call with setCall.
 */
package net.garrimex.data.model.widget;

import okhttp3.Call;

/**
 * One attachment picked for sending. Status 1 uploading, 2 uploaded (fileUrl set), 3 failed.
 */
public class AttachmentUploadModel {
    private String filePath;
    private String fileName;
    private String fileUrl;
    private int status = 1;
    /**
     * Holding the Call lets a caller cancel the request through OkHttp's Call.cancel while the
     * upload is still running.
     */
    private Call call;

    public AttachmentUploadModel(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }
}
