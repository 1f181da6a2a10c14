/*
 * Runs the bot side of the support chat: it shows a local welcome message, opens the MQTT
 * connection, and sends questions, FAQ ratings and feedback. For each bot reply, handleBotMsg
 * stores it, records statistics, and may start a ping or traceroute when the reply carries a
 * matching tag. The check result comes back through handleNetworkResult on the UI thread. That
 * method clears the view's checking flag, then shows either a "network fine" toast or a dialog.
 * The dialog offers to send the raw result over MQTT. Failures while building JSON are caught and
 * printed, so nothing is sent in that case.
 */
package net.garrimex.data.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.API;
import net.garrimex.common.AppConfig;
import net.garrimex.common.Const;
import net.garrimex.common.CustomConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.check.Ping;
import net.garrimex.core.net.check.TraceRoute;
import net.garrimex.core.net.mqtt.GarriMexMqtt;
import net.garrimex.core.net.mqtt.callback.IMqttCallback;
import net.garrimex.core.ui.dialog.AlertDialog;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.data.local.ElvaRepository;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotTag;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.db.bot.ConversationDBHelper;
import net.garrimex.ui.cs.BaseCSFragment;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.TLog;
import net.garrimex.utils.ToastUtil;

import org.json.JSONObject;

public class ElvaBotPresenter extends MqttPresenter<BaseCSFragment, ElvaRepository> {

    public ElvaBotPresenter(Context context) {
        super(context);
    }

    /**
     * Set after the local welcome has been shown, so later calls to prepareMqttConnection on this
     * presenter do not clear and reload the chat list again.
     */
    private boolean isLocalElvaReplied;

    public void prepareMqttConnection(IMqttCallback callback) {
        callback.showMqttLoading();
        // The local welcome is used only when no custom story node is set and AIML content is
        // localized. The stored bot messages are cleared and the list is replaced even when the
        // default message is unusable, in which case the list is empty.
        if (TextUtils.isEmpty(Const.CUSTOM_STORY_NODE) && LocalizeUtil.isAIMLLocalized()
                && !isLocalElvaReplied) {
            ArrayList<ConversationMsg> elvaMsgList = new ArrayList<>();
            ElvaBotMsg welcomeTalk = ConversationHelper.getDefaultMsg();
            if (!welcomeTalk.isBotStupid()) {
                elvaMsgList.add(welcomeTalk);
                Const.isLocalWelcomeAvailable = true;
            }
            ConversationDBHelper.clearElvaMsg();
            mView.updateChatList(elvaMsgList);
            isLocalElvaReplied = true;
        }

        // With no network only an error is shown; the MQTT prepare step is skipped, but any local
        // welcome above has already been displayed.
        if (isNetworkAvailable()) {
            callback.updateHostView(mView);
            GarriMexMqtt.getInstance().prepare(1, callback);
        } else {
            mView.showError(ResResolver.getString("garrimex_network_no_connect"));
        }

    }

    // 向机器人发送消息
    public void askForAnswer(String msg) {
        // An empty refMsgId means the question quotes no earlier message.
        askForAnswer(msg, "");
    }

    /**
     * refMsgId: the id of the message that the question quotes, or "".
     */
    public void askForAnswer(String msg, String refMsgId) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("msg", msg);
            jo.put("answer_type", "wildcard");
            jo.put("refMsgId", refMsgId);
            mqtt("alice.message.chat", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否对 faq 有帮助
    public void markWhetherFaqHelpful(boolean isHelpful, ElvaBotMsg rsp) {
        try {
            JSONObject jo = new JSONObject();
            // Encoded as "1" for helpful and "2" for unhelpful.
            jo.put("isLike", isHelpful ? "1" : "2");
            jo.put("timeMillis", rsp.getTimeStamp());
            jo.put("isClickDetail", rsp.isFaqViewed());
            jo.put("contentId", rsp.getFaqContentId());
            mqtt("alice.faq.like", jo);
            // When the feature flag is on, an unhelpful rating also sends the fixed text
            // "UnhelpfulFaqStoryNode" as a chat question, after the rating itself.
            if (!isHelpful && CustomConfig.CustomerService.isUnhelpfulFaqStoryNodeEnable) {
                askForAnswer("UnhelpfulFaqStoryNode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // faq 反馈
    public void postFeedbackOnFaq(ElvaBotMsg elvaBotMsg, String feedback) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("Language", AppConfig.language);
            // Combines app id and user key with a pipe, e.g. appId "A1" and userKey "u9" give
            // "A1|u9".
            jo.put("PlayerId", String.format("%s|%s", AppConfig.appId, UserSession.userKey));
            jo.put("PlayerName", UserSession.userName);
            jo.put("FaqId", elvaBotMsg.getFaqMainId());
            jo.put("contentId", elvaBotMsg.getFaqContentId());
            jo.put("Message", feedback);
            jo.put("Type", "1");
            jo.put("CreateTime", String.valueOf(elvaBotMsg.getTimeStamp()));
            jo.put("PlayerQuestion", elvaBotMsg.getUserInput());
            jo.put("TicketId", elvaBotMsg.getFaqTicketId());
            jo.put("PitchonQuestion", elvaBotMsg.getBotMsg());
            // The statistics call below runs after post returns; the null third argument is passed
            // as is.
            post(API.FAQ_FEEDBACK_URL, jo, null);
            StatisticHelper.whenBotFAQGotNegativeFeedback(String.valueOf(elvaBotMsg.getTimeStamp()), elvaBotMsg.getFaqContentId(), elvaBotMsg.getFaqMainId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the raw reply is persisted under its timestamp before statistics and the
     * optional network check run.
     */
    public void handleBotMsg(ElvaBotMsg botMsg) {
        ConversationDBHelper.storeElvaMsg(botMsg.getTimeStamp(), botMsg.getRawResponse());
        // 数据打点, 针对 bot
        StatisticHelper.whenBotMessagePrepared(botMsg);
        // 准备网络检查
        prepareNetworkCheck(botMsg);
    }

    // 准备网络检查, 如果不满足条件则不进行网络检查
    private void prepareNetworkCheck(ElvaBotMsg elvaMsg) {
        // 如果不需要进行网络检查或者网络机器为空, 则直接返回
        if (!Const.TOGGLE_NET_CHECK || TextUtils.isEmpty(Const.NET_CHECK_HOST)
                || !elvaMsg.isHasTag()) {
            return;
        }
        // 如果正在执行网络检查, 则直接返回
        if (mView.isNetCheckingInProgress()) {
            // Only one check may run at a time; the view's flag is set when a check starts and
            // cleared in handleNetworkResult.
            ToastUtil.INSTANCE.makeRawToast(mContext, ResResolver.getString("garrimex_network_check_in_progress"));
            return;
        }
        // Tags are scanned in order, and for each tag the ping names are tried before the
        // traceroute names. The first match starts exactly one check and returns. For example,
        // with NET_PING "ping,net" and a tag "NET", a ping starts.
        for (BotTag botTag : elvaMsg.getBotTagList()) {
            // Ping
            String[] pingTagNames = Const.NET_PING.split(",");
            for (String tagName : pingTagNames) {
                if (tagName.equalsIgnoreCase(botTag.getTagName())) {
                    if (!isNetworkAvailable()) {
                        ToastUtil.INSTANCE.makeRawToast(mContext, ResResolver.getString("garrimex_network_no_connect"));
                        return;
                    }
                    // Marks the check as running before it starts, so a reply arriving meanwhile
                    // hits the in-progress branch above.
                    mView.updateNetCheckingStatus(true);
                    Ping.start(Const.NET_CHECK_HOST, new Ping.Callback() {
                        @Override
                        public void complete(Ping.Result result) {
                            handleNetworkResult(result);
                        }
                    });
                    return;
                }
            }

            // TraceRoute
            String[] traceRouteTagNames = Const.NET_TRACE_ROUTE.split(",");
            for (String tagName : traceRouteTagNames) {
                if (tagName.equalsIgnoreCase(botTag.getTagName())) {
                    if (!isNetworkAvailable()) {
                        ToastUtil.INSTANCE.makeRawToast(mContext, ResResolver.getString("garrimex_network_no_connect"));
                        return;
                    }
                    mView.updateNetCheckingStatus(true);
                    TraceRoute.start(Const.NET_CHECK_HOST, new TraceRoute.Callback() {

                        @Override
                        public void complete(TraceRoute.Result result) {
                            handleNetworkResult(result);
                        }
                    });
                    return;
                }
            }

        }

    }

    // 处理网络检查结果
    private void handleNetworkResult(final Object traceRouteOrPingResult) {
        // Both check callbacks funnel here, and the view work is posted to the UI thread.
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.updateNetCheckingStatus(false);
                if (traceRouteOrPingResult instanceof Ping.Result) {
                    Ping.Result pingResult = (Ping.Result) traceRouteOrPingResult;
                    // The optional global listener gets the raw text for both kinds of result,
                    // before any UI is shown.
                    if (Const.sCheckResultListener != null) {
                        Const.sCheckResultListener.onNetworkCheckResult(pingResult.result);
                    }
                    // Counts as fine only if packets were sent and the average is under 300. For
                    // example, sent 4 with avg 120 shows the toast, while sent 0 or avg 450 opens
                    // the dialog.
                    if (pingResult.sent > 0 && pingResult.avg < 300) {
                        // network ok
                        showNetworkFineToast();
                    } else {
                        // poor network
                        showNetworkSlowDialog(pingResult.result, true);
                    }
                }
                // A traceroute result never shows the fine toast; it always leads to the dialog.
                if (traceRouteOrPingResult instanceof TraceRoute.Result) {
                    TraceRoute.Result traceRouteResult = (TraceRoute.Result) traceRouteOrPingResult;
                    if (Const.sCheckResultListener != null) {
                        Const.sCheckResultListener.onNetworkCheckResult(traceRouteResult.content());
                    }
                    // poor network
                    showNetworkSlowDialog(traceRouteResult.content(), false);
                }
            }
        });
    }

    // 网络正常的toast提示
    private void showNetworkFineToast() {
        // Shown only when the context is an Activity, using a custom centered layout instead of
        // the default toast view.
        if (mContext instanceof Activity) {
            Toast toastFine = new Toast(mContext);
            View toastView = View.inflate(mContext, ResResolver.getLayoutId("garrimex_toast_network_fine"), null);
            TextView textView = toastView.findViewById(ResResolver.getViewId("garrimex_toast_txt"));
            textView.setText(ResResolver.getString("garrimex_network_check_fine"));
            toastFine.setView(toastView);
            toastFine.setGravity(Gravity.CENTER, 0, 0);
            if (!((Activity) mContext).isFinishing()) {
                toastFine.show();
            } else {
                TLog.e("Activity finished when network toast is about to show.");
            }
        }
    }

    // 网络不好的弹窗提示
    private void showNetworkSlowDialog(final String result, final boolean isPing) {
        // Skipped when the context is not an Activity or the view is hidden, so no dialog appears
        // over another screen.
        if (mContext instanceof Activity && mView.isVisible()) {
            final AlertDialog uploadPoorNetDialog = new AlertDialog.Builder(mContext)
                    .setContentView(ResResolver.getLayoutId("garrimex_dia_upload_net_check"))
                    .setWidthByDevice()
                    .create();
            TextView title = uploadPoorNetDialog.findViewById(ResResolver.getViewId("garrimex_tv_title"));
            TextView subTitle = uploadPoorNetDialog.findViewById(ResResolver.getViewId("garrimex_tv_sub_title"));
            TextView cancelTv = uploadPoorNetDialog.findViewById(ResResolver.getViewId("garrimex_tv_cancel"));
            TextView confirmTv = uploadPoorNetDialog.findViewById(ResResolver.getViewId("garrimex_tv_confirm"));

            title.setText(ResResolver.getString("garrimex_network_upload_log_title"));
            subTitle.setText(ResResolver.getString("garrimex_network_check_poor"));
            cancelTv.setText(ResResolver.getString("garrimex_no"));
            confirmTv.setText(ResResolver.getString("garrimex_yes"));

            uploadPoorNetDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadPoorNetDialog.dismiss();
                }
            });
            uploadPoorNetDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new SupportActionEvent(1001, 1007));
                    // Sending is done only on confirm; the tag string records whether the text
                    // came from a ping or a traceroute.
                    postNetworkResultToServer(result, isPing ? "network,ping" : "network,traceroute");
                    // The type logged here matches the kind used in the tags above.
                    logCheckResultSent(isPing ? "ping" : "traceroute");
                    uploadPoorNetDialog.dismiss();
                }
            });
            if (!((Activity) mContext).isFinishing()) {
                uploadPoorNetDialog.show();
            } else {
                TLog.e("Activity finished when network dialog is about to show.");
            }

        }

    }

    // 打点
    private void logCheckResultSent(String type) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("deviceId", DeviceUuidFactory.id(mContext));
            jo.put("playerId", UserSession.userKey);
            jo.put("type", type);
            post(API.LOG_NETWORK_RESULT_SENT, jo, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提交网络检查的结果
    private void postNetworkResultToServer(String msg, String chatTags) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("msg", msg);
            jo.put("timeStamp", System.currentTimeMillis());
            jo.put("chatTags", chatTags);
            jo.put("imgFlag", "0");
            mqtt("chat.private", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<FaqListEntity> getMatchedFaqListForAlert(String query) {
        return mRepo.getMatchedFaqListForAlert(query);
    }
}
