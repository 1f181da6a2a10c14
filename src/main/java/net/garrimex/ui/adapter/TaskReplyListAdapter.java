/*
 * Builds the list adapter for task reply messages by registering five view delegates for text,
 * image, video, file and evaluation replies, each made from the same context and parent fragment.
 * The constructor assigns every field, so setOnAdapterEventWrapper can be called as soon as the
 * adapter exists.
 */
package net.garrimex.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.task.ReplyEvaluationAdapter;
import net.garrimex.ui.adapter.task.ReplyFileAdapter;
import net.garrimex.ui.adapter.task.ReplyImageAdapter;
import net.garrimex.ui.adapter.task.ReplyTextAdapter;
import net.garrimex.ui.adapter.task.ReplyVideoAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;

public class TaskReplyListAdapter extends MultiItemTypeAdapter<Message> {
    public TaskReplyListAdapter(Context ctx, Fragment parentFragment) {
        super(ctx);
        replyTextAdapter = new ReplyTextAdapter(ctx, parentFragment);
        addItemViewDelegate(replyTextAdapter);
        // The text, image, video and file delegates are kept in fields so setOnAdapterEventWrapper
        // can reach them. The evaluation delegate gets no wrapper from this class.
        replyImageAdapter = new ReplyImageAdapter(ctx, parentFragment);
        addItemViewDelegate(replyImageAdapter);
        replyVideoAdapter = new ReplyVideoAdapter(ctx, parentFragment);
        addItemViewDelegate(replyVideoAdapter);
        replyFileAdapter = new ReplyFileAdapter(ctx, parentFragment);
        addItemViewDelegate(replyFileAdapter);
        // No field keeps this delegate, so after registration only the base adapter can reach it.
        addItemViewDelegate(new ReplyEvaluationAdapter(ctx, parentFragment));
    }

    /**
     * These final fields are set in the constructor before any public method can run. Each one
     * points to the same instance that was registered as a delegate, so a wrapper set through them
     * reaches the views that the list actually binds.
     */
    private final ReplyTextAdapter replyTextAdapter;
    private final ReplyImageAdapter replyImageAdapter;
    private final ReplyVideoAdapter replyVideoAdapter;
    private final ReplyFileAdapter replyFileAdapter;

    /**
     * Passes the same wrapper, null included, to the text, image, video and file delegates.
     */
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper onAdapterEventWrapper) {
        replyTextAdapter.setOnAdapterEventWrapper(onAdapterEventWrapper);
        if (replyImageAdapter != null) {
            replyImageAdapter.setOnAdapterEventWrapper(onAdapterEventWrapper);
        }
        if (replyVideoAdapter != null) {
            replyVideoAdapter.setOnAdapterEventWrapper(onAdapterEventWrapper);
        }
        if (replyFileAdapter != null) {
            replyFileAdapter.setOnAdapterEventWrapper(onAdapterEventWrapper);
        }
    }
}
