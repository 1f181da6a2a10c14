/*
 * Shows a floating menu of message actions above an anchor view and reports the chosen action as a
 * code to a listener. show inflates the menu and removes entries the message does not support,
 * using the ActionUtils checks. It also registers on the event bus and on the anchor root's attach
 * state, and onDismiss undoes both. The menu closes after any click, on an outside touch, on an
 * orientation event, or when the anchor root leaves its window. The codes are 1001 copy, 1002
 * select all, 1003 reply and 1004 translate.
 */
package net.garrimex.ui.cs.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.event.OrientationChangeEvent;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.cs.quote.IOnActionClickedListener;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class CustomActionPopup implements PopupWindow.OnDismissListener, View.OnClickListener, View.OnAttachStateChangeListener {
    /**
     * Replaced on each show; the dismiss and detach callbacks act on the most recent one.
     */
    private PopupWindow popupWindow;
    private IOnActionClickedListener listener;
    /**
     * Kept so onDismiss removes the attach listener from the same view it was added to.
     */
    private View anchorRoot;

    /**
     * Every item gets 15dp top and bottom. The first item's left and last item's right get 15dp,
     * and all other sides 10dp. With three items the left paddings are 15, 10, 10 and the right
     * ones 10, 10, 15.
     */
    private void reAdjustItemPadding(Context context, ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        int innerPadding = Styles.dpToPx(context, 10);
        int outerPadding = Styles.dpToPx(context, 15);

        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            int left = (i == 0 ? outerPadding : innerPadding);
            int right = (i == count - 1 ? outerPadding : innerPadding);
            view.setPadding(left, outerPadding, right, outerPadding);
        }
    }

    public void setOnActionClickedListener(IOnActionClickedListener listener) {
        this.listener = listener;
    }

    public void show(View parent, Message message) {
        if (parent == null) {
            return;
        }

        // Registered on every show and unregistered only in onDismiss, so every shown popup must
        // be dismissed: the anchor's window going away (its screen closed) dismisses it too.
        EventBus.getDefault().register(this);
        anchorRoot = parent.getRootView();
        anchorRoot.addOnAttachStateChangeListener(this);
        Context context = parent.getContext();

        LinearLayout popupView = (LinearLayout) View.inflate(context, ResResolver.getLayoutId("popup_window_layout"), null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);

        View copy = popupView.findViewById(ResResolver.getViewId("garrimex_tv_copy"));
        copy.setOnClickListener(this);

        TextView selectAll = popupView.findViewById(ResResolver.getViewId("garrimex_tv_select_all"));
        if (!ActionUtils.isTextMessage(message)) {
            popupView.removeView(selectAll);
        }
        selectAll.setOnClickListener(this);

        TextView reply = popupView.findViewById(ResResolver.getViewId("garrimex_tv_reply"));
        // Measured before it may be removed, so its height can size the offset even when reply is
        // not shown.
        reply.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (!ActionUtils.addReplyAction(message)) {
            popupView.removeView(reply);
        }
        reply.setOnClickListener(this);

        TextView translate = popupView.findViewById(ResResolver.getViewId("garrimex_tv_translate"));
        if (!ActionUtils.addTranslateAction(message)) {
            popupView.removeView(translate);
        }
        translate.setOnClickListener(this);

        // Runs after the removals so the outer padding falls on the items actually shown.
        reAdjustItemPadding(context, popupView);
        popupWindow.setOnDismissListener(this);
        // The y offset lifts the menu from below the anchor to above it. For an anchor of 120px
        // and an item of 40px, it is -(120 + 40 + 10) = -170px; the 10 is raw pixels, not dp.
        int anchorHeight = parent.getMeasuredHeight();
        int itemHeight = reply.getMeasuredHeight();
        int altitude = 10;

        popupWindow.showAsDropDown(parent, 0, -(anchorHeight + itemHeight + altitude));
    }

    @Override
    public void onDismiss() {
        // Relies on anchorRoot set by show, since dismiss callbacks only come from a shown menu.
        anchorRoot.removeOnAttachStateChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    /**
     * Dismissing here triggers onDismiss, which removes this listener and the bus registration.
     */
    @Override
    public void onViewDetachedFromWindow(View view) {
        popupWindow.dismiss();
    }

    /**
     * Delivered on the main thread; only orientation events act, closing a menu that is still
     * showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventComing(EventCenter<?> eventCenter) {
        if (eventCenter instanceof OrientationChangeEvent) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * An unknown view id stays at -1 and is not reported. The menu is dismissed whichever entry
     * was tapped.
     */
    @Override
    public void onClick(View view) {
        int actionType = -1;
        if (view.getId() == ResResolver.getViewId("garrimex_tv_copy")) {
            actionType = 1001;
        } else if (view.getId() == ResResolver.getViewId("garrimex_tv_select_all")) {
            actionType = 1002;
        } else if (view.getId() == ResResolver.getViewId("garrimex_tv_reply")) {
            actionType = 1003;
        } else if (view.getId() == ResResolver.getViewId("garrimex_tv_translate")) {
            actionType = 1004;
        }

        if (listener != null && actionType != -1) {
            listener.onActionClicked(actionType);
        }

        popupWindow.dismiss();
    }
}
