/*
 * Callback through which task-page widgets report user replies, urging taps with their running
 * count, a resolution choice and a submitted evaluation.
 */
package net.garrimex.ui.task;

import net.garrimex.data.model.rpa.msg.base.Message;

public interface ITaskEventListener {

    void onUserReply(Message userReplyMessage);

    void onUrged(boolean isHelpful, int count);

    void onResolutionSelected(boolean isSolved);

    void onEvaluated(int starRate, String selectedOptionId, String evaluateContent);
}
