package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;

/**
 * The image and video rows of the older chat pages' messages: the user's (6 image, 7 video, by
 * path or URL) or the support's (8 image URL), drawn as the newer media rows draw a FileMessage,
 * with the sending (1001) and failed (1002, tap to retry) states.
 */
public class ConversationMediaMsgAdapter extends BaseMsgAdapter {

    private final MessageListAdapter adapter;
    private final boolean userSide;

    public ConversationMediaMsgAdapter(Context context, Fragment fragment, MessageListAdapter adapter, boolean userSide) {
        super(context, fragment);
        this.adapter = adapter;
        this.userSide = userSide;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId(userSide ? "garrimex_ada_msg_user_media" : "garrimex_ada_msg_agent_media");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        int type = item.getMsgType();
        return item instanceof ConversationMsg && (userSide ? type == 6 || type == 7 : type == 8);
    }

    @Override
    public void convert(final ViewHolder holder, Message message, final int position) {
        super.convert(holder, message, position);
        final ConversationMsg msg = (ConversationMsg) message;
        holder.setVisible(getViewId("garrimex_iv_msg_sending"), msg.getMsgStatus() == 1001);
        holder.setVisible(getViewId("garrimex_iv_msg_retry"), msg.getMsgStatus() == 1002);
        holder.setOnClickListener(getViewId("garrimex_iv_msg_retry"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getOnClickedListener().onRetrySendingMessage(position, msg);
            }
        });
        final FileMessage media = new FileMessage(msg.getMsgType() == 7 ? 202 : userSide ? 201 : 103, msg.getMsgContent());
        // The menu is handed the row's FileMessage (the message's id kept): a picture's or a
        // video's actions, whose copy gives "[Image]" or "[Video]", with the quote that it carries.
        media.setMsgId(msg.getMsgId());
        media.setRefMsgId(msg.getRefMsgId());
        setupContainerWithActionAndQuotation(holder, media);
        // Marks the row with its message, so a frame read for an earlier one is not shown.
        final View picture = holder.getView(getViewId("garrimex_iv_holder"));
        picture.setTag(media);
        if (media.isVideoMessage()) {
            MediaUtils.getImageForVideo(media.getContent(), new MediaUtils.OnLoadVideoImageListener() {
                @Override
                public void onLoadImage(String filepath) {
                    media.setVideoThumbnail(filepath);
                    if (picture.getTag() == media) {
                        loadUpImageView(holder, media);
                    }
                }
            });
        } else {
            loadUpImageView(holder, media);
        }
    }
}
