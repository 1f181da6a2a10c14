/*
 * Binds file rows for message types 105 and 204. The base file adapter fills the row, then the
 * file container gets the admin background for the current text direction. The maximum width for
 * the file name is narrowed from the base value: by 10dp in every case, and by another 27dp
 * whenever the message status is not 1. The portrait is always shown.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseFileAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * description: the adapter to process item(garrimex_ada_task_reply_file.xml) which is file type send by administrator
 */
public class ReplyFileAdapter extends BaseFileAdapter {

    public ReplyFileAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_file");
    }

    @Override
    public boolean isForViewType(Message message, int position) {
        return message.getMsgType() == 105 ||
                message.getMsgType() == 204;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        // set background for item here
        RelativeLayout rlContainer = holder.getView(getViewId("garrimex_rl_file_container"));
        // This is set after super.convert, so it replaces whatever the base binding put on this
        // view.
        rlContainer.setBackground(getAdminBackgroundDrawable(isCurrentRtl, false));
    }

    @Override
    protected int getRightfulMaxWidthForFileName(Message message) {
        // For example, with a base width of 300px and dpToPx giving 2px per dp, status 1 yields
        // 280px and any other status yields 226px (280 - 20 - 34).
        int width = super.getRightfulMaxWidthForFileName(message);
        width -= Styles.dpToPx(mContext, 10);
        if (message.getMsgStatus() != 1) { // narrow the width further unless the message status is 1
            width -= Styles.dpToPx(mContext, 10);
            width -= Styles.dpToPx(mContext, 17);
        }
        return width;
    }

    @Override
    protected boolean isPortraitVisible() {
        return true;
    }
}
