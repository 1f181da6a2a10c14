/*
 * Static helpers that decide which message actions apply and carry out copy and select-all on
 * message views. CustomActionPopup and TextActionImpl call the checks to choose which menu entries
 * to show.
 */
package net.garrimex.ui.cs.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;

public class ActionUtils {
    /**
     * Reply is offered only for a non-null message that reports itself quotable.
     */
    public static boolean addReplyAction(Message message) {
        if (message != null) {
            return message.isQuotable();
        }
        return false;
    }

    /**
     * True only for a RichMessage with exactly one slice of TEXT type. Null slices, several
     * slices, or any other message type give false.
     */
    public static boolean isTextMessage(Message message) {
        if (message instanceof RichMessage) {
            List<RichMessage.Slice> slices = ((RichMessage) message).getMessageSlices();
            if (slices != null && slices.size() == 1) {
                return slices.get(0).getType() == RichMessage.Slice.TEXT;
            }
        }
        return false;
    }

    /**
     * Needs the global translate switch, an agent message not yet translated, and a single-slice
     * text message. The view argument plays no part in the result.
     */
    public static boolean addTranslateAction(View view, Message message) {
        if (AppConfig.translateEnabled && message instanceof AgentMessage) {
            return !((AgentMessage) message).isTranslated() && ActionUtils.isTextMessage(message);
        }
        return false;
    }

    public static boolean addTranslateAction(Message message) {
        return addTranslateAction(null, message);
    }

    /**
     * The context must be non-null; the text goes to the clipboard as plain text under a fixed
     * label.
     */
    public static void copy(Context context, String content) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("GarriMex", content));
    }

    /**
     * Selects the whole text, long-clicks the view, then dispatches a synthetic touch-up at the
     * view's bottom-right corner. The text must be Spannable, or the cast throws.
     */
    public static void selectAll(View view) {
        TextView textView = findRichTextView(view);
        if (textView != null) {
            Selection.selectAll((Spannable) textView.getText());
            textView.performLongClick();
            long uptimeMillis = SystemClock.uptimeMillis();
            MotionEvent motionEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis + 1, MotionEvent.ACTION_UP, textView.getWidth(), textView.getHeight(), 0);
            motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            textView.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * Depth-first search for a TextView whose id is Integer.MAX_VALUE; a non-null view must be a
     * ViewGroup for the cast. The last match in child order wins: for children [match A, group
     * holding B] it returns B.
     */
    public static TextView findRichTextView(View view) {
        TextView result = null;
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    // keep an earlier match when a later nested group has none
                    TextView found = findRichTextView(child);
                    if (found != null) {
                        result = found;
                    }
                } else if (child instanceof TextView && child.getId() == Integer.MAX_VALUE) {
                    result = (TextView) child;
                }
            }
        }
        return result;
    }

}
