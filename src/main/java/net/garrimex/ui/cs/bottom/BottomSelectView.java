/*
 * Bottom panel that lets the user choose among a step's options and submit the choice as a user
 * text message. setBottomViewEventListener configures the SelectView from the bundle and the step
 * and fills it with options. The confirm button then reads the selection and builds the message
 * text, a list of option ids and any option metadata. It hands the message to the listener. Single
 * selection also supports a free-text input option, which may be required.
 */
package net.garrimex.ui.cs.bottom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.step.RPAStep;
import net.garrimex.ui.cs.IServiceEventListener;
import net.garrimex.ui.cs.widget.SelectView;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomSelectView extends BottomBaseView implements View.OnClickListener {
    private final SelectView selectView;

    public BottomSelectView(Context context) {
        this(context, null);
    }

    public BottomSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only the confirm button is set up here; the options arrive later through
        // setBottomViewEventListener.
        inflate(context, ResResolver.getLayoutId("garrimex_bottom_select"), this);
        selectView = findViewById(ResResolver.getViewId("garrimex_select_view"));
        GarriMexButton btnConfirm = findViewById(ResResolver.getViewId("garrimex_btn_confirm"));
        btnConfirm.setFullWidth();
        btnConfirm.setText(ResResolver.getString("garrimex_submit"));
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parent handler runs for every click, before the network check and the confirm-button
        // test.
        super.onClick(v);
        if (AppInfoUtil.validateNetwork(getContext())) {
            int id = v.getId();
            if (id == ResResolver.getViewId("garrimex_btn_confirm")) {
                List<RPAStep.Option> selectedOptions = selectView.getSelectedOptions();
                boolean isMultipleSelect = selectView.isMultipleSelect();
                // An empty selection only shows a toast and nothing is sent.
                if (ListUtil.isListEmpty(selectedOptions)) {
                    ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_select_option"));
                } else {
                    // Ids of all selected options are collected in both modes, in the order
                    // getSelectedOptions returns them.
                    JSONArray idArray = JsonHelper.getJsonArray();
                    for (RPAStep.Option option : selectedOptions) {
                        idArray.put(option.getId());
                    }

                    String content = "";
                    JSONArray metadataArray = new JSONArray();
                    if (isMultipleSelect) {
                        // Option texts are joined with " | ", e.g. "Red" and "Blue" give "Red |
                        // Blue"; this branch uses only getContent, so typed input text is added
                        // only in single-select mode.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < selectedOptions.size(); i++) {
                            RPAStep.Option option = selectedOptions.get(i);

                            if (i > 0) {
                                sb.append(" | ");
                            }
                            sb.append(option.getContent());
                            JSONObject metadata = option.getMetadata();
                            // Only non-empty metadata objects are kept, so options without
                            // metadata add nothing to the array.
                            if (metadata != null && metadata.length() > 0) {
                                metadataArray.put(metadata);
                            }
                        }
                        content = sb.toString();
                    } else {
                        // Single-select uses the first selected option only.
                        RPAStep.Option option = selectedOptions.get(0);
                        content = option.getContent();
                        if (option.isInputOption()) {
                            String inputContent = option.getInputContent();
                            // 未输入内容且为必填时，不允许提交
                            if (option.isInputOptionRequired() && TextUtils.isEmpty(inputContent)) {
                                ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_enter_content"));
                                return;
                            }
                            // The typed text follows the option text after one space, e.g. "Other"
                            // with "late delivery" gives "Other late delivery".
                            content = String.format("%s %s", content, inputContent);
                        }
                        JSONObject metadata = option.getMetadata();
                        if (metadata != null && metadata.length() > 0) {
                            metadataArray.put(metadata);
                        }
                    }

                    Message message = Message.getUserTextMsg(content);
                    // Metadata goes in as null rather than an empty array when no option carried
                    // any; the ids are added afterwards under selectOptions.
                    JSONObject requestParam = UserMessage.getRequestParams(
                            content,
                            "",
                            false,
                            mStep.getInputFormat(),
                            "",
                            2,
                            metadataArray.length() > 0 ? metadataArray : null
                    );
                    JsonHelper.put(requestParam, "selectOptions", idArray);
                    message.setRequestParams(requestParam);

                    // The keyboard is hidden before the message is handed to the listener.
                    SoftInputUtil.hideSoftInput(getContext(), selectView);
                    mListener.onUserAction(message);
                }
            }
        }
    }

    @Override
    public void setBottomViewEventListener(Bundle bundle, RPAStep step, IServiceEventListener listener) {
        super.setBottomViewEventListener(bundle, step, listener);

        // Single selection is used when the bundle has no bottom_multiple_select entry.
        boolean multipleSelect = bundle.getBoolean("bottom_multiple_select", false);
        selectView.setMultipleSelect(multipleSelect);

        boolean hasInputOption = false;
        // The scan stops at the first input option, since one is enough to set the flag.
        List<RPAStep.Option> optionList = step.getOptionList();
        for (RPAStep.Option option : optionList) {
            if (option.isInputOption()) {
                hasInputOption = true;
                break;
            }
        }

        selectView.setHasInputOption(hasInputOption);
        selectView.setMaxOptionCount(getMaxOptionCount());
        selectView.setInputMaxLength(step.getInputTextMaxLength());
        // The option list is passed last, after the selection mode, input flag, option limit and
        // input length are set.
        selectView.update(optionList);
    }

    /**
     * A positive step limit is used as is, while zero or a negative value means no limit: 0 gives
     * Integer.MAX_VALUE and 3 gives 3. Without a step, the configured maximum number of
     * attachments applies.
     */
    protected int getMaxOptionCount() {
        if (mStep != null) {
            int stepMaxCount = mStep.getMaxOptionCount();
            return stepMaxCount <= 0 ? Integer.MAX_VALUE : stepMaxCount;
        }
        return ConfigDefaults.FeedbackConfig.maxAttachments;
    }
}
