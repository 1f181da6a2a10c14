/*
 * Action mode callback that adds reply and translate entries to the text selection menu for one
 * message. It forwards taps on them to a listener as codes 1003 and 1004, the same codes
 * CustomActionPopup uses.
 */
package net.garrimex.ui.cs.action;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.cs.quote.IOnActionClickedListener;
import net.garrimex.utils.ResResolver;

public class TextActionImpl implements ActionMode.Callback {
    private final Message targetMessage;
    private IOnActionClickedListener listener;

    public TextActionImpl(Message message) {
        this.targetMessage = message;
    }

    public void setCustomActionListener(IOnActionClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

        // Each entry is added only when the ActionUtils check passes for this message.
        if (ActionUtils.addReplyAction(targetMessage)) {
            menu.add(Menu.NONE, 1003, Menu.NONE, ResResolver.getString("garrimex_reply"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (ActionUtils.addTranslateAction(targetMessage)) {
            menu.add(Menu.NONE, 1004, Menu.NONE, ResResolver.getString("translate"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // Returning true starts the mode even when neither entry was added.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False tells the framework the menu was left unchanged.
        return false;
    }

    /**
     * Only 1003 and 1004 are forwarded, and the mode is finished after them. Every click is
     * reported as not handled, so other entries keep their normal behaviour.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == 1003
        ||  itemId == 1004) {
            if (listener != null) {
                listener.onActionClicked(itemId);
            }
            actionMode.finish();
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

    }
}
