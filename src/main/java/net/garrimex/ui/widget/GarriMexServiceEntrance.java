/*
 * A vertical block that inflates its layout in the constructor and is styled later by setup. setup
 * shows or hides the tip according to a bundle flag and sets the button's width, background and
 * label from the shared style config. It also wires the button to onIntentToCustomerService with
 * the same bundle, listener and fragment. That method passes the bundle to the flow listener only
 * when a listener is set and the fragment is attached.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.ui.faq.FaqFlowListener;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * The "Contact us" entrance of the help center's pages: an optional "more help" tip above a
 * button in the contact-us bar colours, opening customer service.
 */
public class GarriMexServiceEntrance extends LinearLayout {

    private final TextView tvTip;
    private final TextView tvButton;

    public GarriMexServiceEntrance(Context context) {
        this(context, null);
    }

    public GarriMexServiceEntrance(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_service_entrance"), this);
        // Both views are found by resource name inside the layout that inflate just added, so the
        // inflate must come first or the lookups return nothing.
        tvTip = findViewById(ResResolver.getViewId("garrimex_tv_cs_entrance_tip"));
        tvButton = findViewById(ResResolver.getViewId("garrimex_tv_cs_entrance"));
    }

    /**
     * Bundle flags: faq_cs_entrance_show_tip (default true) and faq_cs_entrance_large_button
     * (default true: the button fills the width).
     */
    public void setup(final Bundle bundle, final FaqFlowListener flowListener, final Fragment fragment) {
        Styles.reRenderTextView(tvTip, ResResolver.getString("garrimex_more_help"),
                bundle.getBoolean("faq_cs_entrance_show_tip", true));
        ViewGroup.LayoutParams lp = tvButton.getLayoutParams();
        // Changes the button's existing layout params, so the layout must give it some. A large
        // button fills its parent's width; otherwise it wraps its label.
        lp.width = bundle.getBoolean("faq_cs_entrance_large_button", true)
                ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        tvButton.setLayoutParams(lp);
        // The background comes from Styles.getDrawable, given the background colour at the
        // configured alpha and a 20 dp size.
        tvButton.setBackground(Styles.getDrawable(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.backgroundColor,
                ConfigDefaults.StyleConfig.backgroundAlpha), Styles.dpToPx(getContext(), 20)));
        Styles.reRenderTextView(tvButton, ConfigDefaults.HelpCenterConfig.contactLabel,
                Styles.getColor(ConfigDefaults.StyleConfig.textColor));
        tvButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onIntentToCustomerService(bundle, flowListener, fragment);
            }
        });
    }

    public void onIntentToCustomerService(Bundle bundle, FaqFlowListener flowListener, Fragment fragment) {
        // With no listener, or with the fragment detached, a tap does nothing, so no navigation
        // starts from a page that is no longer shown.
        if (flowListener != null && fragment.isAdded()) {
            flowListener.onIntentToCustomerService(bundle);
        }
    }
}
