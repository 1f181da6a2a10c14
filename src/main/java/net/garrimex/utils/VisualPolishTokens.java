/*
 * Gathers shared dp sizes, a background color and a disabled alpha for inputs, cards, FAQ rows,
 * messages and navigation, plus static helpers that apply them to views. The helpers convert dp to
 * pixels through Styles using the view's own context, set a rounded background and a height, and
 * return early on a null view. The class has a private constructor and only static members.
 */
package net.garrimex.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;

/**
 * Visual design tokens.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class VisualPolishTokens {

    /** 输入框圆角 */
    public static final int INPUT_RADIUS_DP = 12;
    /** 输入框背景 #F6F7F8 */
    public static final int INPUT_BG_COLOR = Color.parseColor("#F6F7F8");
    /** 输入类控件最小高度 36dp */
    public static final int INPUT_HEIGHT_DP = 36;

    /** 卡片圆角 16dp */
    public static final int CARD_RADIUS_DP = 16;
    /** 表单字段圆角 */
    public static final int FORM_FIELD_RADIUS_DP = 12;

    /** 搜索输入区上下 margin */
    public static final int SEARCH_INPUT_VERTICAL_MARGIN_DP = 8;

    /** FAQ 展开箭头尺寸 */
    public static final int FAQ_ARROW_DP = 12;
    /** FAQ 标题与箭头间距 */
    public static final int FAQ_ARROW_TITLE_GAP_DP = 8;

    /** Contact Us 按钮圆角 */
    public static final int CONTACT_US_BUTTON_RADIUS_DP = 8;

    /** 消息区域左右边距 */
    public static final int MESSAGE_EDGE_PADDING_DP = 10;

    /** 导航图标尺寸 22dp */
    public static final int NAV_ICON_SIZE_DP = 22;

    /** 发送按钮禁用态透明度 */
    public static final float SEND_BUTTON_DISABLED_ALPHA = 0.5f;

    private VisualPolishTokens() {
    }

    /**
     * 应用标准输入框样式。
     */
    public static void applyStandardInputField(EditText editText) {
        if (editText == null) {
            return;
        }
        // Converting per context means the same dp values give more pixels on denser screens.
        int radiusPx = Styles.dpToPx(editText.getContext(), INPUT_RADIUS_DP);
        editText.setBackground(Styles.getDrawable(INPUT_BG_COLOR, radiusPx));
        // Only a minimum height is set, so the field can still grow with larger text.
        editText.setMinHeight(Styles.dpToPx(editText.getContext(), INPUT_HEIGHT_DP));
    }

    /**
     * 应用标准搜索输入容器样式。
     */
    public static void applyStandardInputContainer(View container) {
        if (container == null) {
            return;
        }
        int bgResId = ResResolver.getDrawableId("garrimex_bg_search_input");
        // An id of 0 means no drawable by that name was found, and the fallback builds the same
        // rounded color background used for plain input fields.
        if (bgResId != 0) {
            container.setBackground(ContextCompat.getDrawable(container.getContext(), bgResId));
        } else {
            int radiusPx = Styles.dpToPx(container.getContext(), INPUT_RADIUS_DP);
            container.setBackground(Styles.getDrawable(INPUT_BG_COLOR, radiusPx));
        }
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // The height is forced only when layout params already exist; otherwise this step is
        // skipped and the layout decides the height.
        if (lp != null) {
            lp.height = Styles.dpToPx(container.getContext(), INPUT_HEIGHT_DP);
            container.setLayoutParams(lp);
        }
        // setClipToOutline exists from API 21, so older devices skip it; on newer ones the content
        // is clipped to the background outline, keeping the corners rounded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.setClipToOutline(true);
        }
    }

    /**
     * Adds nothing of its own and styles the search area exactly like any other input container.
     */
    public static void applySearchInputChrome(View searchContainer) {
        applyStandardInputContainer(searchContainer);
    }

    /**
     * 统一卡片圆角（px）。
     */
    public static int cardRadiusPx(Context context) {
        return Styles.dpToPx(context, CARD_RADIUS_DP);
    }
}
