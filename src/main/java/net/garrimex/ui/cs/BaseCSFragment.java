package net.garrimex.ui.cs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.core.mvp.IPresenter;
import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.mqtt.callback.IMqttCallback;
import net.garrimex.core.ui.BaseFragment;
import net.garrimex.data.event.PrepareMessageTimeStampEvent;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.wrapper.TextWatcherWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the customer-service chat pages: a message list above an input bar (ids
 * garrimex_rv_msg_list, garrimex_ll_bottom, garrimex_et_input, garrimex_btn_send, whose clicks go
 * to onClick), with the line of the message that the user replies to above the input
 * (garrimex_tv_quote). The help desk's MQTT messages reach the page through mqttCallback; a change
 * of the connection reaches onNetworkStateChanged while the page is started.
 */
public abstract class BaseCSFragment<P extends IPresenter> extends BaseFragment<P> implements View.OnClickListener {

    protected RecyclerView rvMsgList;
    protected MessageListAdapter mAdapter;
    protected EditText etInput;
    protected View bottomLayout;
    private TextView tvQuote;
    /** The id of the message that the user replies to, until the next send; "" for none. */
    private String quotedMsgId = "";

    /** The page is a tab of an operation page (the bundle's BOT_/HUMAN_embedded_in_operation). */
    protected boolean isOperateBot;
    protected boolean isOperateHuman;
    protected boolean isAlwaysShowSupportInElva;

    /**
     * Messages sent here go to handleMsg on the main thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    protected final IMqttCallback mqttCallback = new CSMqttCallback(this);

    private ConnectivityManager.NetworkCallback networkCallback;
    private NetworkState networkState;

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        isOperateBot = bundle.getBoolean("BOT_embedded_in_operation");
        isOperateHuman = bundle.getBoolean("HUMAN_embedded_in_operation");
        isAlwaysShowSupportInElva = bundle.getBoolean("always_show_support_in_bot");
    }

    @Override
    protected void initEventAndData(View contentView) {
        rvMsgList = get("garrimex_rv_msg_list");
        rvMsgList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new MessageListAdapter(getContext(), this);
        rvMsgList.setAdapter(mAdapter);
        bottomLayout = get("garrimex_ll_bottom");
        etInput = get("garrimex_et_input");
        tvQuote = get("garrimex_tv_quote");
        final View sendButton = get("garrimex_btn_send");
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);
        etInput.addTextChangedListener(new TextWatcherWrapper() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                onTextChange(s);
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        networkState = NetworkState.of(requireContext());
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                checkNetworkState();
            }

            @Override
            public void onLost(Network network) {
                checkNetworkState();
            }
        };
        connectivity().registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    public void onStop() {
        connectivity().unregisterNetworkCallback(networkCallback);
        super.onStop();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void checkNetworkState() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkState state = getContext() == null ? networkState : NetworkState.of(getContext());
                if (state != networkState) {
                    networkState = state;
                    onNetworkStateChanged(state);
                }
            }
        });
    }

    /**
     * Reply in a row's menu: the page remembers the message and shows its text above the input.
     */
    protected void quote(net.garrimex.data.model.rpa.msg.base.Message message) {
        quotedMsgId = message.getMsgId();
        tvQuote.setText(message.getQuotedContent());
        tvQuote.setVisibility(View.VISIBLE);
    }

    /**
     * For the message being sent: the id of the message that it quotes, or ""; the page forgets it.
     */
    protected String takeQuotedMsgId() {
        String refMsgId = quotedMsgId;
        quotedMsgId = "";
        tvQuote.setVisibility(View.GONE);
        return refMsgId;
    }

    protected void onTextChange(CharSequence s) {
    }

    protected void handleMsg(Message msg) {
    }

    /**
     * Adds a message at the end and shows it; a message of the user's empties the input.
     */
    public void updateChatList(ConversationMsg msg) {
        mAdapter.update(msg);
        rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
        if (msg.isUserMessage()) {
            etInput.setText("");
        }
    }

    /**
     * Replaces the list.
     */
    public void updateChatList(List<ConversationMsg> msgList) {
        mAdapter.update(msgList, true);
        rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * The help desk's login answer: the page shows again, with the conversation the answer brings
     * (an empty one keeps the list).
     */
    public void onMqttLogin(List<ConversationMsg> mqttReplyMsg) {
        restoreViewState();
        if (!mqttReplyMsg.isEmpty()) {
            updateChatList(mqttReplyMsg);
        }
    }

    public void updateNetCheckingStatus(boolean startChecking) {
    }

    public boolean isNetCheckingInProgress() {
        return false;
    }

    public void onNetworkStateChanged(NetworkState state) {
    }

    /**
     * The messages' times are to be shown again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventComing(PrepareMessageTimeStampEvent messageTimeStampEvent) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the last message in sight when a row grows, unless the user has scrolled up.
     */
    public void scrollToEndIfNearBottom() {
        if (rvMsgList == null || rvMsgList.getAdapter() == null
                || !(rvMsgList.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = rvMsgList.getAdapter().getItemCount();
        int lastVisible = ((LinearLayoutManager) rvMsgList.getLayoutManager()).findLastVisibleItemPosition();
        if (count > 0 && lastVisible >= count - 2) {
            rvMsgList.scrollToPosition(count - 1);
        }
    }
}
