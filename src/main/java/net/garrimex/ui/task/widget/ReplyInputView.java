/*
 * A vertical LinearLayout, inflated from a layout resource, that forwards send taps and picked
 * files to an OnUserInputListener. The attach button works only after setHostFragment: a tap asks
 * for read permission through GarriMexPermissions, and the result comes back to the @Permission
 * method with the matching request code. On grant, that method launches AttachmentPicker, which
 * reports the file through onPickSuccess. Without a listener, sends and picked files are dropped;
 * without a host fragment, the attach tap does nothing.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.core.util.permission.IPermissionCallback;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;

/**
 * The task reply composer's content: a text box with a send button, and an attach button that
 * asks the read permission, then lets the user pick a file. The listener gets the text, or the
 * picked file with its message type (201 image, 202 video, 204 file).
 */
public class ReplyInputView extends LinearLayout implements View.OnClickListener, AttachmentPicker.OnAttachmentPickListener {

    public interface OnUserInputListener {
        void onUserSend(String content);

        void onUserConfirmAttachment(int type, File file);
    }

    private static final int PERMISSION_REQUEST_CODE = 1001;

    private final EditText etInput;
    private final ImageView ivAttach;
    private Fragment hostFragment;
    private OnUserInputListener listener;

    public ReplyInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_reply_input"), this);
        etInput = findViewById(ResResolver.getViewId("garrimex_et_input"));
        etInput.setHint(ConfigDefaults.SupportConfig.contentHint);
        ivAttach = findViewById(ResResolver.getViewId("garrimex_iv_attach"));
        Styles.reRenderImageView(ivAttach, "garrimex_svg_ic_attach", true);
        ivAttach.setOnClickListener(this);
        GarriMexButton btnSend = findViewById(ResResolver.getViewId("garrimex_btn_send"));
        btnSend.useSmallSize().setText(ResResolver.getString("garrimex_reply"));
        btnSend.setOnClickListener(this);
    }

    public void setHostFragment(Fragment fragment) {
        hostFragment = fragment;
    }

    public void setOnUserInputListener(OnUserInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The send button is matched by id and the attach button by reference; the text is trimmed
        // and passed on even when it is empty.
        if (v.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            if (listener != null) {
                listener.onUserSend(etInput.getText().toString().trim());
            }
        } else if (v == ivAttach && hostFragment != null) {
            // Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES; earlier versions use
            // READ_EXTERNAL_STORAGE.
            GarriMexPermissions.getInstance()
                    .setHost(hostFragment)
                    .setResultTarget(this)
                    .setRequestCode(PERMISSION_REQUEST_CODE)
                    .setRequestPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE")
                    .request();
        }
    }

    @Permission(requestCode = PERMISSION_REQUEST_CODE)
    public void onPermissionResult(Permission.Result result, IPermissionCallback callback) {
        switch (result) {
            case GRANTED:
            case NONE:
                AttachmentPicker.INSTANCE.launch(hostFragment, new String[]{"*/*"}, this);
                break;
            // The callback shows the explanation of why the permission is asked.
            case RATIONAL:
                callback.onPermissionRational();
                break;
            case DENIED:
                ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_permission_denied"));
                break;
            // Denied and go-to-settings show different toasts; neither opens the picker.
            case GO_SETTING:
                ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_permission_ignored"));
                break;
        }
    }

    @Override
    public void onPickSuccess(File file) {
        if (listener == null) {
            return;
        }
        // The message type is derived from the file itself; the listener gets it with the file.
        listener.onUserConfirmAttachment(AttachmentPicker.getMessageType(file), file);
    }
}
