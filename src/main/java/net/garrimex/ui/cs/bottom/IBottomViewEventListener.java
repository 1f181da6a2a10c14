/*
 * Callbacks a bottom view uses to report user actions, finished tickets and new conversations, and
 * to reach its host fragment.
 */
package net.garrimex.ui.cs.bottom;

import androidx.fragment.app.Fragment;

import net.garrimex.data.model.rpa.RPAMessage;

public interface IBottomViewEventListener {

    // 某种action被执行（以RPAMessage为载体）
    void onUserAction(RPAMessage message);

    void onTicketFinished(int ticketId);

    void onNewConversationStarted();

    Fragment getHostFragment();


}
