/*
 * Picks the video messages of a task's reply thread, agent 104 and user 202, in the same reply
 * layout as the images, drawn by BaseMediaAdapter.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseMediaAdapter;
import net.garrimex.utils.ResResolver;

/**
 * A video in a task's reply thread (agent 104, user 202).
 */
public class ReplyVideoAdapter extends BaseMediaAdapter {

    public ReplyVideoAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_media");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 104 || item.getMsgType() == 202;
    }

    @Override
    protected boolean isPortraitVisible() {
        // Always true, so the sender's portrait shows on every video row.
        return true;
    }
}
