/*
 * Shows the question with two buttons. Each button's click goes through this view's onClick, which
 * turns the button id into true or false for onResolutionSelected. That method does nothing here,
 * so a subclass must override it to act on the answer.
 */
package net.garrimex.ui.cs.bottom;

import android.content.Context;
import android.view.View;

import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Asks whether the issue was resolved; the answer goes to onResolutionSelected.
 */
public class BottomResolveConfirmView extends BottomBaseView {

    public BottomResolveConfirmView(Context context) {
        super(context);
        inflate(context, ResResolver.getLayoutId("garrimex_bottom_resolve_confirm_view"), this);
        Styles.reRenderTextView(findViewById(ResResolver.getViewId("garrimex_tv_title")),
                ResResolver.getString("garrimex_resolution_request"));
        GarriMexButton yes = findViewById(ResResolver.getViewId("garrimex_btn_resolve_yes"));
        GarriMexButton no = findViewById(ResResolver.getViewId("garrimex_btn_resolve_no"));
        // Both buttons get setChoiceFill: true for yes and false for no.
        yes.setText(ResResolver.getString("garrimex_resolution_yes")).setChoiceFill(true);
        no.setText(ResResolver.getString("garrimex_resolution_no")).setChoiceFill(false);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The ids are resolved by name at click time. A click from any other view matches neither
        // branch and is ignored.
        if (v.getId() == ResResolver.getViewId("garrimex_btn_resolve_yes")) {
            onResolutionSelected(true);
        } else if (v.getId() == ResResolver.getViewId("garrimex_btn_resolve_no")) {
            onResolutionSelected(false);
        }
    }

    protected void onResolutionSelected(boolean solved) {
    }
}
