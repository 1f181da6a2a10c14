/*
 * Models a bot message holding a two-level menu of intent cards, with the root list given at
 * construction. A tapped entry is shown as a sub-menu by storing it as the current parent. The
 * stored parent and the sub-menu flag together decide which list getCurrentIntentList hands back.
 * showSubMenu sets both, backToRootMenu clears both, and the setters can change either one alone.
 */
package net.garrimex.data.model.rpa.msg;

import java.util.List;

import net.garrimex.data.model.config.IntentEntity;

/**
 * Smart Intent Card Message
 * This message contains the intent card list
 */
public class SmartIntentCardMessage extends BotMessage {

    /**
     * Root intent list
     */
    private List<IntentEntity> rootIntents;

    /**
     * Currently displayed sub-menu (null means root menu is displayed)
     */
    private IntentEntity currentSubIntent;

    /**
     * Whether currently showing sub-menu
     */
    private boolean isShowingSubMenu;

    public SmartIntentCardMessage(List<IntentEntity> rootIntents) {
        // The card carries no text of its own, so the base message is built with empty content.
        super("");
        this.rootIntents = rootIntents;
        this.currentSubIntent = null;
        this.isShowingSubMenu = false;
        setMsgType(4);
    }

    public List<IntentEntity> getRootIntents() {
        return rootIntents;
    }

    public void setRootIntents(List<IntentEntity> rootIntents) {
        this.rootIntents = rootIntents;
    }

    public IntentEntity getCurrentSubIntent() {
        return currentSubIntent;
    }

    public void setCurrentSubIntent(IntentEntity currentSubIntent) {
        this.currentSubIntent = currentSubIntent;
    }

    public boolean isShowingSubMenu() {
        return isShowingSubMenu;
    }

    public void setShowingSubMenu(boolean showingSubMenu) {
        isShowingSubMenu = showingSubMenu;
    }

    /**
     * Show sub-menu
     */
    public void showSubMenu(IntentEntity parent) {
        // A null parent, or one without child intents, leaves the current menu state as it was, so
        // a leaf entry never opens an empty sub-menu.
        if (parent == null || parent.getIntentList() == null || parent.getIntentList().isEmpty()) {
            return;
        }
        this.currentSubIntent = parent;
        this.isShowingSubMenu = true;
    }

    /**
     * Back to root menu
     */
    public void backToRootMenu() {
        this.currentSubIntent = null;
        this.isShowingSubMenu = false;
    }

    /**
     * Get currently displayed intent list
     */
    public List<IntentEntity> getCurrentIntentList() {
        // Both conditions are checked because the setters can set the flag alone; with the flag
        // true and no parent stored, the root list is returned.
        if (isShowingSubMenu && currentSubIntent != null) {
            return currentSubIntent.getIntentList();
        }
        return rootIntents;
    }
}
