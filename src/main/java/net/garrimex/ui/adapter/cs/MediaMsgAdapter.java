/*
 * Picks the newer image and video messages for one side, 201 and 202 for the user and 103, 104 and
 * 107 for the agent, with the matching media layout. BaseMediaAdapter draws them.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseMediaAdapter;
import net.garrimex.utils.ResResolver;

/**
 * Image and video rows of the user (201, 202) or of the agent (103, 104, sticker 107).
 */
public class MediaMsgAdapter extends BaseMediaAdapter {

    private final boolean userSide;

    public MediaMsgAdapter(Context context, Fragment fragment, boolean userSide) {
        super(context, fragment);
        this.userSide = userSide;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId(userSide ? "garrimex_ada_msg_user_media" : "garrimex_ada_msg_agent_media");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        int type = item.getMsgType();
        // The sticker type (107) is matched only on the agent side.
        return userSide ? type == 201 || type == 202 : type == 103 || type == 104 || type == 107;
    }
}
