/*
 * Shows a titled list of quick actions in one of two modes, chosen by the action name passed to
 * newInstance. With an empty name it is the root list: no back arrow, a plain prompt title and an
 * arrow on each row. With a name, it shows that name in bold link color with a back arrow, and
 * tapping the title row calls the back listener. Both modes show the same six hard-coded labels,
 * and tapping one sends its label to the click listener through QuickActionAdapter.
 */
package net.garrimex.ui.cs.bottom;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.mvp.IPresenter;
import net.garrimex.core.ui.BaseFragment;
import net.garrimex.ui.adapter.QuickActionAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class QuickActionFragment extends BaseFragment<IPresenter> {

    private String actionName;
    private OnActionClickListener mListener;
    private OnBackClickListener backClickListener;

    public QuickActionFragment() {
    }

    public static QuickActionFragment newInstance() {
        return newInstance("");
    }

    public static QuickActionFragment newInstance(String actionName) {
        QuickActionFragment quickActionFragment = new QuickActionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("actionName", actionName);
        quickActionFragment.setArguments(bundle);
        return quickActionFragment;
    }

    /**
     * Call this before initEventAndData runs: the listener is handed to the adapter once, when the
     * adapter is created, so a later call does not reach the rows.
     */
    public void setOnItemClickedListener(OnActionClickListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the item listener, this one is read at click time, so it can be set or replaced after
     * the view exists.
     */
    public void setBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        // Reads back the name stored by newInstance; the no-argument factory stores an empty
        // string, which selects root mode.
        actionName = bundle.getString("actionName");
    }


    @Override
    protected void initEventAndData(View contentView) {
        // TextUtils.isEmpty is true for both null and empty, so a missing argument also gives root
        // mode.
        boolean isRootAction = TextUtils.isEmpty(actionName);
        LinearLayout llTitle = get("garrimex_ll_title");
        ImageView ivBack = get("garrimex_iv_back");
        TextView tvTitle = get("garrimex_tv_title");
        RecyclerView rvIntent = get("garrimex_rv_intent");
        if (isRootAction) {
            ivBack.setVisibility(View.GONE);
            Styles.reRenderTextView(tvTitle, "请选择选项");
            tvTitle.setTypeface(Typeface.DEFAULT);
        } else {
            ivBack.setVisibility(View.VISIBLE);
            Styles.reRenderImageView(ivBack, "garrimex_svg_ic_back");
            llTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backClickListener != null) {
                        backClickListener.onBack();
                    }
                }
            });
            // linkColor must be a string Color.parseColor accepts, such as
            // "#RRGGBB", or this throws.
            Styles.reRenderTextView(tvTitle, actionName, Color.parseColor(ConfigDefaults.StyleConfig.linkColor));
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        rvIntent.setLayoutManager(new LinearLayoutManager(getContext()));
        // isRootAction doubles as the arrow flag: root rows show an arrow, named-action rows do
        // not.
        QuickActionAdapter actionAdapter = new QuickActionAdapter(getContext(), isRootAction, mListener);
        rvIntent.setAdapter(actionAdapter);
        ArrayList<String> actionNames = new ArrayList<>();
        actionNames.add("充值问题");
        actionNames.add("账号问题");
        actionNames.add("活动问题");
        actionNames.add("无法付款");
        actionNames.add("充值不到账");
        actionNames.add("少发物品");
        actionAdapter.update(actionNames);
    }


    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_quick_action");
    }

    public interface OnActionClickListener {
        void onActionClicked(String actionName);
    }

    public interface OnBackClickListener {
        void onBack();
    }
}
