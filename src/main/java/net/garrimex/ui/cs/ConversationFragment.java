/*
 * Runs the customer-support chat screen: it shows the message list, sends text, images and videos
 * through the presenter, and tracks each outgoing message by its timestamp. Each outgoing message
 * is added to the list first and then sent. A delayed handler message keyed on that timestamp then
 * sets the message's status to 1002, unless updateMsgStatus cancels it first. When the MQTT link
 * logs in, list entries not yet at status 1003 are merged into the reply list in time order, and
 * those still at 1001 are sent again. Once a ticket is finished or rejected, the input row is
 * hidden, retries and picks are refused, and a rating row may appear whose dialog submits the
 * evaluation.
 */
package net.garrimex.ui.cs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.common.CustomConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.monitor.NetworkMonitor;
import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.luban.Luban;
import net.garrimex.core.util.luban.OnCompressListener;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.core.util.permission.IPermissionCallback;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.PrepareMessageTimeStampEvent;
import net.garrimex.data.logic.ConversationPresenter;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.helper.AttachmentPicker;
import net.garrimex.ui.helper.AttachmentPickerFile;
import net.garrimex.ui.helper.BitmapHelper;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.EvaluateNewHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.SpUtil;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;

import org.json.JSONArray;

public class ConversationFragment extends BaseCSFragment<ConversationPresenter> implements
    AttachmentPicker.AttachmentPickerListener {

    /**
     * Page number for history loading. It starts at 1, is passed to getLastConversation on each
     * pull-to-refresh, goes up by one for each non-null page received, and is reset to 1 whenever
     * MQTT logs in.
     */
    private int mCurrentPage = 1;
    private LinearLayout llInput;
    private LinearLayout llRate;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Set by hideInputAfterConversationFinished and not cleared in this class. While true, retries
     * and attachment picks are refused.
     */
    private boolean isTicketAlreadyFinished;
    /**
     * True when the launch bundle's support_mode is 2. It makes onDestroy log out of MQTT and lets
     * a returning network trigger a reconnect.
     */
    private boolean isModeConversation;

    /**
     * Arguments travel in the bundle, so getBundleAfterDataPrepared can read support_mode from it.
     */
    public static ConversationFragment newInstance(Bundle bundle) {
        ConversationFragment fraConversation = new ConversationFragment();
        fraConversation.setArguments(bundle);
        return fraConversation;
    }

    @Override
    protected void initEventAndData(View contentView) {

        super.initEventAndData(contentView);

        llInput = get("garrimex_ll_input");
        llRate = get("garrimex_ll_rate");
        mRefreshLayout = get("garrimex_refresh_layout");

        // Restores any draft text saved by onDestroy on a previous visit.
        etInput.setText(mPresenter.getInputDraft());

        TextView rateInvite = get("garrimex_tv_invite_rate");
        Styles.reRenderTextView(rateInvite, ConfigDefaults.FeedbackConfig.ratingPrompt);

        AppCompatButton rateButton = get("garrimex_btn_go_rate");
        rateButton.setText(ResResolver.getString("garrimex_rate_button"));
        rateButton.setBackground(Styles.getDrawable(Color.parseColor(ConfigDefaults.StyleConfig.linkColor), 8));

        mAdapter.setOnClickedListener(new MessageListAdapter.OnClickedListenerWrapper() {
            @Override
            public void onUrlClicked(String url) {
                // validateNetwork gates the jump: without a network, no PageHoppingEvent is
                // posted. With one, event code 1009 is posted with the url in the bundle.
                if (mPresenter.validateNetwork()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_url", url);
                    EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
                }
            }

            @Override
            public void onMessageQuoted(net.garrimex.data.model.rpa.msg.base.Message message) {
                quote(message);
            }

            @Override
            public void onRetrySendingMessage(int position, ConversationMsg msg) {
                // Retrying needs both a network and a connected MQTT client. Otherwise only the
                // no-connection toast is shown.
                if (mPresenter.isNetworkAvailable() && MqttConfig.getInstance().isConnected()) {

                    if (isTicketAlreadyFinished) {
                        ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_ticket_closed"));
                        return;
                    }

                    // The failed entry is removed before any resend. Each resend path adds a fresh
                    // entry, so the list does not show the message twice.
                    mAdapter.remove(position);
                    mAdapter.notifyItemChanged(position);
                    // For type 2 the same object is reused with a new timestamp. Its new timestamp
                    // becomes the key for the 20-second timeout and for later status updates.
                    if (msg.getMsgType() == 2) {
                        msg.setTimeStamp(System.currentTimeMillis());
                        updateChatList(msg);
                        chatWithSupportWithTimeout(msg.getTimeStamp(), msg.getMsgContent(), msg.getRefMsgId());
                    }
                    // Types 6 and 7 go back through uploadImage and uploadVideo. Those build new
                    // message objects from the stored path and take the currently quoted id.
                    if (msg.getMsgType() == 6) {
                        uploadImage(msg.getMsgContent());
                    }
                    if (msg.getMsgType() == 7) {
                        uploadVideo(msg.getMsgContent());
                    }

                } else {
                    ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_network_no_connect"));
                }
            }
        });

        // Pull-to-refresh is enabled, and given a listener, only when history chat is configured
        // on.
        mRefreshLayout.setEnabled(CustomConfig.CustomerService.isHistoryChatEnable);
        mRefreshLayout.setColorSchemeColors(Styles.getColor(ConfigDefaults.StyleConfig.linkColor));
        if (CustomConfig.CustomerService.isHistoryChatEnable) {
            mRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mPresenter.getLastConversation(mCurrentPage);
                    }
                }
            );
        }

        ImageView ivAttach = get("garrimex_iv_attach");
        ivAttach.setVisibility(View.VISIBLE);
        ivAttach.setOnClickListener(this);
        Styles.reRenderImageView(ivAttach, "garrimex_svg_ic_attach");

        get("garrimex_btn_go_rate").setOnClickListener(this);

        // Opening the chat clears the unread-message flag held by ResponseMqttHelper.
        ResponseMqttHelper.setHasUnreadMsg(false);

        // When isOperateHuman is false, the connection starts here. When it is true, onResume
        // connects if the client is not already connected.
        if (!isOperateHuman) {
            mPresenter.prepareMqttConnection(mqttCallback);
        }

    }

    @Override
    protected void getBundleAfterDataPrepared(Bundle bundle) {
        isModeConversation = 2 == bundle.getInt("support_mode");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A disconnected client is reconnected only when isOperateHuman is true. Otherwise a
        // pending form-submitted flag is consumed and the list jumps to its last item.
        if (!MqttConfig.getInstance().isConnected() && isOperateHuman) {
            mPresenter.prepareMqttConnection(mqttCallback);
        } else {
            if (ResponseMqttHelper.isFormSubmitted()) {
                ResponseMqttHelper.setFormSubmitStatus(false);
                rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The null checks skip draft saving and logout when the presenter or adapter was never set
        // up. The draft is trimmed and saved before the base class tears down.
        if (null != mPresenter && null != mAdapter) {
            mPresenter.saveInputDraftIfNeeded(etInput.getText().toString().trim());
            // MQTT logout happens in human-operated mode or conversation mode. In any other mode
            // the connection is left alone.
            if (isOperateHuman || isModeConversation) {
                mPresenter.logoutMqtt(true);
            }
        }
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_conversation");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_conversation_root");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant counts as given only when exactly one result came back and it is
        // PERMISSION_GRANTED. Any other shape of result is reported as not granted.
        GarriMexPermissions.getInstance().onRequestPermissionsResult(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The request code 1000 matches the one set in onClick, which ties this callback to the
     * attachment button's permission request.
     */
    @Permission(requestCode = 1000)
    public void launchPicker(Permission.Result result, final IPermissionCallback callback) {
        switch (result) {
            case GRANTED:
                // On GRANTED the picker is launched with true. On NONE it is launched with false,
                // and control then falls into the default case, which does nothing more.
                AttachmentPicker.getInstance().setPickerHost(this).launchImagePicker(true);
                break;

            case DENIED:
                ToastUtil.INSTANCE.showRawSnackBar(getActivity(), ResResolver.getString("garrimex_permission_denied"), 0);
                break;

            // For RATIONAL and GO_SETTING, a snackbar action hands control back to the permission
            // callback. That callback can ask again or send the user to settings.
            case RATIONAL:
                ToastUtil.INSTANCE.showRawSnackBar(getActivity(), ResResolver.getString("garrimex_permission_denied"), ResResolver.getString("garrimex_yes"), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPermissionRational();
                    }
                });
                break;

            case GO_SETTING:
                ToastUtil.INSTANCE.showRawSnackBar(getActivity(), ResResolver.getString("garrimex_permission_ignored"), ResResolver.getString("garrimex_permission_settings"), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPermissionIgnored();
                    }
                });
                break;

            case NONE:
                AttachmentPicker.getInstance().setPickerHost(this).launchImagePicker(false);
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results that carry data reach the picker. Cancelled or empty results are
        // dropped here.
        if (data != null && resultCode == Activity.RESULT_OK) {
            AttachmentPicker.getInstance().onAttachmentPickRequestResult(requestCode, data);
        }
    }

    /**
     * Sends text and arms a 20-second timeout, which sendDelayTimeoutMsg turns into 20000 ms. If
     * no updateMsgStatus call cancels it first, the message ends at status 1002.
     */
    private void chatWithSupportWithTimeout(long timeStamp, String textMsg, String refMsgId) {
        mPresenter.chatWithSupport(timeStamp, textMsg, refMsgId);
        sendDelayTimeoutMsg(timeStamp, 20L);
    }

    @Override
    public void onMqttLogin(List<ConversationMsg> mqttReplyMsg) {
        // Resending only happens when the list already holds messages, such as when the link
        // dropped and came back while the screen was open.
        if (mAdapter.getItemCount() > 0) {
            List<ConversationMsg> exceptionList = getListIfDisconnectionEverHappened();
            if (!ListUtil.isListEmpty(exceptionList)) {
                mqttReplyMsg.addAll(exceptionList);
                // Sorts by timestamp in ascending order, so resent local entries slot between
                // server replies by time. For example, replies at 10 and 30 with a local entry at
                // 20 end up as 10, 20, 30.
                Collections.sort(mqttReplyMsg, new Comparator<ConversationMsg>() {
                    @Override
                    public int compare(ConversationMsg o1, ConversationMsg o2) {
                        Long o1Time = o1.getTimeStamp();
                        Long o2Time = o2.getTimeStamp();
                        return o1Time.compareTo(o2Time);
                    }
                });
                for (ConversationMsg msg :
                    exceptionList) {
                    // Only entries still at status 1001 are sent again. Entries at other non-1003
                    // statuses are merged into the list but not resent.
                    if (msg.getMsgStatus() == 1001) {
                        if (msg.getMsgType() == 6) {
                            mPresenter.uploadImage(new File(msg.getMsgContent()), msg.getTimeStamp(), msg.getRefMsgId());
                        } else if (msg.getMsgType() == 7) {
                            mPresenter.uploadVideo(new File(msg.getMsgContent()), msg.getTimeStamp(), msg.getRefMsgId());
                        } else {
                            chatWithSupportWithTimeout(msg.getTimeStamp(), msg.getMsgContent(), msg.getRefMsgId());
                        }
                    }
                }
            }
        }
        // Resetting the page here restarts history paging from 1 after each login.
        mCurrentPage = 1;
        super.onMqttLogin(mqttReplyMsg);

        // The input row is hidden after login only while the fragment is visible and the ticket is
        // rejected or finished.
        if (isVisible() && (ResponseMqttHelper.isTicketRejected() || ResponseMqttHelper.isTicketFinished())) {
            hideInputAfterConversationFinished();
        }
    }

    /**
     * Scans from the end but inserts each hit at index 0, so the result keeps the list's original
     * order. For example, list [A(1003), B(1001), C(1002)] yields [B, C].
     */
    private List<ConversationMsg> getListIfDisconnectionEverHappened() {
        List<ConversationMsg> failedList = new ArrayList<>();
        for (int i = mAdapter.getDataList().size() - 1; i >= 0; i--) {
            ConversationMsg msg = (ConversationMsg) mAdapter.getDataList().get(i);
            if (msg.getMsgStatus() != 1003) {
                failedList.add(0, msg);
            }
        }
        return failedList;
    }

    public void hideInputAfterConversationFinished() {
        isTicketAlreadyFinished = true;
        // The visibility change is posted with zero delay, so it runs on a later pass of the UI
        // thread's message queue rather than inline.
        llInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean ticketEvaluable = ResponseMqttHelper.isTicketWaitForAskingResolveStatus() || ResponseMqttHelper.isTicketWaitForRating();
                // The rating row appears only when the ticket awaits a resolve answer or a rating
                // and was not rejected. In every other case both rows are hidden.
                if (ticketEvaluable && !ResponseMqttHelper.isTicketRejected()) {
                    llInput.setVisibility(View.GONE);
                    llRate.setVisibility(View.VISIBLE);
                } else {
                    llInput.setVisibility(View.GONE);
                    llRate.setVisibility(View.GONE);
                }
            }
        }, 0);
        SoftInputUtil.hideSoftInput(getContext(), llInput);
    }

    @Override
    public void onPickSuccess(AttachmentPickerFile pickerFile, Bundle bundle) {
        if (isTicketAlreadyFinished) {
            return;
        }
        final String path = pickerFile.filePath;
        // An empty path stops here with a toast, before either pattern is tested.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.INSTANCE.makeText(getContext(), "Failed to get file path.", false);
            return;
        }

        // The path must start with "/" and end in one of the listed extensions exactly. For
        // example, "/a/b.jpg" and "/a/b.JPG" match but "/a/b.Jpg" does not. A path can match at
        // most one of the two patterns, and paths matching neither are ignored without a message.
        Pattern pictureRegex = Pattern.compile("^/.+\\.(png|jpg|jpeg|PNG|JPG|JPEG)$");
        Matcher m = pictureRegex.matcher(path);
        if (m.matches()) {
            uploadImage(path);
        }

        Pattern videoRegex = Pattern.compile("^/.+\\.(mp4|MP4)$");
        m = videoRegex.matcher(path);
        if (m.matches()) {
            uploadVideo(path);
        }
    }

    private void uploadVideo(final String path) {
        // The video message is built and sent only inside the thumbnail callback, so nothing is
        // added to the list until that callback fires.
        MediaUtils.getImageForVideo(path, new MediaUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(String filepath) {
                // New messages start as type 7 with status 1001. They get a 150-second timeout,
                // which is 150000 ms.
                ConversationMsg videoMsg = new ConversationMsg(7, 1001);
                videoMsg.setMsgContent(path);
                videoMsg.setRefMsgId(takeQuotedMsgId());

                updateChatList(videoMsg);
                mPresenter.uploadVideo(new File(path), videoMsg.getTimeStamp(), videoMsg.getRefMsgId());
                sendDelayTimeoutMsg(videoMsg.getTimeStamp(), 150L);
            }
        });
    }

    private void uploadImage(final String path) {
        // The image is compressed first. If compression fails, the original file is sent instead,
        // so a failed compression never blocks the upload.
        Luban.with(getContext())
            .load(path)
            .setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    uploadAfterCompress(file);
                }

                @Override
                public void onError(Throwable e) {
                    uploadAfterCompress(new File(path));
                }

                private void uploadAfterCompress(File file) {
                    // The message is built after compression, so its image size and content path
                    // describe the file actually uploaded. Each message gets a 50-second timeout.
                    ConversationMsg imageMsg = new ConversationMsg(6, 1001);
                    imageMsg.setImageSize(BitmapHelper.computeSize(file.getPath()));
                    imageMsg.setMsgContent(file.getPath());
                    imageMsg.setRefMsgId(takeQuotedMsgId());

                    updateChatList(imageMsg);
                    mPresenter.uploadImage(file, imageMsg.getTimeStamp(), imageMsg.getRefMsgId());
                    sendDelayTimeoutMsg(imageMsg.getTimeStamp(), 50L);
                }
            }).launch();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onPickFailure(int errorCode, Long limitSizeThreshold) {

        // Only codes -5 and -3 produce a toast. Any other error code is ignored.
        switch (errorCode) {
            case -5:
                ToastUtil.INSTANCE.makeRawToast(getContext(), "Failed to get specific resource");
                break;
            case -3:
                String sizeExceedLimitErrorMsg = ResResolver.getString("garrimex_media_upload_err_size");
                try {
                    // The byte limit is turned into whole megabytes by integer division; for
                    // example, 5242880 / 1048576 gives "5". The threshold is unboxed here, so it
                    // must be non-null when the code is -3.
                    ToastUtil.INSTANCE.makeRawToast(getContext(), String.format(sizeExceedLimitErrorMsg, String.valueOf(limitSizeThreshold / (1024 * 1024))));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If formatting throws, the message falls back to plain concatenation, for
                    // example "<text>, < 5M".
                    ToastUtil.INSTANCE.makeRawToast(getContext(), sizeExceedLimitErrorMsg + ", " + "< " + limitSizeThreshold / (1024 * 1024) + "M");
                }
                break;
        }
    }

    /**
     * Removes only the newest entry whose timestamp matches, then stops. If no entry matches,
     * nothing changes and the unread count is not touched.
     */
    public void withdrawMsg(long replyTimeStamp) {
        for (int i = mAdapter.getDataList().size() - 1; i >= 0; i--) {
            ConversationMsg msg = (ConversationMsg) mAdapter.getDataList().get(i);
            if (msg.getTimeStamp() == replyTimeStamp) {
                mAdapter.getDataList().remove(i);
                mAdapter.notifyDataSetChanged();
                mPresenter.updateCachedUnreadMessageCount(true);
                break;
            }
        }
    }

    @Override
    @NetworkMonitor
    public void onNetworkStateChanged(NetworkState networkState) {
        // Losing all networks is reported through the MQTT failure callback with a null argument.
        // A returning network reconnects only in conversation mode.
        if (networkState == NetworkState.NONE) {
            mqttCallback.onMqttFailure(null);
        } else {
            if (isModeConversation) {
                mPresenter.prepareMqttConnection(mqttCallback);
            }
        }
    }

    // Inserts a page of history messages and keeps the list near its previous position
    public void onLastConversationRetrieved(List<ConversationMsg> lastConversation) {
        mRefreshLayout.setRefreshing(false);
        if (lastConversation != null) {
            // The page advances only when a non-null page arrives. A null result just stops the
            // refresh spinner.
            mCurrentPage++;
            mAdapter.insertHistoryConversation(lastConversation);

            RecyclerView.LayoutManager layoutManager = rvMsgList.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // Scrolls by the inserted count plus the previous last-visible index. For example,
                // 10 new items and a last-visible index of 3 scroll to position 12, and the list
                // then eases up by 100 px.
                rvMsgList.scrollToPosition(lastConversation.size() - 1 + lastVisiblePosition);
                rvMsgList.smoothScrollBy(0, -100);
            }
        }
    }

    public void onFormSubmitted(String receivedMsg) {
        // Replaces the list content with the form messages built from the received text, then
        // jumps to the last item.
        mAdapter.update(ConversationHelper.getUserFormMsgList(receivedMsg), false);
        rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * The delay is given in seconds and turned into milliseconds. The message carries the
     * timestamp as obj and a what value derived from it, so updateMsgStatus can cancel it by the
     * same key.
     */
    private void sendDelayTimeoutMsg(long timeStamp, long delaySeconds) {
        Message message = Message.obtain();
        message.obj = timeStamp;
        message.what = getMessageWhatFromTimeStamp(String.valueOf(timeStamp));
        mHandler.sendMessageDelayed(message, delaySeconds * 1000);
    }

    @Override
    protected void handleMsg(Message msg) {
        // A timeout that fires marks its message as failed by calling updateMsgStatus with false.
        updateMsgStatus(false, (long) msg.obj);
    }

    // Uses the tail of the timestamp so the handler message id fits in an int
    private int getMessageWhatFromTimeStamp(String timeStampStr) {
        // Keeps the digits from index length/5*2 onward. A 13-digit timestamp gives 13/5*2 = 4,
        // leaving 9 digits, at most 999999999, which fits in an int.
        return Integer.parseInt(timeStampStr.substring(timeStampStr.length() / 5 * 2));
    }

    public void updateMsgStatus(boolean status, long timeStamp) {
        // Cancels any pending timeout for this timestamp first, so a status set here is not later
        // overwritten by handleMsg.
        mHandler.removeMessages(getMessageWhatFromTimeStamp(String.valueOf(timeStamp)));
        for (int i = mAdapter.getDataList().size() - 1; i >= 0; i--) {
            ConversationMsg msg = (ConversationMsg) mAdapter.getDataList().get(i);
            if (msg.getTimeStamp() == timeStamp) {
                // true sets status 1003 and false sets 1002. Only the newest entry with a matching
                // timestamp is updated.
                msg.setMsgStatus(status ? 1003 : 1002);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onEventComing(PrepareMessageTimeStampEvent messageTimeStampEvent) {
        super.onEventComing(messageTimeStampEvent);
        // After the base handling, the cached unread count is updated with false. withdrawMsg uses
        // true.
        mPresenter.updateCachedUnreadMessageCount(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            if (mPresenter.validateNetwork()) {
                StatisticHelper.whenSendButtonClicked();

                String textMsg = etInput.getText().toString().trim();
                // The saved draft is cleared before sending, so the text will not come back on the
                // next visit even if the send later times out.
                mPresenter.clearInputDraft();
                ConversationMsg message = ConversationHelper.getUserTextMsg(false, textMsg);
                // takeQuotedMsgId supplies the reference id, so the message carries whatever
                // message is quoted at the moment of sending.
                message.setRefMsgId(takeQuotedMsgId());
                updateChatList(message);
                chatWithSupportWithTimeout(message.getTimeStamp(), textMsg, message.getRefMsgId());
            }
        }

        if (view.getId() == ResResolver.getViewId("garrimex_iv_attach")) {
            if (mPresenter.validateNetwork()) {
                //set hosted fragment
                GarriMexPermissions.getInstance()
                    .setHost(this)
                    .setRequestCode(1000)
                    .setRequestPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "android.permission.READ_EXTERNAL_STORAGE" : "")
                    .request();
            }
        }

        if (view.getId() == ResResolver.getViewId("garrimex_btn_go_rate")) {
            EvaluateNewHelper.getInstance().show(getContext(), new EvaluateNewHelper.OnConfirmEvaluateListener() {
                @Override
                public boolean onConfirmEvaluate(int rate, String content, JSONArray reasons) {
                    // Submitting needs either a network or a connected MQTT client. Without
                    // either, a toast is shown and false is returned to the dialog.
                    if (mPresenter.isNetworkAvailable() || MqttConfig.getInstance().isConnected()) {
                        bottomLayout.setVisibility(View.GONE);
                        // The evaluation is sent only while the ticket awaits a rating. In both
                        // cases the stored user key is set to 0, the ticket flags are reset and
                        // pull-to-refresh is turned off.
                        if (ResponseMqttHelper.isTicketWaitForRating()) {
                            mPresenter.evaluateSupport(rate, content, reasons);
                        }
                        SpUtil.getInstance().put(UserSession.userKey, 0);
                        ResponseMqttHelper.resetTicketStatusFlags();
                        mRefreshLayout.setEnabled(false);
                        return true;
                    } else {
                        Toast.makeText(getContext(), ResResolver.getString("garrimex_network_no_connect"), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            });
        }
    }

}
