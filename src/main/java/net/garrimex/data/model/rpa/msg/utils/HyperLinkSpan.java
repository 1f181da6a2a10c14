/*
 * Makes a link or form slice of a message tappable and underlined. The click sends the slice
 * content, as a URL, to the caller's listener, or to the library's own URL handler when no
 * listener is given. Link color depends on who sent the message.
 */
package net.garrimex.data.model.rpa.msg.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.init.GarriMexSupport;

public class HyperLinkSpan {

    public static void render(TextView tv, final Message message, SpannableStringBuilder ssb, final RichMessage.Slice slice, final RichSlicer.OnRichTextEventListener listener) {
        // Without a message the link color can't be chosen, so nothing is marked.
        if (message == null || tv == null) {
            return;
        }
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = slice.getContent();
                if (listener != null) {
                    listener.onUrlClicked(url);
                } else {
                    GarriMexSupport.showUrl(url);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Agent messages and source 2 use the configured link color; every other message
                // uses the button color.
                if (message.isAgentMessage() || message.getSource() == 2) {
                    ds.setColor(Color.parseColor(ConfigDefaults.StyleConfig.linkColor));
                } else {
                    ds.setColor(Color.parseColor(ConfigDefaults.StyleConfig.buttonColor));
                }
            }
        }, slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

}
