/*
 * Shows a bottom reply dialog and turns what the user enters into Message objects for an
 * ITaskEventListener. Text is reported at once. An attachment is reported first with status 4,
 * then uploaded through UploadFileHelper, and reported again with status 2 or 3 when the upload
 * result arrives. showReplyComposer builds a new dialog on each call, and both input callbacks
 * dismiss the latest one.
 */
package net.garrimex.ui.task.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.ui.task.widget.ReplyInputView;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;

public class TaskReplyComposer implements DialogInterface.OnDismissListener, ReplyInputView.OnUserInputListener {

    private AlertDialog dialog;

    private ITaskEventListener taskEventListener;

    public void setOnUserReplyListener(ITaskEventListener listener) {
        taskEventListener = listener;
    }

    public void showReplyComposer(TaskDetailFragment anchorFragment, Context context) {
        ReplyInputView replyInputView = new ReplyInputView(context);
        replyInputView.setHostFragment(anchorFragment);
        replyInputView.setOnUserInputListener(this);
        dialog = new AlertDialog.Builder(context)
                .setContentView(replyInputView)
                .fromBottom(true)
                .setCancelableOntheOutside(true)
                .fullWidth()
                .create();
        View inputLayout = dialog.findViewById(ResResolver.getViewId("garrimex_ll_input"));
        inputLayout.setBackgroundColor(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, 1.0));
        // Clearing these flags lets the input field take focus and raise the soft keyboard. The
        // window then asks for the keyboard to be shown when it opens.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Every dismissal, including a tap outside, releases the permission helper's state.
        GarriMexPermissions.getInstance().recycle();
    }

    @Override
    public void onUserSend(String content) {
        // Empty text, or no listener, sends nothing, but the dialog still closes.
        if (taskEventListener != null && !TextUtils.isEmpty(content)) {
            UserMessage message = Message.getUserTextMsg(content);
            message.setRequestParams(content, 1, 1);
            taskEventListener.onUserReply(message);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onUserConfirmAttachment(final int type, final File file) {
        final FileMessage fileMsg = new FileMessage(type, file.getPath());
        // status 4: waiting for the upload to finish
        fileMsg.setMsgStatus(4);
        // This timestamp is the key that TaskDetailFragment.refreshMessageStatus later uses to
        // find the message.
        fileMsg.setTimestamp(System.currentTimeMillis());
        fileMsg.setFileInfo(file.getName(), file.length());
        if (taskEventListener != null) {
            taskEventListener.onUserReply(fileMsg);
        }
        // The callback updates the same fileMsg object and reports it again, so the fragment
        // either sends it (status 2) or marks it failed (status 3).
        UploadFileHelper.getInstance().setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
            @Override
            public void onFileUploaded(String url) {
                // A null or empty url counts as a failure, and the message keeps its previous
                // content.
                boolean isFailed = TextUtils.isEmpty(url);
                // 3 marks a failed upload, 2 a message ready to be sent
                fileMsg.setMsgStatus(isFailed ? 3 : 2);
                fileMsg.setContent(isFailed ? fileMsg.getContent() : url);
                fileMsg.setRequestParams(UploadFileHelper.getUploadRequestParams(type, url, file, ""));
                fileMsg.setMsgType(type);
                if (taskEventListener != null) {
                    taskEventListener.onUserReply(fileMsg);
                }
            }
        }).performUpload(file);
        // The dialog closes once the attachment has been reported and its upload started.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
