package net.garrimex.data.model.rpa.msg.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.utils.Styles;

/**
 * This class is used for parsing the slice info of the message to highlight the emphasized part of the message.
 * Such as HyperLink, Image, File or video
 */
public class RichSlicer {
    /**
     * List mode is the default. It enables translated content and the list width limits.
     */
    private int displayMode = DISPLAY_MODE_LIST;
    Context mContext;
    private OnRichTextEventListener listener;
    public static final int DISPLAY_MODE_LIST = 1, DISPLAY_MODE_PREVIEW = 2;

    public RichSlicer(Context context) {
        mContext = context;
    }

    /**
     * Set the render type according to the current screen, when the type is DISPLAY_MODE_PREVIEW, the image and the width of its div will adapt to the screen.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setOnRichTextEventListener(OnRichTextEventListener listener) {
        this.listener = listener;
    }

    /**
     * Provide handling for hyperlinks in rich text.
     */
    public interface OnRichTextEventListener {

        void onUrlClicked(String url);

        void onTextWidthCalculated(int computed, int real);
    }

    /**
     * Get the text content after processing the parameters you want, such as the translated content.
     */
    private String getRenderedContent(Message msg) {
        String rendered = msg.getContent();
        // Only list mode shows the translation. Preview always shows the original content.
        if (msg.isTranslated() && displayMode == DISPLAY_MODE_LIST) {
            rendered = msg.getTranslatedContent();
        }
        return rendered;
    }

    /**
     * In the case of rich text, we want to use TextView, both for displaying the text and for wrapping down to Span rendering
     */
    private TextView getTextViewFromRichText() {
        TextView textView = new TextView(mContext);
        // ActionUtils.selectAll finds the message text by this id.
        textView.setId(Integer.MAX_VALUE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Styles.reRenderTextView(textView, "");
        textView.setLineSpacing(Styles.dpToPx(mContext, 3), 1.0f);
        // setTextIsSelectable installs its own movement method, so it must come before
        // setMovementMethod, or it would replace the link handling.
        textView.setTextIsSelectable(true);

        String manufacturer = Build.MANUFACTURER;
        // On these manufacturer and SDK combinations no link movement method is set, so clickable
        // spans get no taps there.
        boolean foldscreen = ("XiaoMi".equalsIgnoreCase(manufacturer) || "RedMi".equalsIgnoreCase(manufacturer)) && Build.VERSION.SDK_INT == 30;
        boolean cannotSelect = "samsung".equalsIgnoreCase(manufacturer) && Build.VERSION.SDK_INT <= 26;
        if (!foldscreen && !cannotSelect) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return textView;
    }

    /**
     * For rich text, the processing of the span is entrusted to the Span tool class management
     */
    private void render(TextView tv, RichMessage msg, SpannableStringBuilder ssb) {
        // Any exception, such as a slice range outside the text, stops the remaining slices and
        // the width adjustment. The partly rendered view is still returned.
        try {
            for (RichMessage.Slice slice : msg.getMessageSlices()) {
                // Slice types without a case are skipped. Their range stays plain text.
                switch (slice.getType()) {
                    case RichMessage.Slice.TEXT:
                        tv.setText(ssb);
                        // User messages from source 1 get white text.
                        if (msg.isUserMessage() && msg.getSource() == 1) {
                            tv.setTextColor(Color.WHITE);
                        }
                        break;
                    case RichMessage.Slice.FORM:
                    case RichMessage.Slice.LINK:
                        HyperLinkSpan.render(tv, msg, ssb, slice, listener);
                        break;
                    case RichMessage.Slice.IMAGE:
                        MediaSpan.renderImage(tv, ssb, slice, null, displayMode, msg.getMsgStatus() == 2, listener);
                        break;
                    case RichMessage.Slice.ATTACHMENT:
                        AttachmentSpan.render(tv, ssb, slice);
                        break;
                    case RichMessage.Slice.VIDEO:
                        MediaSpan.renderVideo(tv, ssb, slice, displayMode, msg.getMsgStatus() == 2, listener);
                        break;
                }
            }
            Styles.applyCustomTypeface(tv);
            // A message status of 2 reserves the extra indicator space in the max width.
            SpanSize.adjustTextWidth(tv, displayMode, msg.getMsgStatus() == 2, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a TextView with the slice rendered
     */
    public TextView getRichTextMsg(Message msg) {
        // Non-rich or empty messages get a bare TextView with no styling, selection or movement
        // method. Only the original content is checked, not the translation.
        if (!(msg instanceof RichMessage) || TextUtils.isEmpty(msg.getContent())) {
            return new TextView(mContext);
        }
        String content = getRenderedContent(msg);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        TextView contentView = getTextViewFromRichText();
        render(contentView, (RichMessage) msg, ssb);
        return contentView;
    }
}
