package net.garrimex.ui.cs;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import net.garrimex.common.Const;
import net.garrimex.common.CustomConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.net.mqtt.callback.IMqttCallback;
import net.garrimex.data.localize.config.FeedbackOpinionHelper;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

/**
 * Hands the MQTT connection's news to the chat page, on the main thread and while the page has
 * its view. The login answer sets the ticket flags and brings the conversation; the other routes
 * carry the help desk's answers to what the page sent (the bot's answer, the FAQ mark, the
 * acknowledgement of a message by its time, a history page) and what the agent does (a reply, a
 * withdrawn reply, the ticket's end, a submitted form).
 */
class CSMqttCallback implements IMqttCallback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile BaseCSFragment<?> host;

    CSMqttCallback(BaseCSFragment<?> host) {
        this.host = host;
    }

    @Override
    public void showMqttLoading() {
        onHost(new HostAction() {
            @Override
            public void run(BaseCSFragment<?> page) {
                page.showLoading("");
            }
        });
    }

    @Override
    public void updateHostView(BaseCSFragment hostView) {
        host = hostView;
    }

    @Override
    public void onMqttFailure(Throwable cause) {
        onHost(new HostAction() {
            @Override
            public void run(BaseCSFragment<?> page) {
                page.showError(ResResolver.getString("garrimex_network_no_connect"));
            }
        });
    }

    @Override
    public void onMqttReceived(final String route, final String payload) {
        if ("support.reply".equals(route)) {
            // one message of the agent's has arrived; the host hears it
            Dispatcher.getInstance().dispatch(EventType.MESSAGE_ARRIVAL, 1);
        }
        onHost(new HostAction() {
            @Override
            public void run(BaseCSFragment<?> page) {
                final JSONObject reply = JsonHelper.getJsonObject(payload);
                switch (route) {
                    case "login":
                        onLogin(page, reply);
                        break;
                    case "alice.message.chat":
                        page.updateChatList(new ElvaBotMsg(payload));
                        break;
                    case "alice.faq.like":
                        if (page instanceof ElvaBotFragment) {
                            ((ElvaBotFragment) page).updateFAQFeedback(JsonHelper.optString(reply, "timeMillis"),
                                    reply.optBoolean("isLike"), JsonHelper.optString(reply, "ticketId"));
                        }
                        break;
                    case "chat.private":
                        if (page instanceof ConversationFragment) {
                            ((ConversationFragment) page).updateMsgStatus(true, reply.optLong("timeStamp"));
                        }
                        break;
                    case "chat.history":
                        if (page instanceof ConversationFragment) {
                            ((ConversationFragment) page).onLastConversationRetrieved(history(reply));
                        }
                        break;
                    case "support.reply":
                        if (page instanceof ConversationFragment) {
                            page.updateChatList(ConversationHelper.getSupportReplyMsg(payload));
                        } else if (page instanceof ElvaBotFragment) {
                            ((ElvaBotFragment) page).markSupportActionUnread();
                        }
                        break;
                    case "support.withdraw":
                        if (page instanceof ConversationFragment) {
                            ((ConversationFragment) page).withdrawMsg(ConversationHelper.getWithdrawTimeStamp(payload));
                        }
                        break;
                    case "ticket.finished":
                        ResponseMqttHelper.setTicketFinished(true);
                        ResponseMqttHelper.setTicketWaitForRating(CustomConfig.CustomerService.isTicketRatingEnable);
                        if (page instanceof ConversationFragment) {
                            ((ConversationFragment) page).hideInputAfterConversationFinished();
                        }
                        break;
                    case "form.submitted":
                        ResponseMqttHelper.setFormSubmitStatus(true);
                        if (page instanceof ConversationFragment) {
                            ((ConversationFragment) page).onFormSubmitted(JsonHelper.optString(reply, "msg"));
                        } else if (page instanceof ElvaBotFragment) {
                            ((ElvaBotFragment) page).onFormSubmitted();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * chatExtraInfo and chatHistoryContent hold JSON in a string; status 9 means rejected,
     * evaluation the rating reasons per star, netCheck the network check's settings.
     */
    private static void onLogin(BaseCSFragment<?> page, JSONObject reply) {
        JSONObject extra = JsonHelper.getJsonObject(reply.optString("chatExtraInfo"));
        // customerType 1 is the bot: such a conversation is no active ticket.
        ResponseMqttHelper.setTicketActive(extra.optBoolean("hasTicket") && extra.optInt("customerType") != 1);
        ResponseMqttHelper.setTicketFinished(extra.optBoolean("isEvaluate"));
        ResponseMqttHelper.setTicketWaitForAskingResolveStatus(extra.optBoolean("isShowResolve"));
        ResponseMqttHelper.setAppRatable(extra.optBoolean("isStoreReview"));
        ResponseMqttHelper.setTicketWaitForRating(CustomConfig.CustomerService.isTicketRatingEnable);
        ResponseMqttHelper.setTicketRejected(reply.optInt("status") == 9);
        FeedbackOpinionHelper.INSTANCE.prepareDataSource(JsonHelper.getJsonArray(reply.optString("evaluation")));
        // The help desk's network check: the host to check and the bot tags that start a ping or
        // a trace route.
        JSONObject netCheck = reply.optJSONObject("netCheck");
        Const.TOGGLE_NET_CHECK = netCheck != null;
        if (netCheck != null) {
            Const.NET_CHECK_HOST = JsonHelper.optString(netCheck, "host");
            Const.NET_PING = JsonHelper.optString(netCheck, "ping");
            Const.NET_TRACE_ROUTE = JsonHelper.optString(netCheck, "traceroute");
        }
        page.onMqttLogin(history(reply));
    }

    /**
     * chatHistoryContent holds JSON in a string: the messages keyed by their time, and refMsgIds
     * the id of the message that each one quotes, by the quoting message's time.
     */
    private static List<ConversationMsg> history(JSONObject reply) {
        JSONObject history = JsonHelper.getJsonObject(reply.optString("chatHistoryContent"));
        JSONObject refMsgIds = JsonHelper.getJsonObject(history, "refMsgIds");
        List<ConversationMsg> messages = ConversationHelper.getRetrievedMsgList(history);
        for (ConversationMsg message : messages) {
            message.setRefMsgId(refMsgIds.optString(message.getMsgId()));
        }
        return messages;
    }

    private interface HostAction {
        void run(BaseCSFragment<?> page);
    }

    private void onHost(final HostAction action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseCSFragment<?> page = host;
                if (page != null && page.getView() != null) {
                    action.run(page);
                }
            }
        });
    }
}
