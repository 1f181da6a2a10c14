/*
 * Turns the login response into the initial chat message list and ticket flags, and builds the
 * login request body. getLoginResponse always starts the list with the default message and appends
 * history restored by RPAHistoryHelper. It then pushes ticket and rating state into
 * ResponseMqttHelper and hands any evaluation array to FeedbackOpinionHelper.
 */
package net.garrimex.ui.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.common.CustomConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.config.FeedbackOpinionHelper;
import net.garrimex.data.model.rpa.RPAMessage;
import net.garrimex.utils.DeviceInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHelper {

    /**
     * 解析登陆响应
     */
    public static List<RPAMessage> getLoginResponse(String jsonData) {
        List<RPAMessage> msgList = new ArrayList<>();
        RPAMessage botFirstMsg = RPAMessage.getDefaultMessage();
        msgList.add(botFirstMsg);
        JSONObject chatHistory;
        // One try covers all three sections in order, so a parse failure in an earlier one skips
        // the later ones, while messages already added are still returned; input that is not valid
        // JSON yields just the default message.
        try {
            JSONObject loginObj = new JSONObject(jsonData);
            if (hasKey(loginObj, "chatHistoryContent")) {
                chatHistory = new JSONObject(loginObj.optString("chatHistoryContent"));
                List<RPAMessage> messageList = RPAHistoryHelper.getRetrievedMsgList(chatHistory);
                msgList.addAll(messageList);
            }
            if (hasKey(loginObj, "chatExtraInfo")) {
                JSONObject chatExtraInfoJsonObject = new JSONObject(loginObj.optString("chatExtraInfo"));
                // A missing customerType reads as 0, so hasTicket true with no customerType counts
                // as active; customerType 1 never does.
                boolean isTicketActive = chatExtraInfoJsonObject.optBoolean("hasTicket")
                        && chatExtraInfoJsonObject.optInt("customerType") != 1;
                ResponseMqttHelper.setTicketActive(isTicketActive);
                boolean isTicketFinished = chatExtraInfoJsonObject.optBoolean("isEvaluate");
                ResponseMqttHelper.setTicketFinished(isTicketFinished);
                boolean isTicketWaitForAskingResolveStatus = chatExtraInfoJsonObject.optBoolean("isShowResolve");
                ResponseMqttHelper.setTicketWaitForAskingResolveStatus(isTicketWaitForAskingResolveStatus);
                boolean isStoreReview = chatExtraInfoJsonObject.optBoolean("isStoreReview");
                ResponseMqttHelper.setAppRatable(isStoreReview);
                // Taken from local configuration, not from the response.
                ResponseMqttHelper.setTicketWaitForRating(CustomConfig.CustomerService.isTicketRatingEnable);
                // Read from the top-level object, not from chatExtraInfo, and only set when
                // chatExtraInfo is present.
                ResponseMqttHelper.setTicketRejected(loginObj.optInt("status") == 9);
            }
            if (hasKey(loginObj, "evaluation")) {
                String evaluation = JsonHelper.optString(loginObj, "evaluation");
                if (!TextUtils.isEmpty(evaluation)) {
                    JSONArray jsonArray = new JSONArray(evaluation);
                    FeedbackOpinionHelper.INSTANCE.prepareDataSource(jsonArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgList;
    }

    /**
     * 构造登陆参数
     */
    public static JSONObject getLoginParams() {
        JSONObject params = new JSONObject();

        try {
            params.put("appId", AppConfig.appId);
            params.put("userId", UserSession.userKey);
            params.put("userName", UserSession.userName);
            params.put("type", 1);
            params.put("lan", AppConfig.originLanguage);
            params.put("sdkVersion", "4.0.0");
            params.put("source", "android");
            params.put("gameInfo", DeviceInfoUtil.getInstance().getGameInfo().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * True only when the key exists and its string value is non-empty, so an empty string is
     * treated like a missing key.
     */
    private static boolean hasKey(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            return !TextUtils.isEmpty(jsonObject.optString(key));
        } else {
            return false;
        }
    }
}
