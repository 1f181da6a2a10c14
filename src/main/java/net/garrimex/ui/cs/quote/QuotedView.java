package net.garrimex.ui.cs.quote;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.utils.Styles;

/**
 * Above a message that quotes another one (its refMsgId), the quoted message's text, looked up in
 * the list that shows both.
 */
public class QuotedView extends AppCompatTextView {

    public QuotedView(Context context) {
        super(context);
    }

    public QuotedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(Message message) {
        final String refMsgId = message == null ? "" : message.getRefMsgId();
        setVisibility(TextUtils.isEmpty(refMsgId) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(refMsgId)) {
            return;
        }
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
        // The row is bound before it joins the list, so the lookup waits until it is attached.
        post(new Runnable() {
            @Override
            public void run() {
                Styles.reRenderTextView(QuotedView.this, findQuotedContent(refMsgId),
                        Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.6), true, 12);
            }
        });
    }

    /**
     * Caps the width at the measured text line, or at the whole text width when there is none.
     */
    public void updateMaxWidth(int totalTextWidth, int maxLineTextWidth) {
        setMaxWidth(maxLineTextWidth > 0 ? maxLineTextWidth : totalTextWidth);
    }

    private String findQuotedContent(String refMsgId) {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        if (parent != null && ((RecyclerView) parent).getAdapter() instanceof MultiItemTypeAdapter) {
            for (Object item : ((MultiItemTypeAdapter<?>) ((RecyclerView) parent).getAdapter()).getDataList()) {
                if (item instanceof Message && refMsgId.equals(((Message) item).getMsgId())) {
                    return ((Message) item).getQuotedContent();
                }
            }
        }
        return "";
    }
}
