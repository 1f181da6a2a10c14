package net.garrimex.ui.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;

/**
 * The chat's questions to the user: was the issue resolved, and (after a ticket) the rating.
 */
public class EvaluateNewHelper {

    public interface OnConfirmResolveStatusListener {
        void onConfirmResolve(boolean isResolved);
    }

    public interface OnConfirmEvaluateListener {
        /**
         * rate is the stars, reasons the picked reasons [{id, msg}]; true closes the dialog.
         */
        boolean onConfirmEvaluate(int rate, String content, JSONArray reasons);
    }

    private static final EvaluateNewHelper INSTANCE = new EvaluateNewHelper();

    public static EvaluateNewHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks question (the default one when empty) with yes and no.
     */
    public void askAboutIssueResolvedStatus(Context context, String question, final OnConfirmResolveStatusListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setContentView(ResResolver.getLayoutId("garrimex_dia_resolve_status"))
                .setCancelableOntheOutside(false)
                .setWidthByDevice()
                .create();
        TextView title = dialog.getView(ResResolver.getViewId("garrimex_tv_title"));
        title.setText(TextUtils.isEmpty(question) ? ResResolver.getString("garrimex_resolve_question") : question);
        TextView no = dialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
        no.setText(ResResolver.getString("garrimex_no"));
        TextView yes = dialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));
        yes.setText(ResResolver.getString("garrimex_yes"));
        View.OnClickListener onAnswer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirmResolve(v.getId() == ResResolver.getViewId("garrimex_tv_confirm"));
            }
        };
        no.setOnClickListener(onAnswer);
        yes.setOnClickListener(onAnswer);
        dialog.show();
    }
}
