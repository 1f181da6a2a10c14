/*
 * Shows a bottom-anchored thanks dialog that can be dismissed by tapping outside, tints its
 * background from the style config, fills its texts, and optionally offers a button that opens app
 * rating and then closes the dialog.
 */
package net.garrimex.ui.cs.viewer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class InviteRateAppHelper {

    public static void showThanks(final Context context, boolean showRate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setContentView(ResResolver.getLayoutId("garrimex_dia_show_thanks"))
                .setGravity(Gravity.BOTTOM)
                .fromBottom(true)
                .setCancelableOntheOutside(true)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final AlertDialog showThanksDialog = builder.create();
        // Views are looked up on the created dialog, so create() must run before any of them is
        // styled.
        final View backgroundView = showThanksDialog.getView(ResResolver.getViewId("garrimex_rl_show_thanks"));
        // Alpha is the border alpha plus 0.6, capped at 0.8. An alpha of 0.1 gives 0.7, and
        // anything from 0.2 up gives 0.8.
        double alpha = Math.min((ConfigDefaults.StyleConfig.borderAlpha + 0.6f), 0.8f);
        backgroundView.setBackgroundColor(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, alpha));
        Styles.reRenderTextView(showThanksDialog.getView(ResResolver.getViewId("garrimex_tv_thanks")), ResResolver.getString("garrimex_rate_finished"));
        // The hint text uses the icon color at half alpha.
        Styles.reRenderTextView(showThanksDialog.getView(ResResolver.getViewId("garrimex_tv_invite_rate")), ResResolver.getString("garrimex_rate_app_hint"), Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.5));
        GarriMexButton button = showThanksDialog.getView(ResResolver.getViewId("garrimex_go_rate"));
        button.setText(ResResolver.getString("garrimex_rate_button"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating is launched before dismissing; the dialog instance is captured final so
                // the listener can close it.
                AppInfoUtil.goRateApp(context);
                showThanksDialog.dismiss();
            }
        });
        // With showRate false the whole rate row is GONE, so it takes no space and only the thanks
        // text remains.
        showThanksDialog.getView(ResResolver.getViewId("garrimex_ll_go_rate")).setVisibility(showRate ? View.VISIBLE : View.GONE);

        // Shown last so every view is configured first.
        showThanksDialog.show();
    }


}
