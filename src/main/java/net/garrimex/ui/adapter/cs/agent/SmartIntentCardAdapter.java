/*
 * Shows message type 4 as a card of intent choices with a root menu and one level of submenu. The
 * card message itself holds the menu state: whether a submenu is showing, which sub intent is open
 * and the current list. The adapter reads that state on each bind, rebuilds the header and the
 * rows, and on taps calls showSubMenu or backToRootMenu on the message. After such a change it
 * reports onCardStateChanged with the position captured at bind time, so the host can redraw that
 * item. A tap on a leaf entry is passed to onIntentSelected instead.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.SmartIntentCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class SmartIntentCardAdapter extends BaseMsgAdapter {

    /**
     * This may be null, so every callback is null-checked and taps then change only the message
     * state without notifying anyone.
     */
    private OnIntentCardEventListener mCardEventListener;

    public SmartIntentCardAdapter(Context context, Fragment parentFragment) {
        super(context, parentFragment);
    }

    public void setOnIntentCardEventListener(OnIntentCardEventListener cardEventListener) {
        mCardEventListener = cardEventListener;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_smart_intent_card");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 4;
    }

    @Override
    public void convert(ViewHolder holder, final Message msg, int position) {
        // Any other message type leaves the reused view exactly as it was.
        if (!(msg instanceof SmartIntentCardMessage)) {
            return;
        }

        final SmartIntentCardMessage cardMessage = (SmartIntentCardMessage) msg;

        //设置卡片范围背景
        View containerView = holder.getConvertView();
        if (containerView != null) {
            int color = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha);
            Drawable drawable;
            // Between the two directions, the square corner moves from the second corner argument
            // to the first, with a radius of 15 on the others.
            if (isCurrentRtl) {
                drawable = Styles.getDrawableWithCorner(color, 15, 0, 15, 15);
            } else {
                drawable = Styles.getDrawableWithCorner(color, 0, 15, 15, 15);
            }
            containerView.setBackground(drawable);
        }

        RelativeLayout titleBar = holder.getView(ResResolver.getViewId("garrimex_rl_title"));
        final TextView titleView = holder.getView(ResResolver.getViewId("garrimex_tv_title"));
        final ImageView backView = holder.getView(ResResolver.getViewId("garrimex_iv_back"));
        View divider = holder.getView(ResResolver.getViewId("garrimex_v_divider"));
        final LinearLayout intentListLL = holder.getView(ResResolver.getViewId("garrimex_ll_intent_list"));

        // Without the list container the method stops before the header is restyled, so the title
        // and back button keep their previous state.
        if (intentListLL == null) {
            return;
        }

        // Render custom style
        if (divider != null) {
            int dividerColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.1f);
            divider.setBackgroundColor(dividerColor);
        }

        final boolean isShowingSubMenu = cardMessage.isShowingSubMenu();
        final List<IntentEntity> currentIntentList = cardMessage.getCurrentIntentList();
        // This position is read once per bind and is the value handed to onCardStateChanged from
        // every tap made on this card.
        final int adapterPosition = holder.getAdapterPosition();
        // 根据当前展示的是根菜单还是子菜单 设置头部UI样式
        if (isShowingSubMenu) {
            // 显示子菜单标题和返回按钮
            if (backView != null) {
                backView.setVisibility(View.VISIBLE);
                Styles.reRenderImageView(backView, "garrimex_svg_ic_back", Color.parseColor(ConfigDefaults.StyleConfig.iconColor), true);
            }
            if (titleView != null) {
                if (cardMessage.getCurrentSubIntent() != null) {
                    titleView.setVisibility(View.VISIBLE);
                    Styles.reRenderTextView(titleView, cardMessage.getCurrentSubIntent().getIntentName(), Color.parseColor(ConfigDefaults.StyleConfig.iconColor), true, 15);
                }
            }
            if (titleBar != null) {
                // Each bind replaces the listener, so it always acts on the message that is
                // currently bound.
                titleBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 返回到根菜单
                        cardMessage.backToRootMenu();
                        if (mCardEventListener != null) {
                            mCardEventListener.onCardStateChanged(adapterPosition, cardMessage);
                        }
                    }
                });
            }
        } else {
            // 显示根菜单标题
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                Styles.reRenderTextView(titleView, ResResolver.getString("garrimex_select_option"), Color.parseColor(ConfigDefaults.StyleConfig.iconColor), true, 15);
            }
            if (titleBar != null) {
                // On the root menu the header has no action, and clearing it stops a reused view
                // from still going back.
                titleBar.setOnClickListener(null);
            }
        }

        // 渲染菜单项
        intentListLL.removeAllViews();

        if (ListUtil.isListEmpty(currentIntentList)) {
            return;
        }

        // One row is built for each entity, in list order, and each row is given the same menu
        // state and position.
        for (final IntentEntity entity : currentIntentList) {
            intentListLL.addView(createIntentItemView(entity, isShowingSubMenu, cardMessage, adapterPosition));
        }
    }

    private View createIntentItemView(final IntentEntity intent, final boolean isShowingSubMenu,
                                      final SmartIntentCardMessage cardMessage, final int adapterPosition) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View intentItemView = layoutInflater.inflate(ResResolver.getLayoutId("garrimex_ada_smart_intent"), null);
        TextView intentTv = intentItemView.findViewById(ResResolver.getViewId("garrimex_tv_title"));
        ImageView nextIv = intentItemView.findViewById(ResResolver.getViewId("garrimex_iv_next"));

        if (intentTv != null) {
            Styles.reRenderTextView(intentTv, intent.getIntentName(), Color.parseColor(ConfigDefaults.StyleConfig.linkColor), true, 15);
        }

        // An entry has a next level only when its own intent list is non-empty.
        final boolean hasNext = !ListUtil.isListEmpty(intent.getIntentList());

        if (nextIv != null) {
            // The arrow appears only on root-menu entries with children. For example, a root entry
            // with three children shows the arrow and opens the submenu when tapped. A root entry
            // with no children shows no arrow and is selected directly. Any submenu entry is
            // treated as a leaf, even if it has children.
            if (isShowingSubMenu || !hasNext) {
                nextIv.setVisibility(View.GONE);
            } else {
                nextIv.setVisibility(View.VISIBLE);
                Styles.reRenderImageView(nextIv, "garrimex_svg_ic_arrow_right", Color.parseColor(ConfigDefaults.StyleConfig.linkColor), false);
            }
        }

        intentItemView.setBackground(Styles.getClickableDrawableForList());
        intentItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intercept fast clicks at the entry point.
                if (!FastClickValidator.validate(0.5f)) {
                    return;
                }
                // This test matches the arrow rule, so a row shows the arrow exactly when tapping
                // it opens a submenu.
                if (hasNext && !isShowingSubMenu) {
                    // 更新子菜单
                    cardMessage.showSubMenu(intent);
                    if (mCardEventListener != null) {
                        mCardEventListener.onCardStateChanged(adapterPosition, cardMessage);
                    }
                } else {
                    // 触发事件
                    if (mCardEventListener != null) {
                        mCardEventListener.onIntentSelected(intent);
                    }
                }
            }
        });

        return intentItemView;
    }

    @Override
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        super.setOnAdapterEventWrapper(wrapper);
    }

    /**
     * onIntentSelected receives leaf picks. onCardStateChanged is called after the card message
     * has already switched menus, which lets the host rebind the item at the given position.
     */
    public interface OnIntentCardEventListener {
        void onIntentSelected(IntentEntity intent);

        void onCardStateChanged(int messagePosition, SmartIntentCardMessage cardMessage);
    }
}
