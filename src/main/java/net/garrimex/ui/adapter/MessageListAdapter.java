/*
 * Feeds a list of conversation messages with several row kinds. The constructor registers one row
 * delegate per message kind, and MultiItemTypeAdapter gives each message to the delegate that
 * claims it. The delegates are also kept in a list of their own, so that one event wrapper can be
 * handed to all of them at once. update and insertHistoryConversation rebuild the data list by
 * appending or prepending, and setOnClickedListener turns the delegates' URL and quote events into
 * calls on a page's listener.
 */
package net.garrimex.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.cs.ConversationMediaMsgAdapter;
import net.garrimex.ui.adapter.cs.ConversationTextMsgAdapter;
import net.garrimex.ui.adapter.cs.ConversationTimeMsgAdapter;
import net.garrimex.ui.adapter.cs.ElvaBotMsgAdapter;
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

    /**
     * Every delegate added through addMsgAdapter, in registration order; setOnAdapterEventWrapper
     * walks this list.
     */
    private final List<BaseMsgAdapter> msgAdapters = new ArrayList<>();

    /**
     * Starts as a listener whose methods all do nothing, so until a page sets one,
     * getOnClickedListener returns this instead of null.
     */
    private OnClickedListenerWrapper onClickedListener = new OnClickedListenerWrapper();

    public MessageListAdapter(Context context, Fragment fragment) {
        super(context);
        // The older pages' messages first: their types overlap the newer ones'.
        addMsgAdapter(new ElvaBotMsgAdapter(context, fragment, this));
        // The boolean builds a second delegate of the same class, so text, media and file messages
        // each have two delegates registered.
        addMsgAdapter(new ConversationTextMsgAdapter(context, fragment, this, false));
        addMsgAdapter(new ConversationTextMsgAdapter(context, fragment, this, true));
        addMsgAdapter(new ConversationMediaMsgAdapter(context, fragment, this, false));
        addMsgAdapter(new ConversationMediaMsgAdapter(context, fragment, this, true));
        addMsgAdapter(new ConversationTimeMsgAdapter(context, fragment));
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

    /**
     * The two registrations go together: a delegate added only to the base adapter would never get
     * an event wrapper.
     */
    private void addMsgAdapter(BaseMsgAdapter msgAdapter) {
        msgAdapters.add(msgAdapter);
        addItemViewDelegate(msgAdapter);
    }

    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        // Replaces the wrapper on every delegate in msgAdapters.
        for (BaseMsgAdapter msgAdapter : msgAdapters) {
            msgAdapter.setOnAdapterEventWrapper(wrapper);
        }
    }

    /**
     * Appends the messages, after dropping the shown ones when isClear is true.
     */
    public void update(List<? extends Message> messages, boolean isClear) {
        // The shown list is copied, never changed in place, and setDataList gets a new list. For
        // example, 3 shown and 2 new give 5 rows with isClear false, or 2 rows with isClear true.
        List<Message> data = isClear ? new ArrayList<Message>() : new ArrayList<>(getDataList());
        // Null messages append nothing; with isClear true, the list ends up empty.
        if (messages != null) {
            data.addAll(messages);
        }
        setDataList(data);
    }

    /**
     * Puts older messages above the shown ones.
     */
    public void insertHistoryConversation(List<? extends Message> messages) {
        // Unlike update, this needs messages to be non-null, because the copy constructor throws
        // on null. For example, 2 older messages ahead of 3 shown give 5 rows, the older ones
        // first.
        List<Message> data = new ArrayList<>(messages);
        data.addAll(getDataList());
        setDataList(data);
    }

    /**
     * The older chat pages' clicks in their rows; a link in a row's rich text goes to its
     * onUrlClicked, a form's without the title that is only shown; Reply in a row's menu goes to
     * its onMessageQuoted.
     */
    public void setOnClickedListener(final OnClickedListenerWrapper listener) {
        onClickedListener = listener;
        // The bridge forwards only URL clicks and quotes; the listener's other methods are not
        // reached through it.
        setOnAdapterEventWrapper(new OnAdapterEventWrapper() {
            @Override
            public void onUrlClicked(boolean isFormUrl, String url) {
                listener.onUrlClicked(isFormUrl ? FormUrl.getFormattedFormUrl(url) : url);
            }

            @Override
            public void onMessageQuoted(Message message) {
                listener.onMessageQuoted(message);
            }
        });
    }

    /**
     * Returns the do-nothing default until setOnClickedListener has been called.
     */
    public OnClickedListenerWrapper getOnClickedListener() {
        return onClickedListener;
    }

    /**
     * What the older chat pages' rows report; each does nothing unless the page overrides it.
     */
    public static class OnClickedListenerWrapper {
        public void onActionClicked(String action) {
        }

        public void onUrlClicked(String url) {
        }

        public void onMessageQuoted(Message message) {
        }

        public void onFormUrlClicked(long timeStamp, String formUrl) {
        }

        public void onOrderInfoClicked(BotOrderInfo orderInfo) {
        }

        public void onFaqHelpfulClicked(boolean helpful, ElvaBotMsg botMsg) {
        }

        public void onFaqFeedbackClicked(ElvaBotMsg botMsg) {
        }

        public void onFaqClicked(ElvaBotMsg botMsg) {
        }

        public void onRetrySendingMessage(int position, ConversationMsg msg) {
        }
    }
}
