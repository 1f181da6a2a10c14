/*
 * Builds the tool items that pick attachments, and hands the picked file on to the subclass with
 * the type that AttachmentPicker derives from it. The pick itself is launched from the listener's
 * host fragment, with MIME filters taken from the upload limits. toggleToolMenu opens and closes
 * the tool strip by height. The view registers on the default EventBus when it is attached and
 * unregisters when it is detached, so it only gets events while it is on screen.
 */
package net.garrimex.ui.cs.bottom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * A bottom input that can send attachments: its tool items (1 images and videos, 2 files) open the
 * system picker from the host fragment, and a picked file is confirmed with its message type (201
 * image, 202 video, 204 file). It listens to the event bus while attached.
 */
public abstract class BottomAttachmentView extends BottomBaseView implements AttachmentPicker.OnAttachmentPickListener {

    protected EditText etInput;

    public BottomAttachmentView(Context context) {
        super(context);
    }

    /**
     * The subclass sends or previews the file. msgType is whatever AttachmentPicker.getMessageType
     * returned for it.
     */
    protected abstract void onMessageTypeConfirmed(int msgType, File file);

    protected void prepareInputView() {
        etInput = findViewById(ResResolver.getViewId("garrimex_et_input"));
    }

    /**
     * Each item is a square of 44 dp with 10 dp padding on every side. Kind 1 gets the image icon
     * and any other kind gets the file icon.
     */
    protected View getToolItemView(final int kind) {
        ImageView item = new ImageView(getContext());
        int size = Styles.dpToPx(getContext(), 44);
        int padding = Styles.dpToPx(getContext(), 10);
        item.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        item.setPadding(padding, padding, padding, padding);
        Styles.reRenderImageView(item, kind == 1 ? "garrimex_svg_ic_image" : "garrimex_svg_ic_file", true);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker can only be launched from a fragment, so without a listener or a host
                // fragment the tap does nothing.
                if (mListener == null || mListener.getHostFragment() == null) {
                    return;
                }
                String[] types = kind == 2 ? new String[]{"*/*"}
                        : ConfigDefaults.UploadLimits.allowImage && ConfigDefaults.UploadLimits.allowVideo
                        ? new String[]{"image/*", "video/*"}
                        : new String[]{ConfigDefaults.UploadLimits.allowImage ? "image/*" : "video/*"};
                AttachmentPicker.INSTANCE.launch(mListener.getHostFragment(), types, BottomAttachmentView.this);
            }
        });
        return item;
    }

    /**
     * Opens (expand) or closes the tool strip by animating its height; the input keeps the focus
     * while the strip is closed.
     */
    protected void toggleToolMenu(final View tools, int height, EditText input, boolean expand) {
        // The animation starts from the strip's current height, so a toggle during a running
        // animation carries on from where it is. A target of 0 closes the strip.
        ValueAnimator animator = ValueAnimator.ofInt(tools.getHeight(), expand ? height : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = tools.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                tools.setLayoutParams(params);
            }
        });
        animator.setDuration(200).start();
        if (input != null && !expand) {
            input.requestFocus();
        }
    }

    @Override
    public void onPickSuccess(File file) {
        // This view is the pick listener passed to launch in getToolItemView, so every successful
        // pick ends here.
        onMessageTypeConfirmed(AttachmentPicker.getMessageType(file), file);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventComing(EventCenter eventCenter) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering in attach and unregistering in detach keeps the two calls in balance. A
        // second register of the same object would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
