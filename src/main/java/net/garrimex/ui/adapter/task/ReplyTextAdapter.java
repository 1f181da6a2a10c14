/*
 * Binds text rows for message types 100 and 200. After the base message binding, the content
 * container is emptied and refilled with the view that the inherited slicer builds from the
 * message. The portrait is always shown.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;

/**
 * description: the adapter to process item(garrimex_ada_task_reply_container.xml) which is the text or rich text type.
 */
public class ReplyTextAdapter extends BaseMsgAdapter {

    public ReplyTextAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_container");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 100 ||
                item.getMsgType() == 200;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        ViewGroup parentContainer = holder.getView(getViewId("garrimex_ll_content"));
        // Without this clear, a holder bound more than once would gain one more content view on
        // each bind.
        parentContainer.removeAllViews();
        parentContainer.addView(slicer.getRichTextMsg(message));
    }

    @Override
    protected boolean isPortraitVisible() {
        return true;
    }
}
