/*
 * A bottom bar holding one outlined button that either skips the rating or starts a new
 * conversation, depending on skipMode. The constructors chain to the three-argument one, which
 * inflates the layout into this view and starts the button enabled. A click passes only when the
 * button is enabled and the network check succeeds, and then goes to mListener if one is set.
 * setActionEnabled and setSkipMode are the outside switches; the button text is set once and does
 * not follow skipMode.
 */
package net.garrimex.ui.cs.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;

public class BottomRatingGateView extends BottomBaseView {

    private GarriMexButton btnNewConversation;
    /**
     * Starts true, so until setSkipMode(false) a click reports onUserSkipEvaluation.
     */
    private boolean skipMode = true;

    public BottomRatingGateView(Context context) {
        this(context, null);
    }

    public BottomRatingGateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomRatingGateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = View.inflate(context, ResResolver.getLayoutId("garrimex_bottom_rating_gate"), this);
        btnNewConversation = view.findViewById(ResResolver.getViewId("garrimex_btn_new_conversation"));
        btnNewConversation.setText(ResResolver.getString("garrimex_new_conversation"));
        btnNewConversation.setWrapContentWidth();
        applyNewConversationChrome(true);

        btnNewConversation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!btnNewConversation.isEnabled() || !AppInfoUtil.validateNetwork(getContext())) {
                    return;
                }
                if (mListener != null) {
                    if (skipMode) {
                        mListener.onUserSkipEvaluation();
                    } else {
                        mListener.onNewConversationStarted();
                    }
                }
            }
        });
    }

    private void applyNewConversationChrome(boolean enabled) {
        if (btnNewConversation == null) {
            return;
        }
        // Both border arguments get the same value derived from the link color. Enabled and
        // clickable change together with it, and viewAlpha returns 1 either way, so the border
        // color alone shows the state.
        String theme = ConfigDefaults.StyleConfig.linkColor;
        int border = enabled ? RatingGateChrome.enabledColor(theme) : RatingGateChrome.disabledColor(theme);
        btnNewConversation.setOutlineChrome(border, border);
        btnNewConversation.setEnabled(enabled);
        btnNewConversation.setClickable(enabled);
        btnNewConversation.setAlpha(RatingGateChrome.viewAlpha(enabled));
    }

    public void setActionEnabled(boolean enabled) {
        applyNewConversationChrome(enabled);
    }

    public void setSkipMode(boolean skipMode) {
        this.skipMode = skipMode;
    }

    public boolean isSkipMode() {
        return skipMode;
    }
}
