/*
 * Draws the older bot page's answers (any ElvaBotMsg) as agent-side text rows with the robot
 * avatar, then appends clickable lines under the text in the row's message container. A FAQ answer
 * gets an open link, plus the helpful and unhelpful pair, a feedback entry or a thanks line,
 * chosen by its status. Any other answer gets a link if it has a bot URL, and that link takes the
 * form path or the plain URL path. An order entry and one line per action follow in either case,
 * and every tap goes to the list adapter's OnClickedListenerWrapper.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * The bot's answer on the older bot page: its text, then the FAQ it found (open it; helpful or
 * not until marked, then "tell us why" after a no), its link or form, the order to pick and its
 * actions, each reported to the page's OnClickedListenerWrapper.
 */
public class ElvaBotMsgAdapter extends TextMsgAdapter {

    private final MessageListAdapter adapter;

    public ElvaBotMsgAdapter(Context context, Fragment fragment, MessageListAdapter adapter) {
        // false: the bot's rows use the agent-side text layout.
        super(context, fragment, false);
        this.adapter = adapter;
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item instanceof ElvaBotMsg;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        // Loads SupportConfig's robot avatar into the portrait, naming the bundled robot drawable
        // and passing whether portraits are shown.
        Styles.loadIcon(holder.getView(getViewId("garrimex_iv_portrait")),
                ConfigDefaults.SupportConfig.robotAvatar, isPortraitVisible(), "garrimex_svg_portrait_robot", false, false);
        final ElvaBotMsg botMsg = (ElvaBotMsg) message;
        final MessageListAdapter.OnClickedListenerWrapper wrapper = adapter.getOnClickedListener();
        LinearLayout container = holder.getView(getViewId("garrimex_message_container"));
        // The FAQ branch and the URL branch exclude each other, so a FAQ answer never shows a bot
        // URL link here.
        if (botMsg.isFaq()) {
            container.addView(link("garrimex_faq_view", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapper.onFaqClicked(botMsg);
                }
            }));
            // Status 1003 shows both rating links, and 300 shows the feedback entry. Any other
            // status gets only the faded thanks line.
            if (botMsg.getMsgStatus() == 1003) {
                container.addView(link("garrimex_faq_helpful", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wrapper.onFaqHelpfulClicked(true, botMsg);
                    }
                }));
                container.addView(link("garrimex_faq_unhelpful", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wrapper.onFaqHelpfulClicked(false, botMsg);
                    }
                }));
            } else if (botMsg.getMsgStatus() == 300) {
                container.addView(link("garrimex_faq_feedback_entry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wrapper.onFaqFeedbackClicked(botMsg);
                    }
                }));
            } else {
                TextView thanks = new TextView(mContext);
                Styles.reRenderTextView(thanks, ResResolver.getString("garrimex_faq_thanks"),
                        Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.5), true, 12);
                container.addView(thanks);
            }
        } else if (botMsg.getBotUrl() != null) {
            final ElvaBotMsg.BotUrl url = botMsg.getBotUrl();
            container.addView(getHighlightedClickableTextView(url.getTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A form link also hands over the answer's timestamp, while a plain link
                    // passes only the address.
                    if (url.isForm()) {
                        wrapper.onFormUrlClicked(botMsg.getTimeStamp(), url.getUrlAddress());
                    } else {
                        wrapper.onUrlClicked(url.getUrlAddress());
                    }
                }
            }));
        }
        // Added for FAQ and non-FAQ answers alike, after any link.
        if (botMsg.getOrderInfo() != null) {
            container.addView(getHighlightedClickableTextView(botMsg.getOrderInfo().getTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapper.onOrderInfoClicked(botMsg.getOrderInfo());
                }
            }));
        }
        // One line per action, in list order; a tap sends that action's own text.
        for (final String action : botMsg.getActionList()) {
            container.addView(getHighlightedClickableTextView(action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapper.onActionClicked(action);
                }
            }));
        }
    }

    /**
     * Builds a highlighted clickable line whose text is the string resource of that name.
     */
    private TextView link(String textName, View.OnClickListener listener) {
        return getHighlightedClickableTextView(ResResolver.getString(textName), listener);
    }
}
