/*
 * Binds chat rows for messages of type 205. The base message adapter fills the shared parts of the
 * row, then a rating bar shows the message's grade and a text view shows its content in the
 * configured icon color. The portrait is always shown.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * description: the adapter for item (garrimex_ada_task_reply_evaluation.xml),which is the evaluation type.
 */
public class ReplyEvaluationAdapter extends BaseMsgAdapter {

    public ReplyEvaluationAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_evaluation");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 205;
    }

    @Override
    public void convert(ViewHolder holder, Message item, int position) {
        // Only a UserMessage carries a grade, so any other Message of type 205 is skipped
        // entirely, including the base binding in super.convert.
        if (item instanceof UserMessage) {
            UserMessage userMessage = (UserMessage) item;
            super.convert(holder, userMessage, position);
            GarriMexRatingBar ratingBar = holder.getView(ResResolver.getViewId("garrimex_rating_bar"));
            ratingBar.setCurrGrade(userMessage.getEvaluateGrade());
            final TextView tvEvaluation = holder.getView(ResResolver.getViewId("garrimex_tv_evaluation"));
            // The flag passed here is true only when the content is non-empty, so null or empty
            // content is rendered with it false.
            Styles.reRenderTextView(tvEvaluation, item.getContent(),
                    Styles.getColor(ConfigDefaults.StyleConfig.iconColor), !TextUtils.isEmpty(item.getContent()), 15);
        }
    }

    @Override
    protected boolean isPortraitVisible() {
        return true;
    }
}
