package net.garrimex.ui.faq;

import android.os.Bundle;

import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.ui.HostActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The moves between the help center's pages. Each opens the next page on top of the current one
 * in HostActivity (a PageHoppingEvent), with the bundle as its arguments.
 */
public class FaqFlowListener {

    /**
     * HostActivity page codes of the FAQ article and the search page; a section's question list
     * is the home page with section_id.
     */
    public static final int PAGE_FAQ_CONTENT = 1004;
    public static final int PAGE_FAQ_SEARCH = 1005;

    static final FaqFlowListener INSTANCE = new FaqFlowListener();

    /**
     * The bundle names the article: section_id, faq_main_id, faq_content_id, faq_display_id.
     * fromArticle tells that it is opened from another article (its related articles).
     */
    public void onIntentToQuestionContent(Bundle bundle, boolean fromArticle) {
        EventBus.getDefault().post(new PageHoppingEvent(PAGE_FAQ_CONTENT, bundle));
    }

    public void onIntentToQuestionList(Bundle bundle) {
        EventBus.getDefault().post(new PageHoppingEvent(HostActivity.PAGE_HELP_CENTER, bundle));
    }

    public void onIntentToSearch(Bundle bundle) {
        EventBus.getDefault().post(new PageHoppingEvent(PAGE_FAQ_SEARCH, bundle));
    }

    /**
     * The customer-service entrance opens the bot chat.
     */
    public void onIntentToCustomerService(Bundle bundle) {
        EventBus.getDefault().post(new PageHoppingEvent(HostActivity.PAGE_CONVERSATION, bundle));
    }
}
