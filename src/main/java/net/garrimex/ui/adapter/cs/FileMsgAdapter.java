/*
 * Picks file messages by type alone, 204 for the user's layout and 105 for the agent's, and leaves
 * the drawing to BaseFileAdapter. userSide, set at construction, fixes both the layout and the
 * type.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseFileAdapter;
import net.garrimex.utils.ResResolver;

/**
 * File rows of the user (204) or of the agent (105).
 */
public class FileMsgAdapter extends BaseFileAdapter {

    private final boolean userSide;

    public FileMsgAdapter(Context context, Fragment fragment, boolean userSide) {
        super(context, fragment);
        this.userSide = userSide;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId(userSide ? "garrimex_ada_msg_user_file" : "garrimex_ada_msg_agent_file");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        // Matches on type only, whatever the message class.
        return item.getMsgType() == (userSide ? 204 : 105);
    }
}
