/*
 * Builds and fills the user info card of the help center page: avatar, nickname, profile field
 * tags and a row of history ticket and history task entries. The constructor inflates the layout,
 * looks up its views, records the history row's inflated top margin and applies the card shell
 * style. bind() stores the click listener and reads the config flags and user session. It hides
 * the whole module when nothing would show; otherwise it binds each part in turn and re-applies
 * the card shell. History entry taps are forwarded to the listener that is current at tap time.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.common.UserSession;
import net.garrimex.data.localize.config.StyleSheetHelper;
import net.garrimex.ui.faq.HelpCenterProfileFieldsResolver;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * User info card with avatar, nickname, profile fields and a row of two history entries. Each part
 * is toggled by a ConfigDefaults.HelpCenterConfig flag: showAvatar for avatar, showNickname for
 * nickname, showHistoryTicket for the ticket entry, showHistoryTask for the task entry.
 */
public class GarriMexFaqUserProfileModule extends LinearLayout {
    /**
     * Callbacks for taps on the two history entries of the bottom row.
     */
    public interface OnHistoryEntryClickListener {
        void onHistoryTaskClick();

        void onHistoryTicketClick();
    }

    /**
     * Read when a tap happens, not when the click handler is set, so a later bind(null) silences
     * the entries without rebuilding them.
     */
    @Nullable
    private OnHistoryEntryClickListener historyEntryClickListener;

    /**
     * Outer container handed with the profile root to HelpCenterCardShell.apply for the card
     * styling.
     */
    private ViewGroup outerShell;

    private LinearLayout llUserProfileRoot;
    private LinearLayout llUserInfoRow;
    private LinearLayout llUserHistoryRow;

    private ImageView ivAvatar;
    private TextView tvNickname;
    private GarriMexFaqProfileFieldsView profileFieldsView;
    private LinearLayout llHistoryTicket;
    private LinearLayout llHistoryTask;
    private TextView tvHistoryTicket;
    private TextView tvHistoryTask;
    private ImageView ivHistoryTicket;
    private ImageView ivHistoryTask;
    /**
     * Top margin of the history row as inflated; it is restored while the user info row is shown
     * and set to 0 while that row is gone.
     */
    private int historyRowTopMargin;

    public GarriMexFaqUserProfileModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqUserProfileModule(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clipping is turned off here and on the outer shell so card content can draw past their
     * bounds and padding.
     */
    public GarriMexFaqUserProfileModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.TRANSPARENT);

        inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_user_profile_module"), this);

        outerShell = findViewById(ResResolver.getViewId("garrimex_fl_user_profile_outer"));
        llUserProfileRoot = findViewById(ResResolver.getViewId("garrimex_ll_user_profile_root"));
        llUserInfoRow = findViewById(ResResolver.getViewId("garrimex_ll_user_info_row"));
        llUserHistoryRow = findViewById(ResResolver.getViewId("garrimex_ll_user_history_row"));
        ivAvatar = findViewById(ResResolver.getViewId("garrimex_iv_user_avatar"));
        tvNickname = findViewById(ResResolver.getViewId("garrimex_tv_user_nickname"));
        profileFieldsView = findViewById(ResResolver.getViewId("garrimex_profile_fields_view"));
        llHistoryTicket = findViewById(ResResolver.getViewId("garrimex_ll_history_ticket"));
        llHistoryTask = findViewById(ResResolver.getViewId("garrimex_ll_history_task"));
        tvHistoryTicket = findViewById(ResResolver.getViewId("garrimex_tv_history_ticket"));
        tvHistoryTask = findViewById(ResResolver.getViewId("garrimex_tv_history_task"));
        ivHistoryTicket = findViewById(ResResolver.getViewId("garrimex_iv_history_ticket"));
        ivHistoryTask = findViewById(ResResolver.getViewId("garrimex_iv_history_task"));

        if (outerShell != null) {
            outerShell.setClipChildren(false);
            outerShell.setClipToPadding(false);
        }
        // Captured before any bind can change the margin, so it always holds the inflated value.
        historyRowTopMargin = resolveTopMargin(llUserHistoryRow);
        applyCardShell();
    }

    private void bindAvatar(boolean showAvatar) {
        ivAvatar.setVisibility(showAvatar ? VISIBLE : GONE);
        if (!showAvatar) {
            return;
        }
        // An empty user avatar falls back to the configured one. A default portrait resource name
        // is passed along.
        String avatarUrl = TextUtils.isEmpty(UserSession.userAvatar)
                ? ConfigDefaults.SupportConfig.userAvatar
                : UserSession.userAvatar;
        Styles.loadIcon(ivAvatar, avatarUrl, true, "garrimex_svg_portrait_user", false, false);
    }

    private void bindNickname(boolean showNickname, int textColor) {
        tvNickname.setVisibility(showNickname ? VISIBLE : GONE);
        if (!showNickname) {
            return;
        }
        String userName = UserSession.userName;
        // An empty userName, or "anonymous" in any case with surrounding spaces, shows "Guest".
        // Any other value is shown as is, untrimmed.
        String display = TextUtils.isEmpty(userName) || "anonymous".equalsIgnoreCase(userName.trim())
                ? "Guest"
                : userName;
        Styles.reRenderTextView(tvNickname, display, textColor, true, 14);
    }

    /**
     * Icons and labels of both entries are tinted with the configured button color, and both
     * backgrounds are cleared to transparent. A hidden entry has its click handler removed, so it
     * cannot be tapped.
     */
    private void bindHistoryEntry(boolean showTicket, boolean showTask) {
        int buttonColor = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);

        llHistoryTicket.setBackgroundColor(Color.TRANSPARENT);
        llHistoryTask.setBackgroundColor(Color.TRANSPARENT);
        applyHistoryEntryWeights(showTicket, showTask);

        // The history row disappears only when both entries are off.
        if (llUserHistoryRow != null) {
            llUserHistoryRow.setVisibility(showTicket || showTask ? VISIBLE : GONE);
        }

        if (showTicket) {
            Styles.reRenderImageView(ivHistoryTicket, "garrimex_svg_ic_message", buttonColor, true);
            Styles.reRenderTextView(tvHistoryTicket, ResResolver.getString("garrimex_historical_tickets"), buttonColor, true, 14);
            llHistoryTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyEntryClickListener != null) {
                        historyEntryClickListener.onHistoryTicketClick();
                    }
                }
            });
        } else {
            llHistoryTicket.setOnClickListener(null);
        }

        if (showTask) {
            Styles.reRenderImageView(ivHistoryTask, "garrimex_svg_ic_task", buttonColor, true);
            Styles.reRenderTextView(tvHistoryTask, ResResolver.getString("garrimex_historical_tasks"), buttonColor, true, 14);
            llHistoryTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyEntryClickListener != null) {
                        historyEntryClickListener.onHistoryTaskClick();
                    }
                }
            });
        } else {
            llHistoryTask.setOnClickListener(null);
        }
    }

    private void applyHistoryEntryWeights(boolean showTicket, boolean showTask) {
        boolean showBoth = showTicket && showTask;
        applyEntryLayoutParams(llHistoryTicket, showTicket, showBoth, true);
        applyEntryLayoutParams(llHistoryTask, showTask, showBoth, false);
    }

    /**
     * A visible entry gets width 0 and weight 1, so visible entries split the row evenly and a
     * lone entry fills it. For example, with both shown, the ticket entry gets an 8dp end gap and
     * the task entry 0. The cast needs the entry's parent to supply LinearLayout.LayoutParams.
     */
    private void applyEntryLayoutParams(LinearLayout entry, boolean entryVisible, boolean showBoth, boolean ticketEntry) {
        if (entry == null) {
            return;
        }
        entry.setVisibility(entryVisible ? VISIBLE : GONE);
        if (!entryVisible) {
            return;
        }
        entry.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) entry.getLayoutParams();
        lp.width = 0;
        lp.weight = 1f;
        // Only the ticket entry gets an end gap, and only when both entries share the row.
        int entryGap = ticketEntry && showBoth ? Styles.dpToPx(getContext(), 8) : 0;
        // setMarginEnd exists only from API 17, so rightMargin is also set to carry the same gap
        // on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.setMarginEnd(entryGap);
        }
        lp.rightMargin = entryGap;
        entry.setLayoutParams(lp);
    }

    /**
     * With profile fields the avatar and text align to the top of the row; without them they are
     * centered vertically.
     */
    private void applyHeaderAlignment(boolean hasFields) {
        if (llUserInfoRow != null) {
            llUserInfoRow.setGravity(hasFields ? Gravity.TOP : Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * The info row is shown when the avatar, nickname or any field is shown. The history row keeps
     * its inflated top margin only in that case, so a history row shown alone has no gap above it.
     */
    private void bindUserInfoLayout(boolean showAvatar, boolean showNickname, boolean hasFields) {
        boolean hasUserInfo = showAvatar || showNickname || hasFields;
        if (llUserInfoRow != null) {
            llUserInfoRow.setVisibility(hasUserInfo ? VISIBLE : GONE);
        }
        if (llUserHistoryRow == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = llUserHistoryRow.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        int targetTopMargin = hasUserInfo ? historyRowTopMargin : 0;
        if (marginLayoutParams.topMargin != targetTopMargin) {
            marginLayoutParams.topMargin = targetTopMargin;
            llUserHistoryRow.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Gives 0 for a null view or for layout params that carry no margins.
     */
    private int resolveTopMargin(@Nullable View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
        }
        return 0;
    }

    /**
     * Looks up the "userInfoBar" component style on every call, so the constructor and each bind
     * apply whatever style is current then.
     */
    private void applyCardShell() {
        JSONObject shellStyle = StyleSheetHelper.INSTANCE.componentStyle("userInfoBar");
        HelpCenterCardShell.apply(outerShell, llUserProfileRoot, shellStyle, ConfigDefaults.StyleConfig.borderColor);
    }

    /**
     * The listener is stored before the visibility checks, so it is replaced even when the module
     * ends up hidden. Returns false when showUserInfoBar is off or no part has anything to show.
     */
    public boolean bind(@Nullable OnHistoryEntryClickListener listener) {
        this.historyEntryClickListener = listener;

        boolean showAvatar = ConfigDefaults.HelpCenterConfig.showAvatar;
        boolean showNickname = ConfigDefaults.HelpCenterConfig.showNickname;
        boolean showTicket = ConfigDefaults.HelpCenterConfig.showHistoryTicket;
        boolean showTask = ConfigDefaults.HelpCenterConfig.showHistoryTask;
        // Stays the shared empty list unless fields are configured; the resolver's result decides
        // hasFields.
        List<String> tagItems = Collections.emptyList();
        // Profile fields are resolved only when profileFields is non-empty. Otherwise the list stays
        // empty and hasFields is false.
        if (!ConfigDefaults.HelpCenterConfig.profileFields.isEmpty()) {
            tagItems = HelpCenterProfileFieldsResolver.resolve(ConfigDefaults.HelpCenterConfig.profileFields, UserSession.extraJson);
        }
        boolean hasFields = !tagItems.isEmpty();
        // For example, with all four flags false and no resolved fields, the module is hidden and
        // bind returns false even when showUserInfoBar is on.
        boolean showUserInfo = showAvatar || showNickname || showTicket || showTask || hasFields;
        if (!ConfigDefaults.HelpCenterConfig.showUserInfoBar || !showUserInfo) {
            setVisibility(GONE);
            return false;
        }

        setVisibility(VISIBLE);

        JSONObject userStyle = StyleSheetHelper.INSTANCE.componentStyle("userInfoBar");
        // One text color, resolved from the userInfoBar style, is shared by the nickname and the
        // profile fields.
        int textColor = HelpCenterCardShell.resolveTextColorInt(userStyle, ConfigDefaults.StyleConfig.iconColor, ConfigDefaults.StyleConfig.borderColor);

        // Fields are bound before the header alignment and row layout that depend on hasFields.
        // The history entries come next, and the card shell is applied last.
        bindAvatar(showAvatar);
        bindNickname(showNickname, textColor);
        profileFieldsView.bind(tagItems, textColor);
        applyHeaderAlignment(hasFields);
        bindUserInfoLayout(showAvatar, showNickname, hasFields);
        bindHistoryEntry(showTicket, showTask);
        applyCardShell();

        return true;
    }
}
