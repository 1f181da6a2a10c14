/*
 * Builds the help center home from a list of module type codes. FaqHomeModuleAdapter calls back
 * the onBind methods here for each module row. The data comes from FaqHelper, from bulletins
 * fetched asynchronously, and from the presenter's home answer (ticket and task JSON). Each of
 * those ends in refreshModules, which rebinds every row. With a section_id the page shows only the
 * FAQ section module. It then skips the title, the fetches and the notify hooks in onResume,
 * onPause and onDestroy. Entrance clicks are counted once per entrance per showing, and then the
 * page moves on through PageHoppingEvent.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garrimex.common.ConfigDefaults.HelpCenterConfig;
import net.garrimex.common.ConfigDefaults.StyleConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.net.mqtt.GarriMexMqtt;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.localize.config.StyleSheetHelper;
import net.garrimex.data.localize.data.BulletinDataHelper;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.localize.data.LocaleStringHelper;
import net.garrimex.data.localize.data.SelfServiceListHelper;
import net.garrimex.data.logic.common.HomeNotifyCoordinator;
import net.garrimex.data.logic.faq.FaqPresenter;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.data.model.init.AnnouncementEntity;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.data.track.statistic.HelpCenterAnalytics;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.data.track.statistic.TrackHelper;
import net.garrimex.data.track.statistic.TrackType;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.adapter.faq.FaqCardLayoutAdapter;
import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.ui.adapter.faq.home.FaqHomeModuleBinder;
import net.garrimex.ui.adapter.faq.home.SelfServiceGridAdapter;
import net.garrimex.ui.adapter.faq.home.SelfServiceModuleItem;
import net.garrimex.ui.helper.AnnouncementPagerDialogHelper;
import net.garrimex.ui.helper.HelpCenterTool;
import net.garrimex.ui.task.TaskListFragment;
import net.garrimex.ui.widget.GarriMexFakeSearch;
import net.garrimex.ui.widget.GarriMexFaqCardLayout;
import net.garrimex.ui.widget.GarriMexFaqInTaskCenterModule;
import net.garrimex.ui.widget.GarriMexFaqInTicketModule;
import net.garrimex.ui.widget.GarriMexFaqSelfServiceModule;
import net.garrimex.ui.widget.GarriMexFaqUserProfileModule;
import net.garrimex.ui.widget.HelpCenterCardShell;
import net.garrimex.ui.widget.HelpCenterTitleBar;
import net.garrimex.ui.wrapper.FaqSelectedListenerWrapper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The help center's home: the modules in the order of the business template (portrait, or the
 * left and right columns in landscape), filled from the config files and the server's home
 * answer. With a section_id it is that section's question list instead.
 */
public class FaqHomeFragment extends BaseFaqFragment<FaqPresenter>
        implements FaqHomeModuleBinder, HomeNotifyCoordinator.HelpCenterHomeFetcher {

    /**
     * Holds the portrait modules or, in landscape, the left column's modules.
     */
    private FaqHomeModuleAdapter mainAdapter;
    /**
     * Holds the right column's modules, used only in landscape. Otherwise its list is hidden.
     */
    private FaqHomeModuleAdapter sideAdapter;
    /**
     * An empty or null value makes this the home page; a non-empty one makes it a section's
     * question list.
     */
    private String sectionId;
    /**
     * The latest inTicket object of the home answer, or null when the answer has none yet. Null
     * hides the ongoing-ticket module.
     */
    private JSONObject ticketData;
    /**
     * The latest inTaskCenter object, or null; null hides the ongoing-task module.
     */
    private JSONObject taskData;
    /**
     * Starts empty, so the announcement row stays hidden until the fetch succeeds. It is replaced
     * only on the UI thread.
     */
    private List<AnnouncementEntity> bulletins = new ArrayList<>();
    /**
     * Dedupe keys of the entrance clicks already tracked during this showing of the page.
     */
    private final Set<String> trackedClicks = new HashSet<>();

    public static FaqHomeFragment newInstance(Bundle bundle) {
        FaqHomeFragment fragment = new FaqHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_faq_home");
    }

    /**
     * Both adapters are created here; getBundleAfterDataPrepared and refreshModules use them.
     */
    @Override
    protected void initEventAndData(View contentView) {
        contentView.setBackgroundColor(HelpCenterTool.pageBackgroundColorInt());
        mainAdapter = setupList("garrimex_rv_faq_home");
        sideAdapter = setupList("garrimex_rv_faq_home_side");
    }

    /**
     * Passing this page as the module binder is what routes each row's binding to the onBind
     * methods below.
     */
    private FaqHomeModuleAdapter setupList(String idName) {
        RecyclerView list = get(idName);
        FaqHomeModuleAdapter adapter = new FaqHomeModuleAdapter(getContext());
        adapter.setModuleBinder(this);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void getBundleAfterDataPrepared(Bundle bundle) {
        // The section_id is read before the module lists are chosen, because it decides which
        // lists are used.
        sectionId = bundle.getString("section_id");
        View side = get("garrimex_rv_faq_home_side");
        // The section page returns early. titleText stays null, so the base onResume posts no
        // title, and neither the home nor the bulletins are fetched.
        if (!TextUtils.isEmpty(sectionId)) {
            List<Integer> sectionOnly = new ArrayList<>();
            sectionOnly.add(FaqHomeModuleAdapter.TYPE_FAQ_SECTION);
            mainAdapter.setData(sectionOnly);
            side.setVisibility(View.GONE);
            return;
        }
        if (Styles.isLandscape()) {
            mainAdapter.setData(HelpCenterConfig.horizontalLeftModules);
            sideAdapter.setData(HelpCenterConfig.horizontalRightModules);
        } else {
            mainAdapter.setData(HelpCenterConfig.verticalModules);
            side.setVisibility(View.GONE);
        }
        // An empty or missing locale string falls back to the configured default title.
        titleText = localeString("helpCenterTitle", HelpCenterConfig.defaultTitle);
        // Both calls are asynchronous. The presenter's answer arrives in refreshHelpCenterHome and
        // the bulletins arrive in fetchBulletins, and each then rebinds the modules.
        mPresenter.goFetchHelpCenterHome();
        fetchBulletins();
    }

    /**
     * The home holds the help desk's pushes (MQTT notify topics) from its first showing until it
     * closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing the keys lets each new showing of the page count the first click on each
        // entrance again.
        trackedClicks.clear();
        if (TextUtils.isEmpty(sectionId)) {
            // Only the home page binds itself as the coordinator's fetcher and holds the MQTT
            // notify topics. A section page leaves both alone.
            HomeNotifyCoordinator.getInstance().bindHelpCenterHomeFetcher(this);
            HomeNotifyCoordinator.getInstance().notifyHelpCenterDidAppear();
            GarriMexMqtt.getInstance().holdNotify(true);
            StatisticTracker.getInstance().showHelpCenterHome();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This releases the hold taken in onResume, and only on the home page, the one that took
        // it.
        if (TextUtils.isEmpty(sectionId)) {
            GarriMexMqtt.getInstance().holdNotify(false);
        }
    }

    /**
     * A click's statistic, sent once for each entrance (type, page and module) while the page is
     * shown.
     */
    private void trackClick(int type, JSONObject data) {
        // Set.add returns false for a key already present. If the search bar is tapped twice, the
        // first tap adds the key and is tracked, and the second adds nothing and is skipped.
        if (trackedClicks.add(HelpCenterAnalytics.entranceDedupeKey(type, JsonHelper.optString(data, "sourcePage"),
                JsonHelper.optString(data, "sourceModule")))) {
            StatisticTracker.getInstance().track(type, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with notifyHelpCenterDidAppear in onResume, so the coordinator sees each showing
        // begin and end.
        if (TextUtils.isEmpty(sectionId)) {
            HomeNotifyCoordinator.getInstance().notifyHelpCenterDidDisappear();
        }
    }

    @Override
    public void fetchHelpCenterHome() {
        mPresenter.goFetchHelpCenterHome();
    }

    @Override
    public void cancelHelpCenterHome() {
        mPresenter.cancelHelpCenterHome();
    }

    /**
     * The home answer: inTicket and inTaskCenter (null when there is none); FaqHelper already
     * holds its FAQ parts. A failed call keeps what is shown.
     */
    @Override
    public void refreshHelpCenterHome(JSONObject data) {
        if (data == null) {
            return;
        }
        // optJSONObject gives null when the key is missing or is not an object, which hides the
        // matching module on the next bind.
        ticketData = data.optJSONObject("inTicket");
        taskData = data.optJSONObject("inTaskCenter");
        refreshModules();
    }

    private void fetchBulletins() {
        // onSuccess may run off the main thread, so the list and the adapters are touched only
        // inside runOnUiThread. A failure keeps the bulletins already shown.
        BulletinDataHelper.INSTANCE.fetchValidBulletins(new BulletinDataHelper.BulletinDataCallback() {
            @Override
            public void onSuccess(final List<AnnouncementEntity> list) {
                ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bulletins = list;
                        refreshModules();
                    }
                });
            }

            @Override
            public void onFailure(String url, int errorCode, String errorMsg) {
            }
        });
    }

    private void refreshModules() {
        // The check covers answers that arrive before initEventAndData has created the adapters.
        // Notifying both adapters re-runs every onBind method with the current data.
        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
            sideAdapter.notifyDataSetChanged();
        }
    }

    private static String localeString(String code, String fallback) {
        // A null or empty locale value gives the fallback, so a missing translation never shows a
        // blank label.
        String value = LocaleStringHelper.INSTANCE.getString(code);
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private void hop(int page, Bundle bundle) {
        EventBus.getDefault().post(new PageHoppingEvent(page, bundle));
    }

    private void openTaskList(String entrySource) {
        Bundle bundle = getMergedBundle();
        // The entry source tells the task list where it was opened from, for example
        // faq_home_profile_history_task.
        bundle.putString(TaskListFragment.ENTRY_SOURCE, entrySource);
        hop(HostActivity.PAGE_TASK_LIST, bundle);
    }

    private void openArticle(String sectionId, String mainId, String contentId, String displayId) {
        Bundle bundle = getMergedBundle();
        bundle.putString("section_id", sectionId);
        bundle.putString("faq_main_id", mainId);
        bundle.putString("faq_content_id", contentId);
        bundle.putString("faq_display_id", displayId);
        // fromArticle is false because the article is opened from the home or a section card, not
        // from another article.
        getFaqFlowListener().onIntentToQuestionContent(bundle, false);
    }

    /**
     * A card's entries: an article (from the hot topics 103, else 105) or a section (104).
     */
    private FaqSelectedListenerWrapper faqSelectedListener(final String sourceModule) {
        // A click is counted against the home page or the FAQ list page, depending on whether this
        // is a section page.
        final String sourcePage = TextUtils.isEmpty(sectionId) ? HelpCenterAnalytics.SOURCE_PAGE_HELP_CENTER_HOME
                : HelpCenterAnalytics.SOURCE_PAGE_FAQ_LIST;
        return new FaqSelectedListenerWrapper() {
            @Override
            public void onIntentToQuestionContent(FaqListEntity question) {
                // Clicks from the hot topics card count as hot-topic clicks, and every other
                // card's article clicks count as FAQ clicks.
                trackClick(HelpCenterAnalytics.SOURCE_MODULE_HOT_TOPICS.equals(sourceModule)
                        ? TrackType.TRACK_ENTRANCE_CLICK_HOT_TOPIC : TrackType.TRACK_ENTRANCE_CLICK_FAQ,
                        faqClickData(sourcePage, sourceModule, question));
                openArticle(question.getSectionId(), question.getFaqMainId(), question.getFaqContentId(),
                        question.getFaqDisplayId());
            }

            @Override
            public void onIntentToSubSectionOrQuestionList(FaqListEntity section) {
                JSONObject data = HelpCenterAnalytics.sourceMetadata(sourcePage, sourceModule);
                TrackHelper.addTrackData(data, "sectionId", section.getId());
                trackClick(TrackType.TRACK_ENTRANCE_CLICK_SECTION, data);
                // A section opens this same fragment as a section page. section_title travels
                // along so that onBindFaqSection can show it as the card title.
                Bundle bundle = getMergedBundle();
                bundle.putString("section_id", section.getId());
                bundle.putString("section_title", section.getTitle());
                getFaqFlowListener().onIntentToQuestionList(bundle);
            }
        };
    }

    private static JSONObject faqClickData(String sourcePage, String sourceModule, FaqListEntity faq) {
        JSONObject data = HelpCenterAnalytics.sourceMetadata(sourcePage, sourceModule);
        TrackHelper.addTrackData(data, "mainId", faq.getFaqMainId());
        TrackHelper.addTrackData(data, "contentId", faq.getFaqContentId());
        return data;
    }

    @Override
    public void onBindSearch(GarriMexFakeSearch view) {
        // The placeholder falls back to the configured one when the locale string is empty. A tap
        // is tracked, then the search page opens with this page's arguments.
        view.bind(localeString("searchPlaceholder", HelpCenterConfig.searchPlaceholder),
                StyleSheetHelper.INSTANCE.componentStyle("searchBar"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackClick(TrackType.TRACK_ENTRANCE_CLICK_SEARCH,
                                HelpCenterAnalytics.homeSourceMetadata(HelpCenterAnalytics.SOURCE_MODULE_SEARCH_BAR));
                        getFaqFlowListener().onIntentToSearch(getMergedBundle());
                    }
                });
    }

    @Override
    public void onBindUserProfile(GarriMexFaqUserProfileModule view) {
        // Both history entries open the task list and differ only in the entry source they pass.
        view.bind(new GarriMexFaqUserProfileModule.OnHistoryEntryClickListener() {
            @Override
            public void onHistoryTaskClick() {
                openTaskList("faq_home_profile_history_task");
            }

            @Override
            public void onHistoryTicketClick() {
                openTaskList("faq_home_profile_history_ticket");
            }
        });
    }

    @Override
    public void onBindNotification(ViewGroup outer, ImageView icon, ViewFlipper vf) {
        final List<FaqListEntity> notices = FaqHelper.INSTANCE.getNotifications();
        JSONObject style = StyleSheetHelper.INSTANCE.componentStyle("noticeBar");
        // One text for each notice, in the same order, so the flipper's displayed child index is
        // also an index into notices.
        List<String> texts = new ArrayList<>();
        for (FaqListEntity notice : notices) {
            texts.add(notice.getTitle());
        }
        if (!bindFlipper(outer, vf, style, HelpCenterConfig.showNotice, texts,
                HelpCenterConfig.noticeBarIntervalSec)) {
            return;
        }
        Styles.loadIcon(icon, HelpCenterConfig.noticeBarIconUrl, HelpCenterConfig.showNoticeIcon,
                "garrimex_svg_ic_notice", true);
        vf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped line's position picks the notice whose article opens.
                FaqListEntity notice = notices.get(((ViewFlipper) v).getDisplayedChild());
                trackClick(TrackType.TRACK_ENTRANCE_CLICK_NOTIFICATION, faqClickData(HelpCenterAnalytics
                        .SOURCE_PAGE_HELP_CENTER_HOME, HelpCenterAnalytics.SOURCE_MODULE_NOTICE_BAR, notice));
                openArticle(notice.getSectionId(), notice.getFaqMainId(), notice.getFaqContentId(),
                        notice.getFaqDisplayId());
            }
        });
    }

    @Override
    public void onBindAnnouncement(ViewGroup outer, ImageView icon, ViewFlipper vf) {
        // The current list is captured here, so a later fetch that replaces bulletins cannot shift
        // the indices under this click listener.
        final List<AnnouncementEntity> shown = bulletins;
        JSONObject style = StyleSheetHelper.INSTANCE.componentStyle("bulletinBar");
        List<String> texts = new ArrayList<>();
        for (AnnouncementEntity bulletin : shown) {
            // A bulletin without a title shows its content instead.
            texts.add(TextUtils.isEmpty(bulletin.getTitle()) ? bulletin.getContent() : bulletin.getTitle());
        }
        if (!bindFlipper(outer, vf, style, HelpCenterConfig.showBulletinBar, texts, HelpCenterConfig.bulletinBarIntervalSec)) {
            return;
        }
        Styles.loadIcon(icon, "", true, "garrimex_svg_ic_bulletin", true);
        vf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = ((ViewFlipper) v).getDisplayedChild();
                trackClick(TrackType.TRACK_HELP_CENTER_BULLETIN_CLICK,
                        HelpCenterAnalytics.buildBulletinClickData(shown.get(index).getId(), index));
                // The pager opens at the tapped bulletin, and then every bulletin in the captured
                // list is marked read, not just that one.
                AnnouncementPagerDialogHelper.show(getActivity(), shown, index);
                BulletinDataHelper.INSTANCE.markBulletinsAsRead(shown);
            }
        });
    }

    /**
     * One line a text, turning every intervalSec seconds; the row is hidden when off or empty.
     */
    private boolean bindFlipper(ViewGroup outer, ViewFlipper vf, JSONObject style, boolean enabled,
                                List<String> texts, int intervalSec) {
        // Every refresh binds again, so the old lines are stopped and removed first. Otherwise
        // they would pile up.
        vf.stopFlipping();
        vf.removeAllViews();
        if (!enabled || texts.isEmpty()) {
            outer.setVisibility(View.GONE);
            return false;
        }
        outer.setVisibility(View.VISIBLE);
        HelpCenterCardShell.apply(outer, (View) vf.getParent(), style, StyleConfig.borderColor);
        int textColor = HelpCenterCardShell.resolveTextColorInt(style, StyleConfig.iconColor, StyleConfig.borderColor);
        for (String text : texts) {
            TextView line = new TextView(getContext());
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            Styles.reRenderTextView(line, text, textColor, true, 14);
            vf.addView(line);
        }
        // The interval is given in seconds and converted to milliseconds: 5 becomes 5000.
        vf.setFlipInterval(intervalSec * 1000);
        // A single line stays still, and only two or more lines take turns.
        if (texts.size() > 1) {
            vf.startFlipping();
        }
        return true;
    }

    @Override
    public void onBindHotTopics(ViewGroup outer, View card, View cardFill, View titleLayout, ImageView icon,
                                TextView title, GarriMexFaqCardLayout layout) {
        // The hot topics card is always shown as a list and has no contact footer. A null title or
        // icon URL, when the config turns them off, hides that part of the title row.
        bindFaqCard(StyleSheetHelper.INSTANCE.componentStyle("faqList"), outer, card, cardFill, titleLayout, icon,
                title, layout, HelpCenterConfig.showFaqList, FaqHelper.INSTANCE.getHotTopics(),
                HelpCenterConfig.showFaqListTitle ? HelpCenterConfig.topQuestionsLabel : null,
                HelpCenterConfig.showFaqListTitleIcon ? HelpCenterConfig.faqListIconUrl : null,
                HelpCenterConfig.showFaqListFaqIcon, true, false, HelpCenterAnalytics.SOURCE_MODULE_HOT_TOPICS);
    }

    @Override
    public void onBindFaqSection(ViewGroup outer, View card, View cardFill, View titleLayout, ImageView icon,
                                 TextView title, GarriMexFaqCardLayout layout) {
        // On a section page the card is forced on, shown as a list with the contact footer, and
        // filled with that section's questions.
        boolean sectionPage = !TextUtils.isEmpty(sectionId);
        List<FaqListEntity> items = sectionPage
                ? FaqHelper.INSTANCE.getSectionQuestions(sectionId) : FaqHelper.INSTANCE.getSections();
        String sectionTitle = sectionPage ? getMergedBundle().getString("section_title") : HelpCenterConfig.faqLabel;
        bindFaqCard(StyleSheetHelper.INSTANCE.componentStyle("faqSectionList"), outer, card, cardFill, titleLayout,
                icon, title, layout, HelpCenterConfig.showFaqSectionList || sectionPage, items,
                HelpCenterConfig.showFaqSectionListTitle ? sectionTitle : null,
                HelpCenterConfig.showFaqSectionListTitleIcon ? HelpCenterConfig.faqSectionListIconUrl : null,
                HelpCenterConfig.showFaqSectionListFaqIcon, HelpCenterConfig.faqSectionListAsList || sectionPage, sectionPage,
                HelpCenterAnalytics.SOURCE_MODULE_FAQ_MODULE);
    }

    /**
     * A card of FAQ entries; titleText or iconUrl null hides that part of the title row, the
     * style's titleBar.mode 0 hides the row. sourceModule names the card in its clicks' statistics.
     */
    private void bindFaqCard(JSONObject style, ViewGroup outer, View card, View cardFill, View titleRow,
                             ImageView icon, TextView title, GarriMexFaqCardLayout layout, boolean enabled,
                             List<FaqListEntity> items, String titleText, String iconUrl, boolean showItemIcon,
                             boolean displayAsList, boolean withContactFooter, String sourceModule) {
        // A card that is turned off or has no entries is hidden entirely.
        if (!enabled || items.isEmpty()) {
            outer.setVisibility(View.GONE);
            return;
        }
        outer.setVisibility(View.VISIBLE);
        HelpCenterCardShell.apply(outer, card, cardFill, style, StyleConfig.borderColor);
        JSONObject titleBar = style.optJSONObject("titleBar");
        // The style's titleBar mode decides the title row. It defaults to MODE_SEPARATED when
        // titleBar or its mode is missing.
        int mode = titleBar != null ? titleBar.optInt("mode", HelpCenterTitleBar.MODE_SEPARATED)
                : HelpCenterTitleBar.MODE_SEPARATED;
        boolean showTitle = mode != HelpCenterTitleBar.MODE_NONE && titleText != null;
        titleRow.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            String titleHex = HelpCenterCardShell.resolveTitleColorHex(style, StyleConfig.iconColor,
                    StyleConfig.borderColor);
            // An empty style title color falls back to the icon color, at full opacity.
            Styles.reRenderTextView(title, titleText, Styles.getColorWithAlpha(
                    TextUtils.isEmpty(titleHex) ? StyleConfig.iconColor : titleHex, 1.0), true, 14);
            Styles.applyBoldTypeface(title);
            String styleIcon = titleBar != null ? JsonHelper.optString(titleBar, "icon") : "";
            // A null iconUrl hides the icon even if the style names one. Otherwise a non-empty
            // titleBar icon wins over the configured URL.
            Styles.loadIconOrHide(icon, iconUrl == null ? null : TextUtils.isEmpty(styleIcon) ? iconUrl : styleIcon);
        }
        // The card fill is laid out apart from the title row only when the title is shown in
        // separated mode.
        HelpCenterCardShell.layoutCardFill(cardFill, titleRow, showTitle && mode == HelpCenterTitleBar.MODE_SEPARATED);
        FaqCardLayoutAdapter adapter = new FaqCardLayoutAdapter(getContext(), withContactFooter);
        if (withContactFooter) {
            // The footer's listener counts a contact-us click first, then lets the inherited
            // method post the conversation page.
            adapter.setup(getMergedBundle(), new FaqFlowListener() {
                @Override
                public void onIntentToCustomerService(Bundle bundle) {
                    trackClick(TrackType.TRACK_ENTRANCE_CLICK_CUSTOMER_SERVICE, HelpCenterAnalytics.sourceMetadata(
                            HelpCenterAnalytics.SOURCE_PAGE_FAQ_LIST, HelpCenterAnalytics.SOURCE_MODULE_CONTACT_US));
                    super.onIntentToCustomerService(bundle);
                }
            }, this);
        }
        adapter.setShowItemIcon(showItemIcon);
        adapter.setOnFaqSelectedListener(faqSelectedListener(sourceModule));
        // The layout's own title parts are switched off because the card's title row carries the
        // title.
        layout.updateTitleIcon(false, null);
        layout.updateTitleText(false, null);
        layout.setup(displayAsList, adapter);
        adapter.update(items);
    }

    @Override
    public void onBindOngoingTicket(GarriMexFaqInTicketModule view) {
        GarriMexFaqInTicketModule.InTicketData data = new GarriMexFaqInTicketModule.InTicketData();
        // The module is visible only when the config turns it on and the home answer included an
        // ongoing ticket.
        data.visible = HelpCenterConfig.showInTicket && ticketData != null;
        if (ticketData != null) {
            final String ticketId = JsonHelper.optString(ticketData, "ticketId");
            final int customerType = ticketData.optInt("customerType");
            data.sectionTitle = HelpCenterConfig.ticketsLabel;
            data.summary = JsonHelper.optString(ticketData, "summary");
            data.messageTime = ticketData.optLong("messageTime");
            data.senderType = ticketData.optInt("senderType");
            data.hasUnread = ticketData.optBoolean("hasUnread");
            data.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked with the ticket id, the unread flag and the customer
                    // type, then the conversation page opens.
                    trackClick(TrackType.TRACK_HELP_CENTER_IN_TICKET_CLICK,
                            HelpCenterAnalytics.buildInTicketClickData(ticketId, data.hasUnread, customerType));
                    hop(HostActivity.PAGE_CONVERSATION, getMergedBundle());
                }
            };
        }
        JSONObject style = StyleSheetHelper.INSTANCE.componentStyle("inTicket");
        // bind reports whether the module is shown, and the card styling is applied only in that
        // case.
        if (view.bind(data, style)) {
            HelpCenterCardShell.apply(view.getOuter(), view.getCard(), view.getCardFill(), style, StyleConfig.borderColor);
        }
    }

    @Override
    public void onBindOngoingTask(GarriMexFaqInTaskCenterModule view) {
        GarriMexFaqInTaskCenterModule.InTaskCenterData data = new GarriMexFaqInTaskCenterModule.InTaskCenterData();
        // The task fields are filled only when the home answer had inTaskCenter. Otherwise the
        // data is left as it was created and the module stays hidden.
        data.visible = HelpCenterConfig.showInTaskCenter && taskData != null;
        if (taskData != null) {
            final int count = taskData.optInt("count");
            final String taskCode = JsonHelper.optString(taskData, "taskCode");
            data.sectionTitle = HelpCenterConfig.tasksLabel;
            data.count = count;
            data.title = JsonHelper.optString(taskData, "title");
            data.hasUnread = taskData.optBoolean("hasUnread");
            data.time = taskData.optLong("time");
            data.status = JsonHelper.optString(taskData, "status");
            data.statusListViewMode = taskData.optInt("statusListViewMode");
            data.currentStatus = JsonHelper.optString(taskData, "currentStatus");
            data.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One task opens its detail; several open the ongoing list.
                    boolean detail = count == 1 && !TextUtils.isEmpty(taskCode);
                    // For example, count 1 with taskCode "T1" goes to the detail page, while count
                    // 1 with an empty code, or count 3, goes to the ongoing list.
                    trackClick(TrackType.TRACK_HELP_CENTER_IN_TASK_CENTER_CLICK,
                            HelpCenterAnalytics.buildInTaskCenterClickData(taskCode, count,
                                    detail ? "taskDetail" : "taskList", data.hasUnread));
                    if (detail) {
                        Bundle bundle = getMergedBundle();
                        // The detail page is given the task code and the same entry source as the
                        // list.
                        bundle.putString("task_code", taskCode);
                        bundle.putString(TaskListFragment.ENTRY_SOURCE, "faq_home_ongoing_task");
                        hop(1010, bundle);
                    } else {
                        openTaskList("faq_home_ongoing_task");
                    }
                }
            };
        }
        JSONObject style = StyleSheetHelper.INSTANCE.componentStyle("inTaskCenter");
        if (view.bind(data, style)) {
            HelpCenterCardShell.apply(view.getOuter(), view.getCard(), view.getCardFill(), style, StyleConfig.borderColor);
        }
    }

    @Override
    public void onBindSelfService(GarriMexFaqSelfServiceModule view) {
        JSONObject style = SelfServiceListHelper.INSTANCE.getComponentStyle();
        boolean shown = view.bind(HelpCenterConfig.selfServiceLabel, style, SelfServiceListHelper.INSTANCE.getItems(),
                new SelfServiceGridAdapter.OnSelfServiceItemClickListener() {
                    @Override
                    public void onSelfServiceItemClick(SelfServiceModuleItem item) {
                        onSelfServiceItem(item);
                    }
                });
        // Styling is applied only when the self-service module reports that it is shown.
        if (shown) {
            HelpCenterCardShell.apply(view.getOuter(), view.getCard(), view.getCardFill(), style, StyleConfig.borderColor);
        }
    }

    /**
     * 1 opens the article, 2 asks the bot the item's question, 3 and 4 open the form or web page.
     */
    private void onSelfServiceItem(SelfServiceModuleItem item) {
        // Every item click is tracked before its action runs, whatever the action type.
        trackClick(TrackType.TRACK_HELP_CENTER_SELF_SERVICE_CLICK, HelpCenterAnalytics.buildSelfServiceClickData(item));
        switch (item.actionType) {
            case SelfServiceModuleItem.ACTION_RPA:
                Bundle chat = getMergedBundle();
                // The item's message goes to the chat in rpa_message, along with this page's
                // arguments.
                chat.putString("rpa_message", item.message);
                hop(HostActivity.PAGE_CONVERSATION, chat);
                break;
            case SelfServiceModuleItem.ACTION_FORM:
            case SelfServiceModuleItem.ACTION_WEB:
                Bundle web = getMergedBundle();
                // Form URLs are formatted by FormUrl before they open, while web URLs open as they
                // are.
                web.putString("intent_url", item.actionType == SelfServiceModuleItem.ACTION_FORM
                        ? FormUrl.getFormattedFormUrl(item.url) : item.url);
                hop(1009, web);
                break;
            default:
                // Any other action type opens the item's article.
                openArticle(item.sectionId, item.faqMainId, item.faqContentId, item.faqDisplayId);
                break;
        }
    }
}
