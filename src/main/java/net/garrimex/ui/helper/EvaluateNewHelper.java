/*
 * Shows two modal dialogs and reports the user's choices through the listener interfaces. The
 * rating dialog rebuilds its reason checkboxes from TaskEvaluateHelper each time the star value
 * changes, and keeps each option's JSON as the checkbox tag. On submit it turns the checked tags
 * into {id, msg} objects, and the listener's return value decides whether the dialog closes. The
 * resolve dialog cannot be closed by touching outside it and maps its two buttons to one boolean.
 * The shared instance has no fields, so one object serves every caller.
 */
package net.garrimex.ui.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.ui.task.helper.TaskEvaluateHelper;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;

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
     * The rating after a ticket: stars, the reasons offered for the stars (TaskEvaluateHelper's
     * evaluation options) and a text.
     */
    public void show(Context context, final OnConfirmEvaluateListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setContentView(ResResolver.getLayoutId("garrimex_dia_evaluate"))
                .setWidthByDevice()
                .create();
        TextView title = dialog.getView(ResResolver.getViewId("garrimex_tv_title"));
        title.setText(ResResolver.getString("garrimex_rate_request"));
        final GarriMexRatingBar ratingBar = dialog.getView(ResResolver.getViewId("garrimex_rating_bar"));
        final LinearLayout reasonList = dialog.getView(ResResolver.getViewId("garrimex_ll_reasons"));
        final EditText etFeedback = dialog.getView(ResResolver.getViewId("garrimex_et_feedback"));
        etFeedback.setHint(ResResolver.getString("garrimex_rate_additional_feedback_message"));
        ratingBar.setOnStatusChangedListener(new GarriMexRatingBar.OnStatusChangedListener() {
            @Override
            public void onRateStatusChanged(int rateValue) {
                // Old checkboxes are removed first, so a new star value replaces the reasons
                // rather than adding to them; boxes checked for the previous value are lost.
                reasonList.removeAllViews();
                // The reasons are looked up by star value; a value with no entry gets an empty
                // array and shows no checkboxes.
                JSONArray reasons = TaskEvaluateHelper.INSTANCE.getOpinionArray().get(rateValue, new JSONArray());
                for (int i = 0; i < reasons.length(); i++) {
                    CheckBox reason = new CheckBox(reasonList.getContext());
                    reason.setText(reasons.optJSONObject(i).optString("value"));
                    // The whole option object is kept on the checkbox so that submit can read back
                    // its id and value.
                    reason.setTag(reasons.optJSONObject(i));
                    reasonList.addView(reason);
                }
            }
        });
        TextView cancel = dialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
        cancel.setText(ResResolver.getString("garrimex_no"));
        TextView confirm = dialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));
        confirm.setText(ResResolver.getString("garrimex_submit"));
        dialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a grade of 0 the tap is ignored and the dialog stays open.
                if (ratingBar.getCurrGrade() == 0) {
                    return;
                }
                JSONArray picked = new JSONArray();
                for (int i = 0; i < reasonList.getChildCount(); i++) {
                    // The cast holds as long as only the rating listener adds children to this
                    // layout, and it adds nothing but checkboxes.
                    CheckBox reason = (CheckBox) reasonList.getChildAt(i);
                    if (reason.isChecked()) {
                        JSONObject option = (JSONObject) reason.getTag();
                        JSONObject choice = new JSONObject();
                        // The key value becomes msg: an option {id: 3, value: "Slow"} is sent as
                        // {id: 3, msg: "Slow"}.
                        JsonHelper.put(choice, "id", option.optInt("id"));
                        JsonHelper.put(choice, "msg", option.optString("value"));
                        picked.put(choice);
                    }
                }
                // The feedback is sent trimmed; when the listener returns false the dialog stays
                // open with the stars, checks and text as they were.
                if (listener.onConfirmEvaluate(ratingBar.getCurrGrade(), etFeedback.getText().toString().trim(), picked)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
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
        // A null or empty question falls back to the default question text.
        title.setText(TextUtils.isEmpty(question) ? ResResolver.getString("garrimex_resolve_question") : question);
        TextView no = dialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
        no.setText(ResResolver.getString("garrimex_no"));
        TextView yes = dialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));
        yes.setText(ResResolver.getString("garrimex_yes"));
        View.OnClickListener onAnswer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both buttons share this listener, so the view id tells them apart: the confirm
                // id reports true (resolved), and the cancel id reports false. The dialog is
                // dismissed before the listener runs.
                listener.onConfirmResolve(v.getId() == ResResolver.getViewId("garrimex_tv_confirm"));
            }
        };
        no.setOnClickListener(onAnswer);
        yes.setOnClickListener(onAnswer);
        dialog.show();
    }
}
