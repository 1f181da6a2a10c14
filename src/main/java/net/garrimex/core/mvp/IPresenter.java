package net.garrimex.core.mvp;

/**
 * Marks the presenter of a {@link net.garrimex.core.ui.BaseFragment}.
 */
public interface IPresenter {
}
