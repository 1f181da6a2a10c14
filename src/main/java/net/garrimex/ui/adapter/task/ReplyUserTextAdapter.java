/*
 * Renders text replies of message type 200 with the portrait shown and the text pushed to the
 * trailing edge. convert lets the base adapter bind the row and sizes the shared slicer for this
 * message through TaskReplyMeasure. It then takes a TextView from the slicer and places it as the
 * only child of the content layout.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;

public class ReplyUserTextAdapter extends BaseMsgAdapter {

    public ReplyUserTextAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_container_user");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 200;
    }

    @Override
    protected boolean isPortraitVisible() {
        return true;
    }

    @Override
    public void convert(ViewHolder holder, Message item, int position) {
        super.convert(holder, item, position);
        LinearLayout llMessageContent = holder.getView(getViewId("garrimex_ll_content"));
        // Recycled holders still carry the previous row's TextView, and clearing first keeps
        // exactly one per row.
        llMessageContent.removeAllViews();
        // This must run before getRichTextMsg, so the slicer builds this text against this
        // message's column width.
        TaskReplyMeasure.apply(slicer, mContext, item);
        TextView tvContent = slicer.getRichTextMsg(item);
        CharSequence contentText = tvContent.getText();
        // ALIGN_OPPOSITE over the whole text aligns each paragraph to its end side. Empty text, or
        // plain text that is not Spannable, skips the span and relies on gravity alone.
        if (contentText instanceof Spannable && contentText.length() > 0) {
            Spannable spannable = (Spannable) contentText;
            spannable.setSpan(
                    new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                    0, contentText.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            tvContent.setText(spannable);
        }
        tvContent.setGravity(Gravity.END);
        tvContent.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        llMessageContent.addView(tvContent);
    }
}
