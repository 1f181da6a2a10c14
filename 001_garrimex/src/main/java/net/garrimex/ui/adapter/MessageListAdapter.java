package net.garrimex.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.cs.FileMsgAdapter;
import net.garrimex.ui.adapter.cs.HintMsgAdapter;
import net.garrimex.ui.adapter.cs.MediaMsgAdapter;
import net.garrimex.ui.adapter.cs.TextMsgAdapter;
import net.garrimex.ui.adapter.cs.agent.AgentTaskTipAdapter;
import net.garrimex.ui.adapter.cs.agent.RatingCollectionCardAdapter;
import net.garrimex.ui.adapter.cs.agent.SmartIntentCardAdapter;
import net.garrimex.ui.adapter.cs.other.AssignStatusAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;

/**
 * The messages of a conversation, one row kind per message type.
 */
public class MessageListAdapter extends MultiItemTypeAdapter<Message> {

    private final List<BaseMsgAdapter> msgAdapters = new ArrayList<>();

    public MessageListAdapter(Context context, Fragment fragment) {
        super(context);
        addMsgAdapter(new HintMsgAdapter(context, fragment));
        addMsgAdapter(new AssignStatusAdapter(context));
        addMsgAdapter(new SmartIntentCardAdapter(context, fragment));
        addMsgAdapter(new RatingCollectionCardAdapter(context, fragment));
        addMsgAdapter(new TextMsgAdapter(context, fragment, false));
        addMsgAdapter(new TextMsgAdapter(context, fragment, true));
        addMsgAdapter(new MediaMsgAdapter(context, fragment, false));
        addMsgAdapter(new MediaMsgAdapter(context, fragment, true));
        addMsgAdapter(new FileMsgAdapter(context, fragment, false));
        addMsgAdapter(new FileMsgAdapter(context, fragment, true));
        addMsgAdapter(new AgentTaskTipAdapter(context, fragment));
    }

    private void addMsgAdapter(BaseMsgAdapter msgAdapter) {
        msgAdapters.add(msgAdapter);
        addItemViewDelegate(msgAdapter);
    }

    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        for (BaseMsgAdapter msgAdapter : msgAdapters) {
            msgAdapter.setOnAdapterEventWrapper(wrapper);
        }
    }

    /**
     * Appends the messages, after dropping the shown ones when isClear is true.
     */
    public void update(List<? extends Message> messages, boolean isClear) {
        List<Message> data = isClear ? new ArrayList<Message>() : new ArrayList<>(getDataList());
        if (messages != null) {
            data.addAll(messages);
        }
        setDataList(data);
    }

    /**
     * Puts older messages above the shown ones.
     */
    public void insertHistoryConversation(List<? extends Message> messages) {
        List<Message> data = new ArrayList<>(messages);
        data.addAll(getDataList());
        setDataList(data);
    }
}
