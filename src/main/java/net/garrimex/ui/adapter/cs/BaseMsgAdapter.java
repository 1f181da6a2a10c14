/*
 * Abstract row delegate for a chat list that binds the parts every message row shares: avatar,
 * nickname, AI badge, timestamp and the sending or retry indicator. It also gives subclasses
 * helpers for rich text with a quoted view, long-press and text-selection actions, bubble
 * backgrounds and image rows. User events such as link clicks, quoting, translating and resending
 * go through mWrapper, which stays null until setOnAdapterEventWrapper is called; each forward
 * that checks for null drops the event until then. The one RichSlicer is shared by all rows, and
 * its listener is replaced on each text bind.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.common.UserSession;
import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.ui.loading.indicator.LoadingIndicatorView;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.data.model.rpa.msg.utils.RichSlicer;
import net.garrimex.data.model.rpa.msg.utils.SpanSize;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.ui.cs.BaseCSFragment;
import net.garrimex.ui.cs.action.ActionUtils;
import net.garrimex.ui.cs.action.CustomActionPopup;
import net.garrimex.ui.cs.action.TextActionImpl;
import net.garrimex.ui.cs.quote.QuotedView;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;

/**
 * 消息基类
 */
@SuppressWarnings("rawtypes")
public abstract class BaseMsgAdapter implements ItemViewDelegate<Message> {


    /**
     * Used to build views, read resources and convert dp; it is also the context handed to image
     * loading and copy actions.
     */
    public final Context mContext;
    /**
     * Null when built with the one-argument constructor; image-load scrolling then does nothing,
     * because null is not a BaseCSFragment.
     */
    protected final Fragment mFragment;

    /**
     * Read once at construction and never updated. It stays false below API 17, so older devices
     * always get the left-to-right bubble corners.
     */
    protected boolean isCurrentRtl;
    /**
     * Shared by every row bound through this delegate, with a single listener slot that
     * setupTextMessageWithQuotedView overwrites on each call.
     */
    protected final RichSlicer slicer;
    protected OnAdapterEventWrapper mWrapper;

    public BaseMsgAdapter(Context context) {
        this(context, null);
    }

    public BaseMsgAdapter(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
        // Configuration.getLayoutDirection exists only from API 17, so the check avoids a
        // missing-method error on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isCurrentRtl = context.getResources().getConfiguration().getLayoutDirection()== View.LAYOUT_DIRECTION_RTL;
        }
        slicer = new RichSlicer(context);
    }

    /**
     * Binds the common header and status parts; subclasses bind their own content. Every
     * visibility is set in both directions where a branch exists, because recycled holders keep
     * the state of the message they showed before.
     */
    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        ImageView portraitIv = holder.getView(ResResolver.getViewId("garrimex_iv_portrait"));
        // Agent messages use the agent avatar. Other messages use the session's user avatar, or the
        // configured user avatar when the session has none.
        String portraitUrl = message.isAgentMessage()
                ? ConfigDefaults.SupportConfig.agentAvatar
                : (TextUtils.isEmpty(UserSession.userAvatar)
                ? ConfigDefaults.SupportConfig.userAvatar
                : UserSession.userAvatar);
        // Bot messages and messages of type 2 always use the robot avatar for the portrait,
        // overriding the choice above.
        if (message instanceof BotMessage || message.getMsgType() == 2) {
            portraitUrl = ConfigDefaults.SupportConfig.robotAvatar;
        }

        // The fallback icon name follows a different order than the URL. A non-bot message of type
        // 2 gets the robot URL but the agent or user fallback icon, depending on isAgentMessage.
        Styles.loadIcon(
                portraitIv,
                portraitUrl,
                isPortraitVisible(),
                message instanceof BotMessage ? "garrimex_svg_portrait_robot" : (message.isAgentMessage() ? "garrimex_svg_portrait_agent" : "garrimex_svg_portrait_user"),
                false,
                false
        );
        // The nickname is shown only while nicknames are on and the message has a nickname.
        boolean shouldShowNickname = ConfigDefaults.SupportConfig.showNickname && !TextUtils.isEmpty(message.getNickname());
        TextView tvNickName = holder.getView(getViewId("garrimex_tv_nickname"));
        Styles.reRenderTextView(tvNickName
                , message.getNickname()
                , Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.8)
                , shouldShowNickname
                , 13);
        // The badge view is optional in the layout. When shown, the text uses buttonColor and the
        // background is the same color at 30% alpha, with a 999 radius that rounds it into a pill.
        TextView aiBadge = holder.getView(getViewId("garrimex_tv_ai_badge"));
        boolean shouldShowAI = message.isDisplayAIIcon();
        if(aiBadge != null) {
            if(shouldShowAI) {
                int fontColor = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);
                int bgColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.buttonColor, 0.3f);
                Styles.reRenderTextView(aiBadge, ResResolver.getString("garrimex_ai_generated"), fontColor, true, 12);
                aiBadge.setIncludeFontPadding(false);
                aiBadge.setGravity(Gravity.CENTER);
                aiBadge.setBackground(Styles.getDrawable(bgColor, 999));
            } else {
                // Hiding it here is needed so that a recycled row does not keep a badge from an
                // earlier AI message.
                aiBadge.setVisibility(View.GONE);
            }
        }
        // The row collapses only when both the nickname and the badge are hidden. For example, a
        // message with no nickname but an AI badge keeps the row visible.
        View nicknameRow = holder.getView(getViewId("garrimex_ll_nickname_row"));
        if (nicknameRow != null) {
            nicknameRow.setVisibility(shouldShowNickname || shouldShowAI ? View.VISIBLE : View.GONE);
        }
        //当前时间转换
        TextView tvTime = holder.getView(ResResolver.getViewId("garrimex_tv_time"));
        String time = DateFormatUtil.dateFormat(message.getTimestamp(), null);
        Styles.reRenderTextView(tvTime,time, Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor,0.3), true, 12);

        // The sending indicator is optional in the layout, so it is tinted only when present.
        LoadingIndicatorView loadingIndicatorView = holder.getView(getViewId("garrimex_iv_msg_sending"));
        if (loadingIndicatorView != null) {
            loadingIndicatorView.setIndicatorColor(Styles.getColor(ConfigDefaults.StyleConfig.iconColor));
        }

        // Status 1 hides both indicators, 2 and 4 show the sending indicator, and 3 shows the
        // retry button. Any other value leaves both views as the previous binding left them.
        final int msgStatus = message.getMsgStatus();
        switch (msgStatus) {
            case 1:
                holder.setVisible(getViewId("garrimex_iv_msg_sending"), false);
                holder.setVisible(getViewId("garrimex_iv_msg_retry"), false);
                break;
            case 2:
            case 4:
                holder.setVisible(getViewId("garrimex_iv_msg_sending"), true);
                holder.setVisible(getViewId("garrimex_iv_msg_retry"), false);
                break;
            case 3:
                holder.setVisible(getViewId("garrimex_iv_msg_sending"), false);
                holder.setVisible(getViewId("garrimex_iv_msg_retry"), true);
                // FileMessage rows get the file retry listener, which uploads the file again;
                // other rows resend as they are.
                holder.setOnClickListener(getViewId("garrimex_iv_msg_retry"),
                        message instanceof FileMessage
                                ? getFileRetryListener(position, message)
                                : getRetryListener(position, message));
                break;
        }
    }

    /**
     * Returns the emptied message container with the rich text added, so subclasses can append
     * more views. The container view must exist in the layout, because it is used without a null
     * check.
     */
    protected LinearLayout setupTextMessageWithQuotedView(ViewHolder holder, Message message) {
        final QuotedView quotedView = holder.getView(ResResolver.getViewId("garrimex_quote_view"));
        if(quotedView != null) {
            quotedView.update(message);
        }
        // 处理消息内容
        slicer.setOnRichTextEventListener(new RichSlicer.OnRichTextEventListener() {
            @Override
            public void onUrlClicked(String url) {
                if (mWrapper != null) {
                    // The first argument tells the wrapper whether the URL is a form link, as
                    // judged by FormUrl.isFormUrl.
                    mWrapper.onUrlClicked(FormUrl.isFormUrl(url), url);
                }
            }

            @Override
            public void onTextWidthCalculated(int totalTextWidth, int maxLineTextWidth) {
                if(quotedView != null) {
                    quotedView.updateMaxWidth(totalTextWidth, maxLineTextWidth);
                }
            }
        });

        LinearLayout llMsgContainer = holder.getView(getViewId("garrimex_message_container"));
        // Clearing first drops the views a recycled row added for an earlier message.
        llMsgContainer.removeAllViews();
        final TextView tvMessage = slicer.getRichTextMsg(message);

        // Text that turns out empty adds nothing and gets no selection actions, so the container
        // stays empty.
        if(!TextUtils.isEmpty(tvMessage.getText())) {
            handleCustomTextAction(message, tvMessage);
            llMsgContainer.addView(tvMessage);
        }
        return llMsgContainer;
    }

    /**
     * A message that carries a quote gets a colored bubble and 10dp padding around the quote and
     * content. A message without one gets a transparent background and zero padding. Here the
     * quoted view's width limit is fixed to the standard maximum text width rather than measured
     * from the text.
     */
    protected void setupContainerWithActionAndQuotation(ViewHolder holder, Message message){
        LinearLayout rootContainer = holder.getView(ResResolver.getViewId("garrimex_message_root_container"));
        if(rootContainer != null) {
            rootContainer.setBackground(message.isAgentMessage() ?
                    getAdminBackgroundDrawable(isCurrentRtl, !isCarriedQuotedMessage(message)) :
                    getUserBackgroundDrawable(isCurrentRtl, !isCarriedQuotedMessage(message)));
            setupActionTrigger(rootContainer, message);
            int padding = Styles.dpToPx(mContext, isCarriedQuotedMessage(message) ? 10 : 0);
            rootContainer.setPadding(padding, padding, padding, padding);
        }
        final QuotedView quotedView = holder.getView(ResResolver.getViewId("garrimex_quote_view"));
        if(quotedView != null) {
            quotedView.update(message);
            quotedView.updateMaxWidth(
                    SpanSize.getRightfulMaxWidthForText(mContext, false), 0);
        }
    }

    /**
     * Builds a 14-unit, underlined, selectable link-colored TextView sized to its content, for
     * subclasses that show clickable links.
     */
    protected TextView getHighlightedClickableTextView(String content, View.OnClickListener clickListener) {
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT));
        Styles.reRenderTextView(tv, content, Color.parseColor(ConfigDefaults.StyleConfig.linkColor), true, 14);
        tv.setOnClickListener(clickListener);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.setTextIsSelectable(true);
        return tv;
    }

    /**
     * The listener goes on the anchor and on its direct children only, so a long press on a child
     * still opens the popup; deeper descendants are not reached.
     */
    protected void setupActionTrigger(final View anchorView, final Message message) {
        if(anchorView == null) {
            return;
        }
        // Messages that are not quotable get no long-press listener, and a recycled row drops the
        // one an earlier message left.
        View.OnLongClickListener longClickListener = null;
        if(message.isQuotable()) {
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CustomActionPopup popup = new CustomActionPopup();
                    // 1001 copies the quoted content, 1002 selects all text in the anchor, and
                    // 1003 and 1004 ask the wrapper to quote or translate. Other ids are ignored.
                    popup.setOnActionClickedListener((int actionId) -> {
                        switch(actionId) {
                            case 1001:
                                ActionUtils.copy(mContext, message.getQuotedContent());
                                break;
                            case 1002:
                                ActionUtils.selectAll(anchorView);
                                break;
                            case 1003:
                                if(mWrapper != null) {
                                    mWrapper.onMessageQuoted(message);
                                }
                                break;
                            case 1004:
                                if(mWrapper != null) {
                                    mWrapper.onMessageTranslated(message);
                                }
                                break;
                        }
                    });
                    popup.show(v, message);
                    // Returning true consumes the long press, so no further long-click handling
                    // runs.
                    return true;
                }
            };
        }
        // A null listener clears any earlier one, both here and on the children below.
        anchorView.setOnLongClickListener(longClickListener);
        if(anchorView instanceof ViewGroup) {
            ViewGroup  contentContainer = (ViewGroup) anchorView ;
            for(int i = 0; i < contentContainer.getChildCount(); i++) {
                contentContainer.getChildAt(i).setOnLongClickListener(longClickListener);
            }
        }
    }


    /**
     * Nothing happens while no wrapper is set. Otherwise the message is restamped with the current
     * time and set to status 2, so the next bind shows the sending indicator, and then it is
     * handed to the wrapper.
     */
    protected View.OnClickListener getRetryListener(final int position, final Message message) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mWrapper != null) {
                    message.setTimestamp(System.currentTimeMillis());
                    message.setMsgStatus(2);
                    mWrapper.onRetrySendingMessage(position, message);
                }
            }
        };
    }

    /**
     * Nothing happens while no wrapper is set. Otherwise the wrapper is notified twice: once right
     * away with status 4, and again when the upload reports back. At that point an empty URL sets
     * status 3 (the retry button shows again), and any other URL sets status 2 with request
     * parameters rebuilt from that URL.
     */
    protected View.OnClickListener getFileRetryListener(final int position, final Message message) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mWrapper != null) {
                    message.setTimestamp(System.currentTimeMillis());
                    message.setMsgStatus(4);
                    mWrapper.onRetrySendingMessage(position, message);

                    //重新上传文件
                    final File file = new File(message.getContent());
                    // Uses the helper's shared instance; the listener set here belongs to this
                    // retry, and the upload starts right after it is set.
                    UploadFileHelper.getInstance().setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
                        @Override
                        public void onFileUploaded(String url) {
                            message.setMsgStatus(TextUtils.isEmpty(url) ? 3 : 2);
                            message.setRequestParams(UploadFileHelper.getUploadRequestParams(message.getMsgType(), url,file, message.getRefMsgId()));
                            mWrapper.onRetrySendingMessage(position, message);
                        }
                    }).performUpload(file);
                }
            }
        };
    }

    /**
     * Must be called before user events can reach the owner, since every forward here is skipped
     * while the wrapper is null.
     */
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        mWrapper = wrapper;
    }

    @Override
    public void onDataSourceUpdated(List data) {
        
    }

    /**
     * Adds quote (1003) and translate (1004) to the text-selection menu of this TextView; other
     * ids are ignored.
     */
    private void handleCustomTextAction(Message message, TextView textView) {
        final TextActionImpl textAction = new TextActionImpl(message);
        textAction.setCustomActionListener((int actionId) -> {
            switch(actionId) {
                case 1003:
                    if(mWrapper != null) {
                        mWrapper.onMessageQuoted(message);
                    }
                    break;
                case 1004:
                    if(mWrapper != null) {
                        mWrapper.onMessageTranslated(message);
                    }
                    break;
            }
        });
        textView.setCustomSelectionActionModeCallback(textAction);
    }

    protected int getViewId(String resName) {
        return ResResolver.getViewId(resName);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 10dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    protected int dip2px(Context context, double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Agent bubble in the border color. The zero radius moves between the first and second corner
     * arguments with layout direction, and the user bubble below uses the mirror pair, so the two
     * point opposite ways.
     */
    protected Drawable getAdminBackgroundDrawable(boolean isRtl, boolean transparent) {
        return isRtl ? Styles.getDrawableWithCorner(
                transparent ? Color.TRANSPARENT : Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha)
                , 15, 0, 15, 15)
                : Styles.getDrawableWithCorner(
                transparent ? Color.TRANSPARENT : Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha)
                , 0, 15, 15, 15);

    }
    /**
     * User bubble in the highlight color, with corner pairs swapped relative to the agent bubble.
     */
    protected Drawable getUserBackgroundDrawable(boolean isRtl, boolean transparent) {
        return isRtl ? Styles.getDrawableWithCorner(
                transparent ? Color.TRANSPARENT : Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.highlightColor, ConfigDefaults.StyleConfig.highlightAlpha)
                , 0, 15, 15, 15)
                : Styles.getDrawableWithCorner(
                transparent ? Color.TRANSPARENT : Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.highlightColor, ConfigDefaults.StyleConfig.highlightAlpha)
                , 15, 0, 15, 15);
    }

    /**
     * Reads a global setting; subclasses can override it to force the portrait on or off.
     */
    protected boolean isPortraitVisible() {
        return ConfigDefaults.SupportConfig.showPortrait;
    }

    /**
     * A message counts as carrying a quote only if it has a non-empty reference id; a null message
     * returns false.
     */
    protected boolean isCarriedQuotedMessage(Message message) {
        return message != null && !TextUtils.isEmpty(message.getRefMsgId());
    }

    /**
     * 加载图片消息的view展示
     */
    public void loadUpImageView(ViewHolder holder, final FileMessage fileMessage) {
        // The image view must be present in the layout, since it is used without a null check.
        final GarriMexLoadingImageView imageView = holder.getView(ResResolver.getViewId("garrimex_iv_holder"));
        // After the image loads, the list scrolls to the end only when the fragment is a
        // BaseCSFragment, and only if the list is already near the bottom.
        imageView.loadIntoImageView(mContext, fileMessage,new Runnable() {
            @Override
            public void run() {
                if(mFragment instanceof BaseCSFragment) {
                    ((BaseCSFragment)mFragment).scrollToEndIfNearBottom();
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing for messages of type 107 or while the image is still loading;
                // otherwise the preview opens with the message content.
                if (fileMessage.getMsgType() == 107 || imageView.isLoading()) {
                    return;
                }
                PreviewActivity.startAct(mFragment, PreviewInfo.get(fileMessage.getContent()));
            }
        });
    }
}
