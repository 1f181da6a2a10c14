/*
 * Splits a content string into plain-text and URL segments and stacks one view per segment in a
 * vertical LinearLayout, which it returns. A segment that is wholly an image URL becomes a
 * tappable ImageView, one that is wholly a video URL becomes a thumbnail card with a loading mask
 * and play icon, and anything else becomes a selectable TextView whose embedded URLs are clickable
 * spans. A tapped image, video or attachment link opens PreviewActivity; other links are posted on
 * the EventBus as a PageHoppingEvent carrying the URL.
 */
package net.garrimex.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.ConfigDefaults;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;

public class RichTextSlicer {

    private static final String UNIVERSAL_URL_REGEX = "(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm))|https?://((?![\\s\"]).)*|\\bhttps?|[\\w+]+://\\S+)";
    /**
     * The caller uses matches(), so the whole trimmed segment must be one URL ending in an image
     * extension, optionally followed by a query string.
     */
    private static final String URL_REGEX_FOR_WEB_IMG = "(?i)(http:|https:)(//)((?!\").)*?\\.(png|jpg|jpeg|gif)(?:\\?[^\\s\"']*)?";
    private static final String REGEX_VIDEO = "(?i)(http:|https:)(//)((?!\").)*?\\.(mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?";
    /**
     * Used with matches(), this accepts only empty or all-whitespace segments so they can be
     * skipped.
     */
    private static final String EMPTY_STRING_PATTERN = "\\s*?";
    /**
     * Any run of non-space characters containing "://"; the run ends at whitespace, so trailing
     * punctuation stays inside the link.
     */
    private static final String URL_REGEX_FOR_EXTERNAL_LINK = "\\S+(://)\\S+";

    public static View getRichTextView(final Context context, final Fragment fragment, String content) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.START);
        try {
            // Boundaries of the content, alternating between plain text and matched urls
            LinkedList<Integer> list = new LinkedList<>();
            list.add(0);
            Pattern pattern = Pattern.compile(UNIVERSAL_URL_REGEX);
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                list.add(matcher.start());
                list.add(matcher.end());
            }
            // Appends the end only when the content doesn't already end with a URL, which avoids a
            // zero-length last segment. For empty content the list stays [0] and no view is added.
            if (list.getLast() != content.length()) {
                list.add(content.length());
            }
            String subStr;
            // i is advanced inside the substring call, so each pass takes one pair of adjacent
            // bounds, and continue still moves forward.
            for (int i = 0; i < (list.size()-1); ) {
                subStr = content.substring(list.get(i), list.get(++i)).trim();
                Pattern emptyStringPattern = Pattern.compile(EMPTY_STRING_PATTERN);
                Matcher emptyStringMatcher = emptyStringPattern.matcher(subStr);
                if (emptyStringMatcher.matches()) {
                    continue;
                }
                // A lone semicolon left between URLs is dropped rather than shown as text.
                if (";".equals(subStr)) {
                    continue;
                }
                // Image is checked before video. Non-media URLs and plain text both fall through
                // to a TextView.
                if (Pattern.compile(URL_REGEX_FOR_WEB_IMG).matcher(subStr).matches()) {
                    linearLayout.addView(getImageViewFromRichText(context, fragment, subStr));
                } else if (Pattern.compile(REGEX_VIDEO).matcher(subStr).matches()) {
                    linearLayout.addView(getVideoViewFromRichText(context, fragment, subStr));
                } else {
                    linearLayout.addView(getTextViewFromRichText(context, subStr));
                }
            }
        } catch (Exception e) {
            // An exception, including the one from null content, stops the loop. Views already
            // added stay in the returned layout.
            e.printStackTrace();
        }
        return linearLayout;
    }

    private static View getImageViewFromRichText(final Context context, final Fragment fragment, final String img) {
        ImageView imageView = new ImageView(context);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Styles.dpToPx(context, 3);
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);

        // Loading and scaling are left to MediaUtils. The view is wrap_content with a 3dp top
        // margin, so its size follows the scaled image.
        MediaUtils.scaleImageView(img, imageView, imageView, null);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fragment the image is shown but tapping does nothing.
                if (fragment != null) {
                    PreviewActivity.startAct(fragment, PreviewInfo.get(img));
                }
            }
        });

        return imageView;
    }

    private static View getVideoViewFromRichText(final Context context, final Fragment fragment, final String url) {
        // The layout and child ids are looked up by name through ResResolver rather than through R
        // constants.
        final View view = View.inflate(context, ResResolver.getLayoutId("garrimex_loading_image_view"), null);

        final ImageView imageView = view.findViewById(ResResolver.getViewId("garrimex_image_view"));
        final ImageView ivPlay = view.findViewById(ResResolver.getViewId("garrimex_iv_play"));
        final View maskView = view.findViewById(ResResolver.getViewId("garrimex_v_mask"));
        final View loadingView = view.findViewById(ResResolver.getViewId("garrimex_loading_view"));

        // A fixed 120x150 dp card holds the place while the video thumbnail is fetched.
        view.setLayoutParams(new LinearLayout.LayoutParams(Styles.dpToPx(context, 120), Styles.dpToPx(context, 150)));

        MediaUtils.getImageForVideo(url, new MediaUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(String path) {
                // The mask and spinner are hidden, and the play icon shown, only after the
                // thumbnail has been scaled into the view.
                MediaUtils.scaleImageView(path, imageView, view, new MediaUtils.OnImageScaledListener() {
                    @Override
                    public void onImageScaled() {

                        maskView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                });
                // The click listener is attached only once a thumbnail path arrives, so the card
                // can't be tapped while it is still loading.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment != null) {
                            PreviewActivity.startAct(fragment, PreviewInfo.get(url));
                        }
                    }
                });
            }
        });
        return view;
    }

    private static View getTextViewFromRichText(Context context, String msg) {
        TextView textView = getMsg(context,msg);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
        return textView;
    }

    private static TextView getMsg(final Context context, String body) {
        TextView botMessageContent = new TextView(context);
        botMessageContent.setTextSize(15);
        botMessageContent.setLineSpacing(Styles.dpToPx(context, 3), 1);
        botMessageContent.setTextColor(Color.parseColor(ConfigDefaults.StyleConfig.iconColor));
        botMessageContent.setTextIsSelectable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            botMessageContent.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
        // && binds tighter than ||, so this is true for XiaoMi/RedMi devices up to API R and for
        // samsung devices up to API O. On those devices the body is shown as plain text with no
        // clickable links.
        boolean needSpecialDealWithUrl = Build.VERSION.SDK_INT <= Build.VERSION_CODES.R && ("XiaoMi".equalsIgnoreCase(Build.MANUFACTURER) || "RedMi".equalsIgnoreCase(Build.MANUFACTURER)) || "samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O;
        if (!needSpecialDealWithUrl) {
            botMessageContent.setText(getUrlSupportedText(context, body));
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links
            // would only be colored.
            botMessageContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            botMessageContent.setText(body);
        }

        return botMessageContent;
    }

    private static SpannableStringBuilder getUrlSupportedText(final Context context, String text) {
        // Null or empty text yields an empty builder.
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        Pattern webPattern = Pattern.compile(URL_REGEX_FOR_EXTERNAL_LINK);
        // The matcher runs over the builder itself. Adding spans doesn't change its characters, so
        // the match offsets stay valid.
        Matcher webMatcher = webPattern.matcher(spannableStringBuilder);
        while (webMatcher.find()) {
            int start = webMatcher.start();
            int end = webMatcher.end();
            final String url = webMatcher.group();

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Nothing happens unless AppInfoUtil.isUrlStillNeedResponding returns true for
                    // this URL.
                    if (AppInfoUtil.isUrlStillNeedResponding(context, url)) {
                        if (isAttachment(url)) {
                            PreviewActivity.startAct(context, PreviewInfo.get(url));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("intent_url", url);
                            // Non-attachment links are handed off as event code 1009, with the URL
                            // under the "intent_url" key.
                            EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super isn't called, so ClickableSpan's default underline isn't applied; only
                    // the configured link color is set, and the underline comes from the
                    // UnderlineSpan below.
                    ds.setColor(Color.parseColor(ConfigDefaults.StyleConfig.linkColor));
                }
            };

            // EXCLUSIVE_INCLUSIVE lets text inserted right at the end of a link join the span, but
            // not text inserted at its start.
            spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // Add a underline
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableStringBuilder.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * Checks the URL against the comma-separated extension list with a case-sensitive endsWith and
     * no trimming. With "pdf,doc", "a.pdf" is true, but with "pdf, doc", "a.doc" is false because
     * " doc" keeps its space. Empty config or an empty URL gives false.
     */
    public static boolean isAttachment(String url) {
        String attachmentTypes = ConfigDefaults.UploadLimits.fileExtensions;
        if (!TextUtils.isEmpty(attachmentTypes) && !TextUtils.isEmpty(url)) {
            String[] types = attachmentTypes.split(",");
            for (String type : types) {
                if (url.endsWith(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
