/*
 * Draws text rows of type 200 on the user side and 100 on the agent side. It is also the base that
 * the older-page and bot text adapters extend with their own matching and extra views.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.utils.ResResolver;

/**
 * Text rows (rich text with links, forms, attachments and media) of the user (200) or of the
 * agent and the bot (100).
 */
public class TextMsgAdapter extends BaseMsgAdapter {

    private final boolean userSide;

    public TextMsgAdapter(Context context, Fragment fragment, boolean userSide) {
        super(context, fragment);
        this.userSide = userSide;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId(userSide ? "garrimex_ada_msg_user_text" : "garrimex_ada_msg_agent_text");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == (userSide ? 200 : 100);
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        // After the base has drawn the row, the text is filled with its quoted view, and then the
        // container's actions and quotation are attached.
        setupTextMessageWithQuotedView(holder, message);
        setupContainerWithActionAndQuotation(holder, message);
    }
}
