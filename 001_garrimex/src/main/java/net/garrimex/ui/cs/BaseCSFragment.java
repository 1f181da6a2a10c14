package net.garrimex.ui.cs;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.core.mvp.IPresenter;
import net.garrimex.core.ui.BaseFragment;

/**
 * Base of the customer-service chat pages: a message list above an input bar.
 */
public abstract class BaseCSFragment<P extends IPresenter> extends BaseFragment<P> {

    protected RecyclerView rvMsgList;

    /**
     * Keeps the last message in sight when a row grows, unless the user has scrolled up.
     */
    public void scrollToEndIfNearBottom() {
        if (rvMsgList == null || rvMsgList.getAdapter() == null
                || !(rvMsgList.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = rvMsgList.getAdapter().getItemCount();
        int lastVisible = ((LinearLayoutManager) rvMsgList.getLayoutManager()).findLastVisibleItemPosition();
        if (count > 0 && lastVisible >= count - 2) {
            rvMsgList.scrollToPosition(count - 1);
        }
    }
}
