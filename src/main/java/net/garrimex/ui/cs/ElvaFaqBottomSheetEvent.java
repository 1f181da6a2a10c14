/*
 * Shows a bot answer's FAQ in a full-width dialog that rises from the bottom. The title comes from
 * the message's bot URL, the web view loads the given url, and the rating row appears only while
 * the message status is 1003. Both rating buttons share one listener that hides the row and
 * reports the choice, and closing the dialog is reported too. Both go through the callback, so
 * setOnBotFaqInteractionCallback must be called before the user can tap or dismiss.
 */
package net.garrimex.ui.cs;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.utils.ResResolver;

/**
 * The FAQ of a bot answer, opened from the bottom: its page, and helpful / not helpful under it
 * until the user picks one. Opening it counts as the FAQ's detail viewed.
 */
public class ElvaFaqBottomSheetEvent {

    public interface OnBotFaqInteractionCallback {
        void onEvaluatedFaq(boolean isHelpful);

        void onDialogDismissed();
    }

    private final Fragment host;
    private final ElvaBotMsg botMsg;
    private OnBotFaqInteractionCallback callback;

    public ElvaFaqBottomSheetEvent(Fragment host, ElvaBotMsg botMsg) {
        this.host = host;
        this.botMsg = botMsg;
    }

    public void setOnBotFaqInteractionCallback(OnBotFaqInteractionCallback callback) {
        this.callback = callback;
    }

    public void show(String url) {
        final AlertDialog sheet = new AlertDialog.Builder(host.getContext())
                .setContentView(ResResolver.getLayoutId("garrimex_dia_elva_faq"))
                .fullWidth()
                .fromBottom(true)
                .create();
        TextView title = sheet.getView(ResResolver.getViewId("garrimex_tv_title"));
        title.setText(botMsg.getBotUrl().getTitle());
        WebView webView = sheet.getView(ResResolver.getViewId("garrimex_web_view"));
        webView.loadUrl(url);
        final View evaluate = sheet.getView(ResResolver.getViewId("garrimex_ll_evaluate"));
        // Shown until the answer has been marked (status 200 helpful, 300 not).
        evaluate.setVisibility(botMsg.getMsgStatus() == 1003 ? View.VISIBLE : View.GONE);
        View.OnClickListener onEvaluate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate.setVisibility(View.GONE);
                // Only a click on garrimex_tv_helpful gives true, so a click on
                // garrimex_tv_unhelpful reports false. The row is hidden first, so a second tap
                // cannot rate the same answer again.
                callback.onEvaluatedFaq(v.getId() == ResResolver.getViewId("garrimex_tv_helpful"));
            }
        };
        sheet.setOnClickListener(ResResolver.getViewId("garrimex_tv_helpful"), onEvaluate);
        sheet.setOnClickListener(ResResolver.getViewId("garrimex_tv_unhelpful"), onEvaluate);
        // Any dismissal goes through this listener, whether or not the user rated the answer.
        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDialogDismissed();
            }
        });
        // The message is marked viewed before the dialog appears, so it counts as viewed even if
        // the page fails to load.
        botMsg.setFaqViewed(true);
        sheet.show();
    }
}
