/*
 * Converts fixed dp layout sizes into the pixel widths a user task-reply card may use, and pushes
 * them into a RichSlicer. apply computes the column width once, derives the file-name width from
 * it and stores both on the slicer. It has to run before the slicer builds the message view.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.utils.RichSlicer;
import net.garrimex.data.model.rpa.msg.utils.SpanSize;
import net.garrimex.utils.Styles;

/**
 * 任务回复消息卡片宽度换算。
 * <p>
 * 卡片列宽 = 屏宽 − 两侧边距 − 头像区 − 间距（消息状态未完成时再减去状态图标区）；
 * 文件名占位 = 该列宽 − 内边距 − 类型图标 − 间距 − 格式标签。
 */
final class TaskReplyMeasure {

    private TaskReplyMeasure() {
    }

    static void apply(RichSlicer slicer, Context ctx, Message item) {
        int columnW = columnWidth(ctx, item);
        int fileNameW = fileNameMaxWidth(ctx, columnW);
        slicer.setSpanMaxWidth(columnW, fileNameW);
    }

    /**
     * Recomputes the column width from the item instead of reading anything stored on a slicer.
     */
    static int fileNameMaxWidth(Context ctx, Message item) {
        return fileNameMaxWidth(ctx, columnWidth(ctx, item));
    }

    private static int columnWidth(Context ctx, Message item) {
        final int edgePadding = 22;
        final int avatarZone = 60;
        final int avatarMargin = 39;
        final int statusIconSize = 17;
        final int statusIconMargin = 10;
        final int statusWrapperGap = 10;

        // The fixed deductions total 153 dp (22+60+39+10+22). A status other than 1 takes 27 dp
        // more (10+17).
        int w = Styles.getScreenWidth(ctx)
                - Styles.dpToPx(ctx, edgePadding)
                - Styles.dpToPx(ctx, avatarZone)
                - Styles.dpToPx(ctx, avatarMargin)
                - Styles.dpToPx(ctx, statusWrapperGap)
                - Styles.dpToPx(ctx, edgePadding);
        if (item.getMsgStatus() != 1) {
            w -= Styles.dpToPx(ctx, statusIconMargin) + Styles.dpToPx(ctx, statusIconSize);
        }
        return w;
    }

    private static int fileNameMaxWidth(Context ctx, int columnWidth) {
        final int contentPadding = 20;
        final int iconSize = 36;
        final int iconMargin = 20;
        final int formatTagSize = 23;
        // Only the icon and format-tag sizes pass through SpanSize.getScaledSize; the padding and
        // margin stay at their raw 20 dp each.
        return columnWidth
                - Styles.dpToPx(ctx, contentPadding)
                - Styles.dpToPx(ctx, SpanSize.getScaledSize(iconSize))
                - Styles.dpToPx(ctx, iconMargin)
                - Styles.dpToPx(ctx, SpanSize.getScaledSize(formatTagSize));
    }
}
