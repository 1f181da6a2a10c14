/*
 * Search bar that only looks like an input. bind styles the card from the style JSON, using the
 * border colour as a fallback. It draws the icon and hint in the resolved text colour at half
 * opacity, and sends taps on the inner input area to the listener. When the help-center config
 * turns the search bar off, bind hides the view and returns false without styling or wiring
 * anything.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.VisualPolishTokens;

import org.json.JSONObject;

/**
 * The home's search bar: it only looks like an input, and a tap opens the search page.
 */
public class GarriMexFakeSearch extends FrameLayout {

    /**
     * card takes the shell styling; input takes the input look and the click listener.
     */
    private final View card;
    private final View input;
    private final ImageView ivIcon;
    private final TextView tvHint;

    public GarriMexFakeSearch(Context context) {
        this(context, null);
    }

    public GarriMexFakeSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_fake_search"), this);
        card = findViewById(ResResolver.getViewId("garrimex_ll_fake_search_card"));
        input = findViewById(ResResolver.getViewId("garrimex_ll_fake_search"));
        ivIcon = findViewById(ResResolver.getViewId("garrimex_iv_fake_search"));
        tvHint = findViewById(ResResolver.getViewId("garrimex_tv_fake_search"));
    }

    /**
     * Hidden, and false, when the template turns search off.
     */
    public boolean bind(String hint, JSONObject style, OnClickListener listener) {
        if (!ConfigDefaults.HelpCenterConfig.showSearchBar) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);
        HelpCenterCardShell.apply(this, card, style, ConfigDefaults.StyleConfig.borderColor);
        VisualPolishTokens.applySearchInputChrome(input);
        int textColor = HelpCenterCardShell.resolveTextColorInt(style, ConfigDefaults.StyleConfig.iconColor,
                ConfigDefaults.StyleConfig.borderColor);
        // Icon and hint share the same colour at 0.5 alpha.
        Styles.reRenderImageView(ivIcon, "garrimex_svg_ic_search", Styles.getColorWithAlpha(textColor, 0.5));
        Styles.reRenderTextView(tvHint, hint, Styles.getColorWithAlpha(textColor, 0.5));
        input.setOnClickListener(listener);
        return true;
    }
}
