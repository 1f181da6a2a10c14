package net.garrimex.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

import net.garrimex.common.ApiConstants;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.UserMessage;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads a file to the help desk (multipart, part "file", to ApiConstants.UPLOAD_URL). The
 * listener set before performUpload hears the file's URL on the main thread, or "" when the upload
 * failed.
 */
public class UploadFileHelper {

    public interface OnUploadFileListener {
        void onFileUploaded(String url);
    }

    private static final UploadFileHelper INSTANCE = new UploadFileHelper();

    private OnUploadFileListener listener;

    public static UploadFileHelper getInstance() {
        return INSTANCE;
    }

    public UploadFileHelper setOnUploadFileListener(OnUploadFileListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each upload answers the listener that was set when it started.
     */
    public Call performUpload(File file) {
        final OnUploadFileListener target = listener;
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        return GarriMexRequest.getInstance().requestPost(ApiConstants.UPLOAD_URL, body, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String url) {
                if (target != null) {
                    target.onFileUploaded(url == null ? "" : url);
                }
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (target != null) {
                    target.onFileUploaded("");
                }
            }
        });
    }

    /**
     * The request params of a message that carries one uploaded file: a message of type 4 (an
     * attachment without text) with attachments [{url, filename, size, type (the extension),
     * width, height}], and refMsgId when it quotes a message. Images (types 103, 201) give their
     * size in pixels.
     */
    public static JSONObject getUploadRequestParams(int type, String url, File file, String refMsgId) {
        JSONObject attachment = JsonHelper.getJsonObject();
        String name = file.getName();
        JsonHelper.put(attachment, "url", url);
        JsonHelper.put(attachment, "filename", name);
        JsonHelper.put(attachment, "size", file.length());
        JsonHelper.put(attachment, "type", name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        int width = 0, height = 0;
        if (type == 103 || type == 201) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
        JsonHelper.put(attachment, "width", width);
        JsonHelper.put(attachment, "height", height);
        JSONObject params = UserMessage.getRequestParams("", 4, 1);
        JsonHelper.put(params, "attachments", new JSONArray().put(attachment));
        if (!TextUtils.isEmpty(refMsgId)) {
            JsonHelper.put(params, "refMsgId", refMsgId);
        }
        return params;
    }
}
