/*
 * Shows a list of bulletins in a single dialog, one page at a time, and keeps the open dialog in a
 * static field so callers can ask whether one is up. show builds the dialog, wires the next and
 * close buttons, renders the starting page with showPage, then opens it. The next button redraws
 * the same views for the following index.
 */
package net.garrimex.ui.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.data.model.init.AnnouncementEntity;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * The bulletin popup: one bulletin a page (title and content), "n/m", a button to the next one,
 * and a close button.
 */
public class AnnouncementPagerDialogHelper {

    /**
     * Set just before a dialog is shown and cleared by that dialog's own dismiss listener.
     */
    private static AlertDialog showing;

    public static boolean isAnyShowing() {
        return showing != null && showing.isShowing();
    }

    public static void show(Activity activity, final List<AnnouncementEntity> bulletins, int start) {
        // A missing or finishing activity or an empty list shows nothing and leaves the field
        // untouched.
        if (activity == null || activity.isFinishing() || bulletins == null || bulletins.isEmpty()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setContentView(ResResolver.getLayoutId("garrimex_dia_announcement"))
                .setCancelableOntheOutside(false)
                .setWidthByDevice()
                .create();
        View root = dialog.getView(ResResolver.getViewId("garrimex_ll_announcement_root"));
        root.setBackground(Styles.getDrawable(Styles.getColor(ConfigDefaults.StyleConfig.accentColor),
                Styles.dpToPx(activity, 16)));
        // A one-slot array lets the click listener advance the page. The start is clamped: start 5
        // with 3 bulletins gives 2, and start -1 gives 0.
        final int[] page = {Math.max(0, Math.min(start, bulletins.size() - 1))};
        final TextView next = dialog.getView(ResResolver.getViewId("garrimex_tv_announcement_next"));
        Styles.reRenderTextView(next, ResResolver.getString("garrimex_next"),
                Styles.getColor(ConfigDefaults.StyleConfig.buttonColor));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound check here; the button is hidden on the last page, so a click cannot
                // push the index past size - 1.
                page[0]++;
                showPage(dialog, bulletins, page[0]);
            }
        });
        ImageView close = dialog.getView(ResResolver.getViewId("garrimex_iv_announcement_close"));
        Styles.reRenderImageView(close, "garrimex_svg_ic_close", true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only the current dialog clears the field, so dismissing an older one never wipes
                // the reference to a newer one.
                if (showing == dialog) {
                    showing = null;
                }
            }
        });
        showPage(dialog, bulletins, page[0]);
        showing = dialog;
        dialog.show();
    }

    private static void showPage(AlertDialog dialog, List<AnnouncementEntity> bulletins, int page) {
        AnnouncementEntity bulletin = bulletins.get(page);
        int textColor = Styles.getColor(ConfigDefaults.StyleConfig.iconColor);
        TextView title = dialog.getView(ResResolver.getViewId("garrimex_tv_announcement_title"));
        TextView content = dialog.getView(ResResolver.getViewId("garrimex_tv_announcement_content"));
        TextView index = dialog.getView(ResResolver.getViewId("garrimex_tv_announcement_index"));
        // The flag passed is true only for a non-empty title.
        Styles.reRenderTextView(title, bulletin.getTitle(), textColor, bulletin.getTitle() != null
                && !bulletin.getTitle().isEmpty(), 16);
        Styles.applyBoldTypeface(title);
        // Content is parsed as HTML, and null content renders as an empty string.
        Styles.reRenderTextView(content, Html.fromHtml(bulletin.getContent() == null ? "" : bulletin.getContent()),
                textColor, true, 14);
        // With 3 bulletins, page 0 reads "1/3" at half the text alpha; the flag is false when
        // there is a single bulletin.
        Styles.reRenderTextView(index, (page + 1) + "/" + bulletins.size(), Styles.getColorWithAlpha(textColor, 0.5),
                bulletins.size() > 1, 12);
        // Visible while a later page exists: with 3 bulletins it shows on pages 0 and 1 and is
        // gone on page 2.
        dialog.getView(ResResolver.getViewId("garrimex_tv_announcement_next"))
                .setVisibility(page < bulletins.size() - 1 ? View.VISIBLE : View.GONE);
    }
}
