/*
 * Receives the JSON reply that a host listener sends back for an event and acts on it according to
 * the event type fixed at construction. acknowledge parses the string and routes a non-empty
 * object to one of two handlers. The enterprise-token handler passes the token to the auth helper.
 * The log-upload handler caps the content length and posts the whole object to the log upload
 * endpoint; every other event type is ignored.
 */
package net.garrimex.event;

import android.text.TextUtils;
import android.util.Log;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.auth.AuthTokenHelper;

import org.json.JSONObject;

/**
 * Implementation of the {@link Acknowledgment} interface used to provide
 * acknowledgement logic for developers' own implementations for various use cases.
 * <p>
 * This class is responsible for executing acknowledgement logic based on the specified
 * type of {@link EventType}.
 */
public class AckCallbackImpl implements Acknowledgment {

    /**
     * Fixed per instance; Dispatcher creates a new instance for each dispatched event, so each
     * reply is routed by the event that produced it.
     */
    private final EventType eventType;

    /**
     * Constructs an instance of {@code AckCallbackImpl} for the specified event type.
     * @param eventType the type of event for which acknowledgement is required
     */
    public AckCallbackImpl(final EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Processes the acknowledgement logic for enterprise token authentication.
     * <p>
     * This method extracts the token from the provided acknowledgement data and
     * notifies the authentication system that enterprise authentication is ready.
     *
     * @param ackData the JSON object containing the acknowledgement data for
     *                enterprise token authentication
     */
    private void onEnterpriseTokenAcknowledged(final JSONObject ackData) {
        final String token = JsonHelper.optString(ackData, "token");
        // Forwards the token as read, so whatever the listener supplied is what the auth helper
        // receives.
        AuthTokenHelper.getInstance().onAuthReady(token);
    }

    /**
     * Processes the acknowledgement logic for log uploads.
     * <p>
     * This method validates the acknowledgement data, ensuring it contains
     * a "content" property with a length that does not exceed the predefined
     * maximum. If the length exceeds the limit, the content will be truncated.
     * After validation, the updated acknowledgement data is sent to the backend.
     *
     * @param ackData The JSON object containing the data required
     *                for log upload acknowledgement.
     */
    private void onLogUploadAcknowledged(final JSONObject ackData) {
        final String content = JsonHelper.optString(ackData, "content");
        // A missing or empty content stops the upload entirely, leaving only a log line.
        if (TextUtils.isEmpty(content)) {
            Log.e("GarriMex", String.format("Acknowledge data for log uploading requires a `content` property with its length no more than %s.", AppConfig.MAX_LOG_CONTENT_LENGTH));
            return;
        }
        int maxLength = AppConfig.MAX_LOG_CONTENT_LENGTH;
        if (content.length() > maxLength) {
            Log.e("GarriMex", String.format("Acknowledge data for log uploading requires a `content` property with its length no more than %s.", maxLength));
            // Truncation rewrites ackData in place, so the posted body carries the shortened text;
            // for example, with a limit of 5, "abcdefg" is sent as "abcde".
            JsonHelper.put(ackData, "content", content.substring(0, AppConfig.MAX_LOG_CONTENT_LENGTH));
        }
        // The whole ackData object is posted, including any fields besides content; the success
        // handler only defers to the base callback.
        GarriMexRequest.getInstance().requestPostByJson(ApiConstants.LOG_UPLOAD_URL, ackData, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                super.onReqSuccess(result);
            }
        });
    }

    /**
     * Processes the acknowledgement data for a specific event type.
     * <p>
     * This method parses the provided acknowledgement data as a JSON object
     * and invokes the appropriate handler based on the event type. If the JSON
     * object is empty, an error message is logged.
     *
     * @param ack The acknowledgement data as a JSON string.
     */
    @Override
    public void acknowledge(final String ack) {
        final JSONObject ackData = JsonHelper.getJsonObject(ack);
        // Only the field count decides the branch, so a JSON object with no fields is logged as
        // invalid and nothing is handled.
        if (ackData.length() > 0) {
            switch (eventType) {
                case ENTERPRISE_AUTH:
                    onEnterpriseTokenAcknowledged(ackData);
                    break;
                case LOG_UPLOAD:
                    onLogUploadAcknowledged(ackData);
                    break;
                // Other event types accept an acknowledgement but do nothing with it.
                default:
                    break;
            }
        }
        else {
            Log.e("GarriMex", "Error: The provided acknowledgement data is not in a valid JSON format.");
        }
    }
}
