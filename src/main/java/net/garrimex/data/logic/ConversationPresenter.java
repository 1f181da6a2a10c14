package net.garrimex.data.logic;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import net.garrimex.common.UserSession;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.net.mqtt.GarriMexMqtt;
import net.garrimex.core.net.mqtt.callback.IMqttCallback;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SpUtil;
import net.garrimex.utils.UploadFileHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter of the agent's page: the conversation over MQTT (route chat.private, acknowledged by
 * the help desk with the message's time), uploads of images and videos, older history pages, the
 * rating and the user's draft.
 */
public class ConversationPresenter extends MqttPresenter<ConversationFragment, IRepository> {

    public ConversationPresenter(Context context) {
        super(context);
    }

    public void prepareMqttConnection(IMqttCallback callback) {
        callback.showMqttLoading();
        if (isNetworkAvailable()) {
            callback.updateHostView(mView);
            GarriMexMqtt.getInstance().prepare(2, callback);
        } else {
            mView.showError(ResResolver.getString("garrimex_network_no_connect"));
        }
    }

    public String getInputDraft() {
        return SpUtil.getInstance().getString(draftKey(), "");
    }

    public void saveInputDraftIfNeeded(String draft) {
        if (TextUtils.isEmpty(draft)) {
            clearInputDraft();
        } else {
            SpUtil.getInstance().put(draftKey(), draft);
        }
    }

    public void clearInputDraft() {
        SpUtil.getInstance().remove(draftKey());
    }

    private static String draftKey() {
        return "garrimex_input_draft_" + UserSession.userKey;
    }

    /**
     * refMsgId: the id of the message that the text quotes, or "".
     */
    public void chatWithSupport(long timeStamp, String msg, String refMsgId) {
        sendToSupport(timeStamp, msg, "0", refMsgId);
    }

    /**
     * imgFlag: "0" text, "1" an image's URL, "2" a video's URL.
     */
    private void sendToSupport(long timeStamp, String msg, String imgFlag, String refMsgId) {
        JSONObject params = new JSONObject();
        JsonHelper.put(params, "msg", msg);
        JsonHelper.put(params, "timeStamp", timeStamp);
        JsonHelper.put(params, "chatTags", "");
        JsonHelper.put(params, "imgFlag", imgFlag);
        JsonHelper.put(params, "refMsgId", refMsgId);
        mqtt("chat.private", params);
    }

    public void uploadImage(File file, long timeStamp, String refMsgId) {
        upload(file, timeStamp, "1", refMsgId);
    }

    public void uploadVideo(File file, long timeStamp, String refMsgId) {
        upload(file, timeStamp, "2", refMsgId);
    }

    /**
     * A failed upload marks the message failed at once.
     */
    private void upload(File file, final long timeStamp, final String imgFlag, final String refMsgId) {
        UploadFileHelper.getInstance().setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
            @Override
            public void onFileUploaded(String url) {
                if (TextUtils.isEmpty(url)) {
                    if (mView != null) {
                        mView.updateMsgStatus(false, timeStamp);
                    }
                } else {
                    sendToSupport(timeStamp, url, imgFlag, refMsgId);
                }
            }
        }).performUpload(file);
    }

    /**
     * Page 1 is the page before the one the login brought; the answer comes on chat.history.
     */
    public void getLastConversation(int page) {
        JSONObject params = new JSONObject();
        JsonHelper.put(params, "page", page);
        mqtt("chat.history", params);
    }

    /**
     * The agent's messages that the user has not seen: one fewer when the agent withdraws one,
     * none once the user sees the conversation.
     */
    public void updateCachedUnreadMessageCount(boolean withdrawn) {
        String key = "garrimex_unread_count_" + UserSession.userKey;
        long count = withdrawn ? Math.max(0, SpUtil.getInstance().getLong(key, 0) - 1) : 0;
        SpUtil.getInstance().put(key, count);
    }

    public void evaluateSupport(int rate, String content, JSONArray reasons) {
        JSONObject params = new JSONObject();
        JsonHelper.put(params, "starIndex", rate);
        JsonHelper.put(params, "elseMsg", content);
        JsonHelper.put(params, "chooseList", reasons);
        JsonHelper.put(params, "userId", UserSession.userKey);
        mqtt("chat.evaluate", params);
    }
}
