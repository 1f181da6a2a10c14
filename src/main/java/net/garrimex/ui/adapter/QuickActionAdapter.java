/*
 * Binds a list of action label strings to list rows. Each row shows its label as the title, shows
 * or hides a trailing arrow by a flag fixed at construction, and reports its label to the given
 * listener when tapped.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.garrimex.core.ui.adapter.CommonAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.cs.bottom.QuickActionFragment;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class QuickActionAdapter extends CommonAdapter<String> {

    private final QuickActionFragment.OnActionClickListener mListener;
    /**
     * Same value for every row; QuickActionFragment passes true only for its root list.
     */
    private final boolean isArrowVisible;

    public QuickActionAdapter(Context context, boolean isArrowVisible, QuickActionFragment.OnActionClickListener listener) {
        super(context);
        mListener = listener;
        this.isArrowVisible = isArrowVisible;
    }

    @Override
    protected int itemLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_quick_action");
    }

    @Override
    protected void convert(ViewHolder holder, final String action, final int position) {
        TextView tvTitle = holder.getView(ResResolver.getViewId("garrimex_tv_title"));
        Styles.reRenderTextView(tvTitle, action);
        holder.setVisible(ResResolver.getViewId("garrimex_iv_next"), isArrowVisible);
        // Replaced on each bind so that a reused row reports the label it now shows; with a null
        // listener, taps do nothing.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onActionClicked(action);
                }
            }
        });
    }
}
