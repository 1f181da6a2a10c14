/*
 * Shows one cached FAQ answer inside a WebView, with an optional form button, an evaluation footer
 * and a list of related questions below it. The bundle's section, question and search keys go to
 * the presenter, and the fetched entity comes back through refreshQuestionContent, which fills
 * every widget and rewrites the HTML before loading it. When an answer is marked unresolved,
 * onEvaluated sets showEntranceAfterEvaluated, and onResume reads that flag to show the service
 * entrance again. onResume also reacts to a ticket that became active while the page was away.
 * Back handling and the home icon both depend on the WebView's own history.
 */
package net.garrimex.ui.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.ui.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.data.event.HomeIconVisibilityEvent;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.localize.config.ProcessEntranceHelper;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.data.logic.cs.rpa.helper.ResponseHelper;
import net.garrimex.data.logic.faq.FaqPresenter;
import net.garrimex.data.model.config.ProcessEntity;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.data.track.event.ActionTracker;
import net.garrimex.ui.adapter.faq.FaqCardLayoutAdapter;
import net.garrimex.ui.helper.FragmentHelper;
import net.garrimex.ui.webkit.GarriMexWebChromeClient;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebView;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.ui.webkit.WebViewInjector;
import net.garrimex.ui.webkit.client.bridge.BridgeUtil;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.ui.widget.GarriMexEvaluateView;
import net.garrimex.ui.widget.GarriMexFaqCardLayout;
import net.garrimex.ui.widget.GarriMexServiceEntrance;
import net.garrimex.ui.wrapper.FaqSelectedListenerWrapper;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

public class FaqCacheContentFragment extends BaseFaqFragment<FaqPresenter> {
    private GarriMexWebView mWebView;
    private GarriMexWebProgress mProgressBar;
    private GarriMexButton mAttachedForm;
    private GarriMexFaqCardLayout mRecommendedFaqs;
    /**
     * Related questions for the current FAQ, refreshed each time content arrives.
     */
    private List<FaqListEntity> recommendedList;
    /**
     * Set only from onEvaluated, so that onResume shows the service entrance again after the page
     * returns.
     */
    private boolean showEntranceAfterEvaluated;
    private GarriMexEvaluateView mEvaluateView;
    private GarriMexServiceEntrance mServiceEntrance;

    /**
     * The arguments set here are what onEvaluated later reads "faq_support_moment" from.
     */
    public static FaqCacheContentFragment newInstance(Bundle bundle) {
        FaqCacheContentFragment faqCacheContentFragment = new FaqCacheContentFragment();
        faqCacheContentFragment.setArguments(bundle);
        return faqCacheContentFragment;
    }

    @Override
    protected void initEventAndData(View contentView) {
        // The root takes the border colour with its configured alpha; the WebView is made
        // transparent below so this colour shows through.
        FrameLayout mLlRoot = get("garrimex_ll_root");
        int bgColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor,
            ConfigDefaults.StyleConfig.borderAlpha);
        mLlRoot.setBackgroundColor(bgColor);

        mProgressBar = get("garrimex_progress_bar");
        mAttachedForm = get("garrimex_btn_form");
        mRecommendedFaqs = get("garrimex_rv_recommend");
        mEvaluateView = get("garrimex_evaluate_faq");
        mServiceEntrance = get("garrimex_cs_entrance");

        mWebView = get("garrimex_web_view");
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // The same progress bar goes to both the view client and the chrome client, and onStop
        // hides it.
        GarriMexWebViewClient webViewClient = new GarriMexWebViewClient(getContext(), mWebView, mProgressBar, true);
        mWebView.setWebViewClient(webViewClient);
        WebViewInjector.getInstance().setHostFragment(this).inject(mWebView, webViewClient);
        mWebView.setWebChromeClient(new GarriMexWebChromeClient(this, mProgressBar));

        // Notification preparation happens only when the base class's intentMode is 4.
        if (super.intentMode == 4) {
            mPresenter.prepareFAQNotification();
        }
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_faq_cache_content");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_faq_content");
    }

    @Override
    protected void getBundleAfterDataPrepared(Bundle bundle) {
        String sectionId = bundle.getString("section_id");
        String questionId = bundle.getString("faq_main_id");
        String searchMatch = bundle.getString("search_match");

        mPresenter.goFetchQuestionContent(sectionId, questionId, searchMatch);
        // Falls back to the app name as title when neither a section id nor a search match was
        // passed.
        if (TextUtils.isEmpty(sectionId) && TextUtils.isEmpty(searchMatch)) {
            titleText = AppInfoUtil.getAppName(getContext());
        }
    }

    @Override
    public void refreshQuestionContent(final FaqContentEntity faq, String sectionId, String searchMatch) {
        super.refreshQuestionContent(faq, sectionId, searchMatch);
        // A null entity shows the empty state and leaves every widget untouched.
        if (faq != null) {
            if (mAttachedForm != null) {
                // The form button needs both a title and a URL, and stays hidden while a ticket is
                // active; onResume repeats the ticket check later.
                if (TicketStatusTracker.isTicketActive || TextUtils.isEmpty(faq.getFormTitle())
                    || TextUtils.isEmpty(faq.getFormUrl())) {
                    mAttachedForm.setVisibility(View.GONE);
                } else {
                    mAttachedForm.setVisibility(View.VISIBLE);
                    mAttachedForm.setText(faq.getFormTitle());
                    mAttachedForm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds a fresh merged bundle on each click and adds the formatted
                            // form URL before posting the page event. It then posts the login
                            // params to loginUrl with no handler.
                            Bundle data = getMergedBundle();
                            data.putString("intent_url", FormUrl.getFormattedFormUrl(faq.getFormUrl()));
                            EventBus.getDefault().post(new PageHoppingEvent(1009, data));
                            final JSONObject params = ResponseHelper.getLoginParams();
                            GarriMexRequest.getInstance().requestPostByJson(ApiConstants.loginUrl, params,
                                null);
                        }
                    });
                }
            }

            if (this.mEvaluateView != null) {
                this.mEvaluateView.setFaqData(faq.getFaqTitle(), faq.getFaqMainId(), faq.getFaqContentId());
                // State 2 is used when FAQ evaluation is off or the presenter says the footer
                // should not show for this id and update time. Otherwise state 1 is used.
                if (!ConfigDefaults.FeedbackConfig.enableFaqEvaluation
                    || !super.mPresenter.shouldShowQuestionFooter(faq.getFaqMainId(), faq.getLastUpdateTime())) {
                    this.mEvaluateView.setEvaluateState(2);
                } else {
                    this.mEvaluateView.setEvaluateState(GarriMexEvaluateView.STATE_PROMPT);
                }

                this.mEvaluateView.setOnGarriMexEvaluateViewCallback(new GarriMexEvaluateView.OnGarriMexEvaluateViewCallback() {
                    @Override
                    public void onEvaluated(boolean resolved) {
                        // The entrance appears only for an unresolved answer whose arguments'
                        // "faq_support_moment" contains "4". For example "34" matches, while a
                        // missing key defaults to "" and never matches.
                        if (!resolved && (FaqCacheContentFragment.this.getArguments() != null &&
                            FaqCacheContentFragment.this.getArguments().getString("faq_support_moment", "").contains(
                                "4"))) {
                            if (FaqCacheContentFragment.this.mServiceEntrance != null) {
                                FaqCacheContentFragment.this.mServiceEntrance.setVisibility(View.VISIBLE);
                            }

                            FaqCacheContentFragment.this.showEntranceAfterEvaluated = true;
                        }
                        // Runs for both answers, with the same id and update-time pair that
                        // shouldShowQuestionFooter checks above.
                        FaqHelper.INSTANCE.afterFaqEvaluated(faq.getFaqMainId(), faq.getLastUpdateTime());
                    }
                });
            }

            recommendedList = FaqHelper.INSTANCE.getRelatedQuestions(sectionId, faq.getFaqMainId());
            prepareSectionList(recommendedList);

            String faqContentHtml = faq.getFaqContent();
            faqContentHtml = DomainSupportHelper.getAdjustedUrl(faqContentHtml);

            // Both colours use the icon colour's RGB. Media icons get alpha 1 and the duration
            // text gets 0.3, so {255,0,0} gives "color: rgba(255, 0, 0, 0.3)" for the duration.
            int[] colorRGB = Styles.getColorRGB(ConfigDefaults.StyleConfig.iconColor);
            String mediaIconColor = String.format("color: rgba(%s, %s, %s, %s)",
                colorRGB[0], colorRGB[1], colorRGB[2], 1);
            String durationInfoColor = String.format("color: rgba(%s, %s, %s, %s)",
                colorRGB[0], colorRGB[1], colorRGB[2], 0.3);
            // Only a literal "<body>" tag is matched; a body tag with attributes keeps its own
            // style and gets no transparent background.
            faqContentHtml = faqContentHtml.replace(
                "<body>",
                String.format("<body style=\"background-color: transparent; %s\">", mediaIconColor));
            // The grey duration div is recoloured only when its style string matches exactly,
            // quotes and spacing included.
            faqContentHtml = faqContentHtml.replace(
                "<div style='font-size:14px;color:#CCCCCC;'>",
                String.format("<div style='font-size:14px; %s'>", durationInfoColor));
            // This match is case-insensitive and not anchored, so "clip.MP4" becomes
            // "clip.MP4#t=0.01", a media fragment that starts playback at 0.01 s.
            faqContentHtml = faqContentHtml.replaceAll("(?i)(\\.(mp4|mov))", "$1#t=0.01");

            faqContentHtml = scaleFaqContent(faqContentHtml, "font-size");

            if (mWebView != null) {
                // With a null base URL, relative links and sources in the HTML have nothing to
                // resolve against.
                mWebView.loadDataWithBaseURL(null, faqContentHtml, "text/html", "utf-8", null);
            }
        } else {
            showEmpty();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mServiceEntrance is not null-checked here, unlike in onEvaluated.
        if (this.showEntranceAfterEvaluated) {
            this.mServiceEntrance.setVisibility(View.VISIBLE);
        }
        // Covers a ticket that became active while the page was hidden: the form button is hidden
        // and, if csEntrance exists, the flow moves to customer service.
        if (mAttachedForm != null && mAttachedForm.getVisibility() == View.VISIBLE
            && TicketStatusTracker.isTicketActive) {
            mAttachedForm.setVisibility(View.GONE);
            if (csEntrance != null) {
                csEntrance.onIntentToCustomerService(getMergedBundle(), getFaqFlowListener(), this);
            }
        }
        updateHomeIconVisibility();
    }

    @Override
    protected void updateHomeIconVisibility() {
        // With no current process the icon is hidden. Process intent 3 shows it only when the
        // WebView or the support fragment's retained child back stack can go back, and any other
        // intent falls through to the base rule.
        ProcessEntity process = ProcessEntranceHelper.INSTANCE.getCurrentProcess();
        if (process != null) {
            if (process.getIntent() == 3) {
                boolean isShow = false;
                if (mWebView != null && mWebView.canGoBack()) {
                    isShow = true;
                } else {
                    BaseFragment fragment = FragmentHelper.getSupportFragment(this);
                    if (fragment != null) {
                        FragmentManager childFragmentManager = fragment.getRetainedChildFragmentManager();
                        if (childFragmentManager != null) {
                            isShow = (childFragmentManager.getBackStackEntryCount() > 0);
                        }
                    }
                }
                EventBus.getDefault().post(new HomeIconVisibilityEvent(isShow));
                return;
            }
        } else {
            EventBus.getDefault().post(new HomeIconVisibilityEvent(false));
            return;
        }
        super.updateHomeIconVisibility();
    }

    /**
     * scale the numeric values of the given property in faqContent by the configured font scale
     */
    private String scaleFaqContent(String faqContent, String propertyTag) {
        // StringBuffer is used because this Matcher.appendReplacement overload takes one.
        StringBuffer sb = new StringBuffer();
        try {
            // Group 1 is the tag with its colon, group 2 the number and group 3 anything up to the
            // next ";". For "font-size: 14px;" with a fontScale of 1.5, the result is
            // "font-size:21.0px;", since the space is dropped and the float prints with ".0".
            String patternStr = String.format("(%s:)\\s*(\\d+(?:\\.\\d+)?)([^;]+)?", propertyTag);
            Pattern p = Pattern.compile(patternStr);
            Matcher m = p.matcher(faqContent);
            while (m.find()) {
                String realTag = m.group(1);
                String realSizeStr = m.group(2);
                String unit = m.group(3);
                if (!TextUtils.isEmpty(realTag) && !TextUtils.isEmpty(realSizeStr)) {
                    float realSize = Float.parseFloat(realSizeStr);
                    realSize *= ConfigDefaults.StyleConfig.fontScale;
                    // quoteReplacement stops any "$" or "\" in the captured unit from being read
                    // as a group reference.
                    m.appendReplacement(sb, Matcher.quoteReplacement(String.format("%s%s%s", realTag, realSize, TextUtils.isEmpty(unit) ? "" : unit)));
                }
            }
            // Copies the text after the last match, or the whole input when nothing matched.
            m.appendTail(sb);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception the partly built buffer is discarded and the content is returned
        // unscaled.
        return faqContent;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mProgressBar != null) {
            mProgressBar.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Local storage is cleared through the bridge as the fragment is destroyed, and action 205
        // is logged afterwards.
        BridgeUtil.clearLocalStorage(mWebView);
        ActionTracker.INSTANCE.log(205);
    }

    /**
     * Returns false when the WebView consumed the back press by going back one page, and true when
     * the caller should handle it.
     */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        } else {
            return true;
        }
    }

    public void clearWebViewBackStack() {
        if (mWebView != null && mWebView.canGoBack()) {
            // Steps back until no history is left, then recomputes the home icon, because its
            // state depends on canGoBack.
            while (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            updateHomeIconVisibility();
        }
    }

    private void prepareSectionList(List<FaqListEntity> list) {
        // The card layout is only made visible here; with an empty list or no view it stays as the
        // layout left it.
        if (!ListUtil.isListEmpty(list) && this.mRecommendedFaqs != null) {
            this.mRecommendedFaqs.setVisibility(View.VISIBLE);
            FaqCardLayoutAdapter adapter = new FaqCardLayoutAdapter(this.getContext(), false);
            adapter.setup(this.getMergedBundle(), this.getFaqFlowListener(), this);
            adapter.setOnFaqSelectedListener(new FaqSelectedListenerWrapper() {
                // The bundle is captured once when the listener is built and reused for every
                // click, so each selection overwrites the previous ids.
                final Bundle bundle;

                {
                    this.bundle = FaqCacheContentFragment.this.getMergedBundle();
                }

                @Override
                public void onIntentToQuestionContent(FaqListEntity question) {
                    bundle.putString("faq_main_id", question.getFaqMainId());
                    bundle.putString("faq_content_id", question.getFaqContentId());
                    bundle.putString("faq_display_id", question.getFaqDisplayId());
                    FaqCacheContentFragment.this.getFaqFlowListener().onIntentToQuestionContent(this.bundle, true);
                }

            });
            this.mRecommendedFaqs.updateTitleIcon(false, null);
            this.mRecommendedFaqs.updateTitleText(true, ResResolver.getString("garrimex_related_articles"));
            this.mRecommendedFaqs.setup(true, adapter);
            // The list is passed only after setup, so the adapter already has its bundle, flow
            // listener and selection listener.
            adapter.update(list);
        }

    }
}
