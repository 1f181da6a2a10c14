/*
 * Bottom input bar that adds an attachment button and a collapsible strip of upload tools to the
 * attachment view it extends. A subclass calls initInputWithToolStrip with its layout, which fills
 * the strip from the upload settings and records its natural height. The attach button and
 * HideAttachmentMenuEvent then open or close the strip to that height while the soft keyboard is
 * swapped out or back in. A confirmed file is sent to the listener once before upload and again
 * with the upload result.
 */
package net.garrimex.ui.cs.bottom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import net.garrimex.common.ConfigDefaults;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.event.HideAttachmentMenuEvent;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;

public abstract class BottomInputWithToolStripView extends BottomAttachmentView implements View.OnClickListener {
    protected ImageView ivAttach;

    protected LinearLayout llToolContainer;
    protected View vToolsLayout;
    protected int toolHeight;

    public BottomInputWithToolStripView(Context context) {
        super(context);
    }

    /**
     * Existing children are cleared before inflating, so a second call rebuilds the bar instead of
     * stacking another copy.
     */
    protected void initInputWithToolStrip(int layoutResId) {
        removeAllViews();
        inflate(getContext(), layoutResId, this);

        ivAttach = findViewById(ResResolver.getViewId("garrimex_iv_attach"));
        if (ivAttach != null) {
            ivAttach.setOnClickListener(this);
            Styles.reRenderImageView(ivAttach, "garrimex_svg_ic_add_attachment", true);
        }

        vToolsLayout = findViewById(ResResolver.getViewId("garrimex_rl_tool"));
        View divider = findViewById(ResResolver.getViewId("garrimex_v_divider"));
        if (divider != null) {
            // A light border colour gives a black divider and a dark one a white divider, either
            // at 10% opacity.
            int toolNormalColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha);
            int dividerColor = Styles.isLightColor(toolNormalColor) ? Color.BLACK : Color.WHITE;
            divider.setBackgroundColor(Styles.getColorWithAlpha(dividerColor, 0.1));
        }

        llToolContainer = findViewById(ResResolver.getViewId("garrimex_ll_tool_item"));
        if (llToolContainer != null) {
            // 1: image/video picker, 2: file picker
            if (ConfigDefaults.UploadLimits.allowImage || ConfigDefaults.UploadLimits.allowVideo) {
                llToolContainer.addView(getToolItemView(1));
            }
            if (ConfigDefaults.UploadLimits.allowFile) {
                llToolContainer.addView(getToolItemView(2));
            }
            // Measuring with 0, an unspecified spec, gives the strip's natural height before any
            // layout pass; toolHeight is the height the menu opens to.
            llToolContainer.measure(0, 0);
        }
        toolHeight = llToolContainer != null ? llToolContainer.getMeasuredHeight() : 0;

        prepareInputView();
    }

    @Override
    protected void onMessageTypeConfirmed(final int msgType, final File file) {
        // Without a listener nothing is sent or uploaded.
        if (mListener == null) {
            return;
        }

        final FileMessage fileMsg = new FileMessage(msgType, file.getPath());
        fileMsg.setFileInfo(file.getName(), file.length());
        // The first send carries status 4; the callback later sets 2 when a URL comes back and 3
        // when it is null or empty.
        fileMsg.setMsgStatus(4);
        // True when the bundle lacks the key, false when there is no bundle.
        fileMsg.setDuringRPAProcedure(this.bundle != null && this.bundle.getBoolean("bottom_during_procedure", true));
        // Subclasses may change what the first send delivers, but the upload result is sent as
        // fileMsg itself.
        Message sendMsg = prepareFileMessageBeforeSend(fileMsg);
        mListener.onUserAction(sendMsg);

        // The listener is set on the shared helper before performUpload starts, so the result has
        // a receiver.
        UploadFileHelper.getInstance()
                .setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
                    @Override
                    public void onFileUploaded(String url) {
                        fileMsg.setMsgStatus(TextUtils.isEmpty(url) ? 3 : 2);
                        fileMsg.setDuringRPAProcedure(bundle != null && bundle.getBoolean("bottom_during_procedure", true));
                        fileMsg.setRequestParams(UploadFileHelper.getUploadRequestParams(msgType, url, file, fileMsg.getRefMsgId()));
                        if (mListener != null) {
                            mListener.onUserAction(fileMsg);
                        }
                    }
                })
                .performUpload(file);
    }

    protected Message prepareFileMessageBeforeSend(FileMessage fileMsg) {
        return fileMsg;
    }

    @Override
    public void onPickSuccess(File file) {
        // Picks arriving once bottom_ticket_finished is set are dropped before reaching the parent
        // handler.
        if (bundle != null && bundle.getBoolean("bottom_ticket_finished")) {
            return;
        }
        super.onPickSuccess(file);
    }

    @Override
    public void onClick(View v) {
        if (ivAttach == null || !AppInfoUtil.validateNetwork(getContext())) {
            return;
        }

        int id = v.getId();
        if (id == ResResolver.getViewId("garrimex_iv_attach")) {
            if (vToolsLayout != null) {
                // A height of 0 means the strip is closed, so it hides the keyboard and opens;
                // otherwise it refocuses the input, shows the keyboard and closes.
                if (vToolsLayout.getHeight() == 0) {
                    SoftInputUtil.hideSoftInput(getContext(), this);
                    toggleToolMenu(vToolsLayout, toolHeight, etInput, true);
                } else {
                    if (etInput != null) {
                        etInput.requestFocus();
                    }
                    SoftInputUtil.showSoftInput(getContext());
                    toggleToolMenu(vToolsLayout, toolHeight, etInput, false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventComing(EventCenter eventCenter) {
        if (eventCenter instanceof HideAttachmentMenuEvent) {
            // Only an open strip is closed, so the event does nothing when the menu is already
            // shut.
            if (vToolsLayout != null && vToolsLayout.getHeight() != 0) {
                toggleToolMenu(vToolsLayout, toolHeight, etInput, false);
            }
        } else {
            super.onEventComing(eventCenter);
        }
    }

}
