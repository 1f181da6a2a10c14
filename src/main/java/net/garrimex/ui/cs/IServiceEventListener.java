/*
 * Declares the callbacks a chat view uses to report user actions, going back, skipped evaluation
 * and new conversations, and to ask for scrolling, prediction results or its host fragment.
 */
package net.garrimex.ui.cs;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.data.model.rpa.msg.base.Message;

public interface IServiceEventListener {
    void onUserAction(Message message);

    void onUserGoBack();

    void onUserSkipEvaluation();

    void onNewConversationStarted();

    void onMiddleHandlerViewVisibilityChanged();

    Fragment getHostFragment();

    void scrollToBottom();

    void scrollBy(int scrollY);

    void onPredictResult(CharSequence databaseUUID, List<FaqListEntity> entities);

    void onEditTextEditDone();
}
