/*
 * Loads one page of a closed conversation's history for the detail fragment. The ticket id,
 * message time and page size are posted to HISTORY_DETAIL_URL, and the response is parsed by
 * HistoryHelper. The caller's loadMore flag is passed back unchanged with both success and
 * failure, so the view can tell a first load from a follow-up page.
 */
package net.garrimex.data.logic.cs;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.common.ApiConstants;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.helper.HistoryHelper;
import net.garrimex.ui.cs.HistoryConversationDetailFragment;

import org.json.JSONObject;

public class HistoryConversationDetailPresenter
        extends AbsPresenter<HistoryConversationDetailFragment, IRepository> {

    public HistoryConversationDetailPresenter(Context context) {
        super(context);
    }

    public void fetchHistoryDetail(final String ticketId, long messageTime, int pageSize, final boolean loadMore) {
        // An empty ticket id is reported as a failure right away, without sending any request.
        if (TextUtils.isEmpty(ticketId)) {
            if (mView != null) {
                mView.onHistoryDetailFailed(loadMore);
            }
            return;
        }

        JSONObject json = JsonHelper.getJsonObject();
        JsonHelper.put(json, "ticketId", ticketId);
        JsonHelper.put(json, "messageTime", messageTime);
        JsonHelper.put(json, "pageSize", pageSize);
        post(ApiConstants.HISTORY_DETAIL_URL, json, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String response) {
                // The view may have detached before the response arrives, so the result is dropped
                // in that case.
                if (mView == null) {
                    return;
                }
                mView.onHistoryDetailLoaded(HistoryHelper.getHistoryList(response, 2), loadMore);
            }

            @Override
            public void onFailure(String url, int statusCode, String content) {
                if (mView != null) {
                    mView.onHistoryDetailFailed(loadMore);
                }
            }
        });
    }
}
