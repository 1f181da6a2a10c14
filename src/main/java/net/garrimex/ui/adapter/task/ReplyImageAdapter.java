/*
 * Picks the image messages of a task's reply thread (agent images 103, stickers 107 and user
 * images 201) and shows all of them in one shared reply layout drawn by BaseMediaAdapter.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseMediaAdapter;
import net.garrimex.utils.ResResolver;

/**
 * An image in a task's reply thread (agent 103 or sticker 107, user 201).
 */
public class ReplyImageAdapter extends BaseMediaAdapter {

    public ReplyImageAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_media");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 103 || item.getMsgType() == 107 || item.getMsgType() == 201;
    }

    @Override
    protected boolean isPortraitVisible() {
        // Portraits always show in reply threads, whichever side sent the image.
        return true;
    }
}
