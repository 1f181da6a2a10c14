/*
 * Runs a chat screen in which the user talks to a bot and may be moved on to other pages. Text
 * from the send button, from a tapped FAQ hint or from a bot action button goes through
 * whenUserSay, which appends the user's message and hands the text and quoted id to handleMsg.
 * handleMsg shows a local bot reply or, for replies flagged by isBotStupid while the network is
 * up, asks the presenter for a server answer. While the user types, matching FAQs are looked up
 * off the UI thread and listed under the input. The presenter prepares the MQTT connection at
 * setup, on resume or when the network returns. Back presses can be held up by a network-check
 * dialog or a resolved-issue question, whose answer is passed to logoutMqtt in onDestroy.
 */
package net.garrimex.ui.cs;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.ui.dialog.AlertDialog;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.concurrent.ApiExecutor;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.logic.ElvaBotPresenter;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.adapter.faq.FaqAlertAdapter;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.EvaluateNewHelper;
import net.garrimex.ui.helper.LogoutMqttHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.ui.helper.SendingBillHelper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.ui.wrapper.TextWatcherWrapper;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.TLog;
import net.garrimex.utils.ToastUtil;

public class ElvaBotFragment extends BaseCSFragment<ElvaBotPresenter> {

    /**
     * Hint list under the input; it is hidden while the input is blank or when no FAQ matches the
     * typed text.
     */
    private RecyclerView rvFaqHintList;
    private FaqAlertAdapter mFaqAlertAdapter;
    /**
     * Network-check banner and its spinning icon; both stay null until initEventAndData binds
     * them, which is why updateNetCheckingStatus checks them first.
     */
    private LinearLayout llChecking;
    private AppCompatImageView ivChecking;
    /**
     * At most one spinner animation is kept; any earlier one is cancelled before a new one is
     * made.
     */
    private ObjectAnimator loadingAnimator;

    /**
     * Stays -1 unless the user answers the resolved question on back press, then becomes 1
     * (resolved) or 2 (unresolved); onDestroy hands it to logoutMqtt.
     */
    private int resolveType = -1;

    /**
     * Per-instance flag so CONVERSATION_START is dispatched only for the first message sent from
     * this fragment.
     */
    private boolean isConversationStarted;

    /**
     * The bundle becomes the fragment arguments; onMqttLogin later reads and removes its
     * "rpa_message" entry.
     */
    public static ElvaBotFragment newInstance(Bundle bundle) {
        ElvaBotFragment elvaBot = new ElvaBotFragment();
        elvaBot.setArguments(bundle);
        return elvaBot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With isOperateBot set, the connection is only re-prepared here when it has dropped;
        // without it, setup starts the connection and resume only checks the form state.
        if (isOperateBot) {
            if (!MqttConfig.getInstance().isConnected()) {
                mPresenter.prepareMqttConnection(mqttCallback);
            }
        } else {
            // once the form is submitted, go back to the service panel
            if (ResponseMqttHelper.isFormSubmitted()) {
                EventBus.getDefault().post(new PageHoppingEvent(1008));
            } else {
                // No form submitted yet, so only the support action status is refreshed from
                // isAlwaysShowSupportInElva.
                ResponseMqttHelper.updateElvaSupportActionStatus(isAlwaysShowSupportInElva);
            }
        }
    }

    /**
     * Navigates only while visible; when hidden nothing happens here, and in the non-operator mode
     * onResume catches the submitted form when the page returns.
     */
    public void onFormSubmitted() {
        if (isVisible()) {
            EventBus.getDefault().post(new PageHoppingEvent(1008));
        }
    }

    @Override
    protected void initEventAndData(View contentView) {
        super.initEventAndData(contentView);

        StatisticHelper.whenBotVisible();

        llChecking = get("garrimex_ll_net_checking");
        ivChecking = get("garrimex_iv_checking");

        rvFaqHintList = get("garrimex_rv_faq_alert");
        rvFaqHintList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tapping a hint clears the hint list and sends the hint's text as the user's own message,
        // counted like a send-button click.
        mFaqAlertAdapter = new FaqAlertAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFaqAlertAdapter.clear();
                whenUserSay(((TextView) v).getText().toString());

                // statistic
                StatisticHelper.whenSendButtonClicked();
            }
        });
        rvFaqHintList.setAdapter(mFaqAlertAdapter);

        // set interface callback of bot message
        mAdapter.setOnClickedListener(new MessageListAdapter.OnClickedListenerWrapper() {

            @Override
            public void onActionClicked(String action) {
                whenUserSay(action);
            }

            @Override
            public void onUrlClicked(String url) {
                // Nothing opens when the presenter reports no network.
                if (!mPresenter.validateNetwork()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("intent_url", url);
                // The URL travels to the target page in the bundle under "intent_url".
                EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
            }

            @Override
            public void onMessageQuoted(net.garrimex.data.model.rpa.msg.base.Message message) {
                quote(message);
            }

            @Override
            public void onFormUrlClicked(long timeStamp, String formUrl) {
                // A dropped MQTT connection is re-prepared first, even if the network check below
                // then stops the page from opening.
                if (!MqttConfig.getInstance().isConnected()) {
                    mPresenter.prepareMqttConnection(mqttCallback);
                }

                if (!mPresenter.validateNetwork()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("intent_url", formUrl);
                EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));

                // logout statistic
                LogoutMqttHelper.updateType("7");

                // form event statistic
                StatisticHelper.whenFormEventHappened(timeStamp, 2);
            }

            @Override
            public void onOrderInfoClicked(BotOrderInfo orderInfo) {
                if (!mPresenter.validateNetwork()) {
                    return;
                }
                SendingBillHelper.getInstance().readyToSelectBill(ElvaBotFragment.this.getContext(),
                        orderInfo);
            }

            @Override
            public void onFaqHelpfulClicked(boolean helpful, ElvaBotMsg botMsg) {
                if (!mPresenter.validateNetwork()) {
                    return;
                }
                // The same helpful flag also picks the logout type, "1" for helpful and "2" for
                // not helpful.
                mPresenter.markWhetherFaqHelpful(helpful, botMsg);
                // logout statistic
                LogoutMqttHelper.updateType(helpful ? "1" : "2");
            }

            @Override
            public void onFaqFeedbackClicked(ElvaBotMsg botMsg) {
                showAdviceAlert(botMsg);
            }

            @Override
            public void onFaqClicked(final ElvaBotMsg botMsg) {
                if (!mPresenter.validateNetwork()) {
                    return;
                }
                // The url stays empty when the message or its bot URL is null, and then no dialog
                // is shown.
                String url = "";
                if (botMsg != null && botMsg.getBotUrl() != null) {
                    url = DomainSupportHelper.correctDomain(botMsg.getBotUrl().getUrlAddress());

                    // look up the faq main id by the faq content id
                    int index = TextUtils.indexOf(url, "?id=");
                    if (index != -1) {
                        final String faqContentId = url.substring(index + "?id=".length()).replace("&isCustom=1", "");
                        final ApiExecutor apiExecutor = ApiExecutorFactory.getHandlerExecutor();
                        // The database lookup runs off the UI thread; when no entity is found,
                        // botMsg keeps the ids it already had.
                        apiExecutor.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                FaqContentEntity faqContentEntity = FaqHelper.INSTANCE.getFaqById(faqContentId);
                                if (faqContentEntity != null) {
                                    String faqMainId = faqContentEntity.getFaqMainId();
                                    botMsg.setFaqMainId(faqMainId);
                                    botMsg.setFaqContentId(faqContentId);
                                }
                            }
                        });
                    }

                    // The bottom sheet's own evaluation goes through the same presenter call as
                    // the inline helpful buttons, and dismissing it redraws the whole list so any
                    // status change shows.
                    ElvaFaqBottomSheetEvent dialog = new ElvaFaqBottomSheetEvent(ElvaBotFragment.this, botMsg);
                    dialog.setOnBotFaqInteractionCallback(new ElvaFaqBottomSheetEvent.OnBotFaqInteractionCallback() {
                        @Override
                        public void onEvaluatedFaq(boolean isHelpful) {
                            mPresenter.markWhetherFaqHelpful(isHelpful, botMsg);
                        }

                        @Override
                        public void onDialogDismissed() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show(url);
                }
            }
        });

        // In the non-operator mode the connection is started once the views and listeners are
        // ready.
        if (!isOperateBot) {
            mPresenter.prepareMqttConnection(mqttCallback);
        }
    }

    /**
     * Builds a dismissable-outside dialog for free-text FAQ feedback; confirming sends the trimmed
     * text through the presenter and marks the message with status 400.
     */
    private void showAdviceAlert(final ElvaBotMsg botMsg) {
        final AlertDialog feedbackDialog = new AlertDialog.Builder(getContext())
                .setContentView(ResResolver.getLayoutId("garrimex_dia_advice"))
                .setCancelableOntheOutside(true)
                .setWidthByDevice()
                .create();

        final EditText etFeedback = feedbackDialog.getView(ResResolver.getViewId("garrimex_et_feedback"));
        TextView tvTitle = feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_title"));
        final TextView tvCancel = feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
        final TextView tvConfirm = feedbackDialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));

        etFeedback.setHint(ResResolver.getString("garrimex_chat_hint"));
        tvTitle.setText(ResResolver.getString("garrimex_faq_feedback"));
        tvCancel.setText(ResResolver.getString("garrimex_no"));
        tvConfirm.setText(ResResolver.getString("garrimex_yes"));

        etFeedback.addTextChangedListener(new TextWatcherWrapper() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button is enabled and fully opaque only while the trimmed text is
                // non-empty; otherwise it is disabled at half opacity.
                tvConfirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                tvConfirm.setAlpha(TextUtils.isEmpty(s.toString().trim()) ? 0.5f : 1f);
            }
        });

        feedbackDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
            }
        });
        feedbackDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click checks the text again because the watcher only runs after the first
                // edit, so an untouched field can still reach here; an empty entry shows a toast
                // and keeps the dialog open.
                if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
                    ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_faq_feedback"));
                } else {
                    mPresenter.postFeedbackOnFaq(botMsg, etFeedback.getText().toString().trim());
                    feedbackDialog.dismiss();
                    SoftInputUtil.hideSoftInput(getContext(), etFeedback);
                    // The message is found by its timestamp as a string and set to status 400
                    // through the int overload.
                    updateFAQFeedback(String.valueOf(botMsg.getTimeStamp()), 400, botMsg.getFaqTicketId());
                }
            }
        });

        feedbackDialog.show();
    }

    @Override
    protected void onTextChange(CharSequence s) {
        // Alert input related faqs
        if (TextUtils.isEmpty(s.toString().trim())) {
            rvFaqHintList.setVisibility(View.GONE);
            mFaqAlertAdapter.clear();
        } else {
            // FAQ matching runs off the UI thread; the list is updated back on the UI thread and
            // hidden when nothing matches. A result for text that has changed since is dropped.
            final String input = s.toString();
            final ApiExecutor apiExecutor = ApiExecutorFactory.getHandlerExecutor();
            apiExecutor.runAsync(new Runnable() {
                @Override
                public void run() {
                    final List<FaqListEntity> faqs = mPresenter.getMatchedFaqListForAlert(input);
                    apiExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!input.equals(etInput.getText().toString())) {
                                return;
                            }
                            rvFaqHintList.setVisibility(faqs.size() > 0 ? View.VISIBLE : View.GONE);
                            mFaqAlertAdapter.update(faqs, true);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_elva_bot");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_elva_root");
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled; clicks from any other view id are ignored.
        if (v.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            StatisticHelper.whenSendButtonClicked();
            String input = etInput.getText().toString();
            whenUserSay(input);
        }
    }

    /**
     * Order matters: the start event goes out before the first message, the quoted id is attached
     * before the message is appended, and the same id is handed to handleMsg so a server question
     * can carry it.
     */
    private void whenUserSay(String userSay) {
        // the user's first message on the page starts the conversation; the host hears it
        if (!isConversationStarted) {
            isConversationStarted = true;
            Dispatcher.getInstance().dispatch(EventType.CONVERSATION_START, userSay);
        }
        ConversationMsg userMsg = ConversationHelper.getUserTextMsg(true, userSay);
        userMsg.setRefMsgId(takeQuotedMsgId());
        updateChatList(userMsg);

        // The text rides in obj and the quoted id in the data bundle under "refMsgId", which is
        // where handleMsg reads them.
        Message message = Message.obtain();
        message.obj = userSay;
        message.getData().putString("refMsgId", userMsg.getRefMsgId());
        mHandler.sendMessage(message);
    }

    @Override
    protected void handleMsg(Message msg) {
        String userInput = (String) msg.obj;

        // A local reply is tried first; only one flagged by isBotStupid while the network is
        // available goes to the server with the quoted id. Otherwise the local reply, even a
        // flagged one when offline, is appended after an 800 ms delay.
        final ElvaBotMsg botReply = ConversationHelper.getBotReply(userInput);
        if (botReply.isBotStupid() && mPresenter.isNetworkAvailable()) { // messages which cannot parse or stupid, transferred to server to analyze
            mPresenter.askForAnswer(userInput, msg.getData().getString("refMsgId"));
        } else {
            rvMsgList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateChatList(botReply);
                }
            }, 800);
        }
    }

    /**
     * Every bot message appended here, local or from elsewhere, is also passed to the presenter's
     * handleBotMsg; user messages are only appended.
     */
    @Override
    public void updateChatList(ConversationMsg msg) {
        super.updateChatList(msg);
        // deal with FAQ record after send msg
        if (msg instanceof ElvaBotMsg) {
            ElvaBotMsg botMsg = (ElvaBotMsg) msg;
            mPresenter.handleBotMsg(botMsg);
        }
    }

    /**
     * Maps the like flag to a status, true to 200 and false to 300. Only type-5 messages whose
     * timestamp string equals timeMillis change, and the loop updates every match rather than
     * stopping at the first; for example a message with timestamp 42 matches "42".
     */
    public void updateFAQFeedback(String timeMillis, boolean isLike, String ticketId) {
        for (int i = 0; i < mAdapter.getDataList().size(); i++) {
            ConversationMsg conversationMsg = (ConversationMsg) mAdapter.getDataList().get(i);
            if (conversationMsg.getMsgType() == 5) {
                if (String.valueOf(conversationMsg.getTimeStamp()).equals(timeMillis)) {
                    conversationMsg.setMsgStatus(isLike ? 200 : 300);
                    conversationMsg.setFaqTicketId(ticketId);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Same matching as the boolean overload but stores the given status as is, as with 400 after
     * written feedback.
     */
    public void updateFAQFeedback(String timeMillis, int msgStatus, String ticketId) {
        for (int i = 0; i < mAdapter.getDataList().size(); i++) {
            ConversationMsg conversationMsg = (ConversationMsg) mAdapter.getDataList().get(i);
            if (conversationMsg.getMsgType() == 5) {
                if (String.valueOf(conversationMsg.getTimeStamp()).equals(timeMillis)) {
                    conversationMsg.setMsgStatus(msgStatus);
                    conversationMsg.setFaqTicketId(ticketId);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * A visible page with an active or rejected ticket is moved on. Otherwise any pending
     * self-service question is asked once, without a quoted id.
     */
    @Override
    public void onMqttLogin(List<ConversationMsg> mqttReplyMsg) {
        super.onMqttLogin(mqttReplyMsg);
        if (isVisible() && (ResponseMqttHelper.isTicketActive() || ResponseMqttHelper.isTicketRejected())) {
            EventBus.getDefault().post(new PageHoppingEvent(1008));
        } else if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("rpa_message"))) {
            // A self-service item's question, asked once the bot is ready.
            String question = getArguments().getString("rpa_message");
            // Removed from the arguments before asking, so a later login on the same fragment does
            // not ask the question again.
            getArguments().remove("rpa_message");
            updateChatList(ConversationHelper.getUserTextMsg(true, question));
            mPresenter.askForAnswer(question);
        }
    }

    /**
     * The unread flag is always set; the support action event is posted only while the page is
     * visible.
     */
    public void markSupportActionUnread() {
        ResponseMqttHelper.setHasUnreadMsg(true);
        if (isVisible()) {
            EventBus.getDefault().post(new SupportActionEvent(1001, 1007));
        }
    }

    /**
     * Shows or hides the network-check banner; does nothing if the views are not bound yet.
     */
    @Override
    public void updateNetCheckingStatus(boolean startChecking) {
        if (llChecking == null || ivChecking == null) {
            return;
        }
        if (startChecking) {
            // start network checking progress
            TextView tvNetChecking = get("garrimex_tv_net_checking");
            tvNetChecking.setText(ResResolver.getString("garrimex_network_checking"));
            llChecking.setVisibility(View.VISIBLE);
            // Cancelling the previous animator keeps a second start from leaving two spinners
            // running on the same icon.
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
            }
            // One full turn every 1000 ms at constant speed, repeating until cancelled.
            loadingAnimator = ObjectAnimator.ofFloat(ivChecking, "rotation", 0, 360);
            loadingAnimator.setDuration(1000);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            loadingAnimator.start();

        } else {
            // remove network checking progress
            llChecking.setVisibility(View.GONE);
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
            }
        }
    }

    @Override
    public boolean isNetCheckingInProgress() {
        // Progress is judged only by the banner's visibility, so hiding the banner anywhere, as
        // the interrupt dialog does, ends the check as far as back handling is concerned.
        return llChecking != null && llChecking.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false when it has taken over the back press by showing a dialog, true when nothing
     * here stops it. The resolved question needs the global flag on, no active ticket and more
     * than one list item.
     */
    public boolean onBackPressed() {
        if (isNetCheckingInProgress()) {
            showNetworkInterruptDialog();
            return false;
        }
        if (CustomConfig.CustomerService.isBotResolveQueryEnable && !ResponseMqttHelper.isTicketActive()
                && mAdapter != null && mAdapter.getItemCount() > 1) {
            EvaluateNewHelper.getInstance().askAboutIssueResolvedStatus(getContext(), null, new EvaluateNewHelper.OnConfirmResolveStatusListener() {
                @Override
                public void onConfirmResolve(boolean isResolved) {
                    resolveType = isResolved ? 1 : 2; // 2 -> unresolved
                    // Turning the flag off before calling the activity's back press lets the
                    // re-entered call skip this branch; for example answering "unresolved" sets
                    // resolveType to 2, the flag to false, and the second pass returns true.
                    CustomConfig.CustomerService.isBotResolveQueryEnable = false;
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks whether to leave during a network check; confirming hides the banner first so the
     * re-entered onBackPressed no longer sees a check in progress.
     */
    private void showNetworkInterruptDialog() {
        if (getActivity() == null) return;
        AlertDialog netCheckDialog = new AlertDialog.Builder(getContext())
                .setContentView(ResResolver.getLayoutId("garrimex_dia_interrupt_net_check"))
                .setWidthByDevice()
                .create();

        TextView tvTitle = netCheckDialog.getView(ResResolver.getViewId("garrimex_tv_title"));
        TextView tvCancel = netCheckDialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
        TextView tvConfirm = netCheckDialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));

        tvTitle.setText(ResResolver.getString("garrimex_network_check_in_progress"));
        tvCancel.setText(ResResolver.getString("garrimex_no"));
        tvConfirm.setText(ResResolver.getString("garrimex_yes"));

        netCheckDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netCheckDialog.dismiss();
            }
        });
        netCheckDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netCheckDialog.dismiss();
                if (llChecking != null) {
                    llChecking.setVisibility(View.GONE);
                }
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // The dialog is shown only while the activity is alive and not finishing; otherwise the
        // skip is logged.
        if (getActivity() != null && !getActivity().isFinishing()) {
            netCheckDialog.show();
        } else {
            TLog.e("Activity finished when network dialog is about to show.");
        }
    }

    /**
     * Losing all network is passed to the MQTT callback as a failure with a null cause; any other
     * state re-prepares the connection.
     */
    @Override
    public void onNetworkStateChanged(NetworkState state) {
        if (state == NetworkState.NONE) {
            mqttCallback.onMqttFailure(null);
        } else {
            mPresenter.prepareMqttConnection(mqttCallback);
        }
    }

    @Override
    public void onDestroy() {
        // Logs out before the parent teardown, passing the resolve answer, which is -1 when the
        // question was never answered.
        if (mPresenter != null) {
            mPresenter.logoutMqtt(false, resolveType);
        }
        super.onDestroy();
    }
}
