package net.garrimex.ui.cs.quote;

/**
 * A message action was chosen: 1001 copy, 1002 select all, 1003 quote, 1004 translate.
 */
public interface IOnActionClickedListener {

    void onActionClicked(int actionId);
}
