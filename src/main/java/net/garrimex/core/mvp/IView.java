/*
 * Callbacks a presenter uses to put a screen into an error, empty, loading or network-error state
 * and to restore it.
 */
package net.garrimex.core.mvp;

import android.view.View;

public interface IView {
    void showError(String msg);

    void showEmpty(int... emptyResIds);

    void showEmpty(View customEmptyView);

    void showLoading(String msg);

    void showNetError();

    void restoreViewState();

    boolean isViewRestored();
}
