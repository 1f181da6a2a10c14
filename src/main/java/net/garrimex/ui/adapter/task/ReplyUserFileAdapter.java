/*
 * Binds file-reply rows of message type 204. It reuses all of ReplyFileAdapter's binding, then
 * swaps in the user-side background on the file container, so only the bubble chrome differs from
 * the parent.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.utils.ResResolver;

public class ReplyUserFileAdapter extends ReplyFileAdapter {

    public ReplyUserFileAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_file_user");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 204;
    }

    @Override
    public void convert(ViewHolder holder, Message item, int position) {
        // The parent binds first, so the background set below replaces whatever it put on the
        // container.
        super.convert(holder, item, position);
        RelativeLayout rlContainer = holder.getView(getViewId("garrimex_rl_file_container"));
        rlContainer.setBackground(getUserBackgroundDrawable(isCurrentRtl, false));
    }
}
