/*
 * Shows attachment rows and drives each file's upload through UploadFileHelper. Each row has a
 * name, an uploading indicator, a retry button and a close button. The AttachmentUploadModel holds
 * all of the row's state: its status, the OkHttp Call in flight and, after success, the file URL.
 * Binding starts an upload when one is needed. The upload listener writes the outcome into the
 * model and asks for that position to be rebound. Close cancels any pending call and removes the
 * row.
 */
package net.garrimex.ui.adapter.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.garrimex.core.ui.adapter.CommonAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.widget.AttachmentUploadModel;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;

import okhttp3.Call;

public class BottomAttachmentAdapter extends CommonAdapter {

    public BottomAttachmentAdapter(Context context) {
        super(context);
    }

    @Override
    protected int itemLayoutId() {
        return ResResolver.getLayoutId("garrimex_layout_attachment_item");
    }

    /**
     * The upload runs from binding, once a row has no call of its own. The retry button drops the
     * failed call, sets status 1 and rebinds the row, and that rebind is what starts the new upload.
     */
    protected void convert(ViewHolder holder, final AttachmentUploadModel model, final int position) {
        final String filePath = model.getFilePath();
        final String fileName = model.getFileName();
        final TextView tvAttachment = holder.getView(ResResolver.getViewId("garrimex_tv_attachment"));
        View ivUploading = holder.getView(ResResolver.getViewId("garrimex_iv_uploading"));
        final ImageView ivRetry = holder.getView(ResResolver.getViewId("garrimex_iv_upload_retry"));
        final ImageView ivClose = holder.getView(ResResolver.getViewId("garrimex_iv_close"));
        Styles.reRenderTextView(tvAttachment, fileName);
        tvAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is built from the local path and name, not from the uploaded URL.
                PreviewActivity.startAct(mContext,PreviewInfo.get(filePath, fileName));
            }
        });
        // status 1: uploading, 2: uploaded, 3: failed
        ivUploading.setVisibility(model.getStatus() == 1 ? View.VISIBLE : View.GONE);
        ivRetry.setVisibility(model.getStatus() == 3 ? View.VISIBLE : View.GONE);
        ivRetry.setOnClickListener(new View.OnClickListener() { // retry upload
            @Override
            public void onClick(View v) {
                // With no network the tap does nothing, and the row stays in status 3.
                if (AppInfoUtil.validateNetwork(mContext)) {
                    // Clearing the call is required because the upload block at the end of convert
                    // starts only when the model has no call.
                    model.setCall(null);
                    model.setStatus(1);
                    notifyItemChanged(position);
                }
            }
        });
        Styles.reRenderImageView(ivClose, "garrimex_svg_ic_close", true);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call call;
                // A row that has no call, such as one with an empty path, is removed without any
                // cancel.
                if ((call = model.getCall()) != null && !call.isCanceled()) {
                    call.cancel();
                }
                remove(position);
            }
        });
        // A row with an empty path never uploads, whatever its status, and a row rebound while its
        // upload runs keeps that call.
        if (!TextUtils.isEmpty(filePath) && model.getStatus() == 1 && model.getCall() == null) {
            // The listener is set on the instance that getInstance returns, just before
            // performUpload, and the Call that performUpload returns is kept.
            Call uploadingCall = UploadFileHelper
                    .getInstance()
                    .setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() { // upload from client
                        @Override
                        public void onFileUploaded(String fileUrl) {
                            // An empty or null URL counts as a failure: status 3 makes the retry
                            // button appear on the rebind.
                            if (!TextUtils.isEmpty(fileUrl)) {
                                model.setStatus(2);
                                model.setFileUrl(fileUrl);
                            } else {
                                model.setStatus(3);
                            }
                            notifyItemChanged(position);
                        }
                    })
                    .performUpload(new File(filePath));
            // Storing the call stops a later rebind of this row from uploading again, and it gives
            // the close button something to cancel.
            model.setCall(uploadingCall);
        }
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        // The typed overload does the work. The cast throws ClassCastException for any item that
        // is not an AttachmentUploadModel.
        convert(holder, (AttachmentUploadModel) item, position);
    }
}
