/*
 * Draws message type 106 as a task tip bubble. It first runs the base binding, then takes the tip
 * from an agent or bot message, tints the message text with the icon colour at reduced alpha and
 * shows a "view details" link. A tap on that link posts a PageHoppingEvent on the default
 * EventBus, carrying the tip's task id under "task_code" in a Bundle.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class AgentTaskTipAdapter extends BaseMsgAdapter {

    public AgentTaskTipAdapter(Context ctx, Fragment parentFragment) {
        super(ctx, parentFragment);
    }

    /**
     * Only agent and bot messages carry a task tip. Any other message gives null, and convert then
     * stops after the base binding and dropping the details tap.
     */
    private static TaskTip resolveTaskTip(Message message) {
        if (message instanceof AgentMessage) {
            return ((AgentMessage) message).getTaskTip();
        } else if (message instanceof BotMessage) {
            return ((BotMessage) message).getTaskTip();
        }
        return null;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_agent_task_tip");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 106;
    }

    @Override
    public void convert(ViewHolder holder, final Message message, int position) {
        // The base binding runs before anything else, so a message without a tip still gets the
        // common bubble setup before the early return.
        super.convert(holder, message, position);
        final TaskTip taskTip = resolveTaskTip(message);
        if (taskTip == null) {
            // Clearing the listener means a view reused from an earlier tip message does not keep
            // a tap that would open that message's task.
            holder.setOnClickListener(getViewId("garrimex_tv_learn_more"), null);
            return;
        }

        LinearLayout containerLl = holder.getView(getViewId("garrimex_agent_faq_container"));
        Drawable backgroundDrawable = getAdminBackgroundDrawable(isCurrentRtl, false);
        containerLl.setBackground(backgroundDrawable);
        TextView tips = holder.getView(getViewId("garrimex_tv_task_tip"));
        // The tip text uses the configured icon colour at 0.8 alpha, so it reads slightly fainter
        // than full icon-coloured text.
        int tipsColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.8);
        Styles.reRenderTextView(tips, message.getContent(), tipsColor);
        TextView viewDetails = holder.getView(getViewId("garrimex_tv_learn_more"));
        // Color.parseColor throws IllegalArgumentException if the configured link colour string
        // cannot be parsed.
        Styles.reRenderTextView(viewDetails, ResResolver.getString("garrimex_view_details"), Color.parseColor(ConfigDefaults.StyleConfig.linkColor));
        viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The tip is captured when the row is bound, so a later tap sends the task id of
                // the message bound at that time.
                bundle.putString("task_code", taskTip.getTaskId());
                EventBus.getDefault().post(new PageHoppingEvent(1010, bundle));
            }
        });
    }

}
