/*
 * Builds a task center entry card from an inflated layout that has a right-side icon and an unread
 * dot; the card starts hidden. updateNotificationStatus shows or hides the card based on a
 * configuration flag and the caller's request. It also redraws the icon in the configured icon
 * color and shows or hides the dot.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Task Center entry card.
 * Task Center 入口卡片。
 */
public class GarriMexTaskCenterEntranceView extends RelativeLayout {

    private AppCompatImageView ivRight;
    private View vUnreadStatus;

    public GarriMexTaskCenterEntranceView(Context context) {
        this(context, null);
    }

    public GarriMexTaskCenterEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexTaskCenterEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = inflate(context, ResResolver.getLayoutId("garrimex_layout_msg_view"), this);
        ivRight = view.findViewById(ResResolver.getViewId("garrimex_iv_right"));
        vUnreadStatus = view.findViewById(ResResolver.getViewId("garrimex_v_unread_status"));

        // A radius of 999 is far larger than the dot, so its background is drawn fully rounded.
        Drawable drawable = Styles.getDrawable(Color.parseColor("#FF4747"), 999);
        vUnreadStatus.setBackground(drawable);
        // The card stays hidden until updateNotificationStatus makes it visible.
        setVisibility(GONE);
    }

    protected int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; 3dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5);
    }

    public void updateNotificationStatus(boolean showEntrance, boolean showNotification) {
        // The entrance is shown only when both the allowEdit setting and showEntrance are true.
        setVisibility(ConfigDefaults.FeedbackConfig.allowEdit && showEntrance ? VISIBLE : GONE);

        // The icon is redrawn in the configured color on every call, even when the card ends up
        // hidden.
        Styles.reRenderImageView(ivRight, "garrimex_svg_ic_task", Styles.getColor(ConfigDefaults.StyleConfig.iconColor), true);
        vUnreadStatus.setVisibility(showNotification ? VISIBLE : GONE);
    }
}
