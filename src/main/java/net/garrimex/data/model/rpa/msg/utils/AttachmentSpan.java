/*
 * Turns a file attachment slice into an inline card inside rich text. It fills in a layout with
 * the file icon, name, size and download icon, draws that view into a bitmap, and puts the bitmap
 * over the slice's character range as an image span. A clickable span on the same range opens the
 * file in the preview screen. The builder is then set back on the TextView so the new spans show.
 */
package net.garrimex.data.model.rpa.msg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class AttachmentSpan {

    public static void render(final TextView tv, SpannableStringBuilder ssb, final RichMessage.Slice slice) {
        // With no TextView there is no context to inflate with, so the builder is left without
        // spans.
        if (tv == null) {
            return;
        }
        final Context context = tv.getContext();
        View view = View.inflate(context, ResResolver.getLayoutId("garrimex_layout_span_file"), null);
        ((RelativeLayout) view.findViewById(ResResolver.getViewId("garrimex_rl_file_container"))).setBackgroundColor(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.2f));
        TextView fileName = view.findViewById(ResResolver.getViewId("garrimex_tv_file_name"));
        // The name is capped so the card fits the message width; that cap already subtracts the 36
        // and 23 dp icon widths and their spacing used below.
        fileName.setMaxWidth(SpanSize.getRightfulMaxWidthForFileName(context));
        // Both text lines use the icon color at 80% alpha, while the card background uses the same
        // color at 20%.
        Styles.reRenderTextView(fileName, slice.getFileName(), Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.8), true, 14);
        TextView fileSize = view.findViewById(ResResolver.getViewId("garrimex_tv_file_size"));
        Styles.reRenderTextView(fileSize, slice.getFileSize(), Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.8), true, 14);
        SpanSize.renderImageViewWithFixedWidthAndHeight(((ImageView) view.findViewById(ResResolver.getViewId("garrimex_iv_file"))), "garrimex_svg_ic_file", 36, 45);
        SpanSize.renderImageViewWithFixedWidthAndHeight(((ImageView) view.findViewById(ResResolver.getViewId("garrimex_iv_download"))), "garrimex_svg_ic_download", 23, 20);
        // UNSPECIFIED lets the card take its natural size; layout then fixes the child positions
        // so draw renders at that size into a bitmap of the same dimensions.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // An ImageSpan sizes itself from the drawable bounds, so they are set to the measured card
        // size; without them the card would not take up its space.
        drawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        ssb.setSpan(new ImageSpan(drawable), slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The click span shares the image's range, so a tap anywhere on the card opens the
        // preview, using the slice content as the file source and its file name.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PreviewInfo info = PreviewInfo.get(slice.getContent(), slice.getFileName(), 0L, false);
                PreviewActivity.startAct(context, info);
            }
        }, slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }
}
