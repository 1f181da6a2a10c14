/*
 * Gives each page a frame with two layers: the inflated layout and, while a state is shown, one
 * overlay view. The show methods build the overlay in code, hide the target with INVISIBLE and add
 * the overlay on top. When the target is a child view, a layout listener keeps the overlay matched
 * to its bounds. restoreViewState undoes all of this, and onDestroyView calls it before the views
 * are dropped.
 */
package net.garrimex.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IPresenter;
import net.garrimex.core.mvp.IView;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Base of the SDK's pages. The presenter named by P is created in onCreate with the activity as
 * its context and gets this fragment as its view until onDestroy. Once the layout is inflated,
 * the arguments (an empty bundle when there are none) go to getBundleBeforeDataPrepared, then
 * initEventAndData runs, then getBundleAfterDataPrepared. Loading, empty and error states cover
 * the view named by getLoadingTargetViewId (the whole layout when 0) until restoreViewState.
 */
public abstract class BaseFragment<P extends IPresenter> extends Fragment implements IView {

    /**
     * Stays null when the resolved class fails AbsPresenter.isConcrete, and is kept after
     * onDestroy detaches the view.
     */
    protected P mPresenter;

    /**
     * Root of the inflated layout; it sits in a frame that also holds the state overlay.
     */
    private View contentView;

    /**
     * The view returned from onCreateView: contentView is its first child, and stateView lies on
     * top while a state is shown.
     */
    private FrameLayout frame;

    /**
     * The overlay currently shown, or null; isViewRestored reads this field.
     */
    private View stateView;

    /**
     * The view hidden by the current state. It gets the layout listener only when it is not
     * contentView.
     */
    private View stateTarget;

    private final View.OnLayoutChangeListener stateFollower = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Placement is posted rather than run inline, because changing the overlay's layout
            // params during a layout pass would request layout inside that pass; the post runs
            // after the pass ends.
            v.post(new Runnable() {
                @Override
                public void run() {
                    placeStateView();
                }
            });
        }
    };

    protected abstract int getLayout();

    protected abstract void initEventAndData(View contentView);

    protected int getLoadingTargetViewId() {
        return 0;
    }

    protected void getBundleBeforeDataPrepared(Bundle bundle) {
    }

    protected void getBundleAfterDataPrepared(Bundle bundle) {
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the class given for P, which is type argument 0 of BaseFragment, from this
        // subclass.
        Class<?> presenterClass = AbsPresenter.typeArgument(getClass(), BaseFragment.class, 0);
        if (AbsPresenter.isConcrete(presenterClass)) {
            mPresenter = (P) AbsPresenter.newInstance(presenterClass, requireActivity());
            if (mPresenter instanceof AbsPresenter) {
                ((AbsPresenter) mPresenter).attachView(this);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        frame = new FrameLayout(inflater.getContext());
        // Passing frame as the parent with attachToRoot false lets the layout's root keep its
        // layout_ attributes as FrameLayout params. addView then makes it child 0, beneath any
        // overlay.
        contentView = inflater.inflate(getLayout(), frame, false);
        frame.addView(contentView);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both hooks get the same bundle instance, so a value put in before initEventAndData can
        // be read after it. With no arguments, the bundle is a new empty one that is not stored on
        // the fragment.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        getBundleBeforeDataPrepared(bundle);
        initEventAndData(contentView);
        getBundleAfterDataPrepared(bundle);
    }

    @Override
    public void onDestroyView() {
        // This removes the overlay and the listener while frame and contentView still exist. After
        // the nulling below, the show methods return without effect.
        restoreViewState();
        contentView = null;
        frame = null;
        super.onDestroyView();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void onDestroy() {
        super.onDestroy();
        // detachView runs in onDestroy, not onDestroyView, so the presenter keeps this fragment as
        // its view while the view hierarchy is re-created.
        if (mPresenter instanceof AbsPresenter) {
            ((AbsPresenter) mPresenter).detachView();
        }
    }

    /**
     * The view of the layout with this id name, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(String idName) {
        // Searches only the inflated layout, not the overlay, and gives null before onCreateView
        // or after onDestroyView. The cast is unchecked, so a wrong T throws at the caller.
        return contentView == null ? null : (T) contentView.findViewById(ResResolver.getViewId(idName));
    }

    public FragmentManager getRetainedChildFragmentManager() {
        // Returns null, instead of a child manager, while the fragment is not added.
        return isAdded() ? getChildFragmentManager() : null;
    }

    /**
     * Returns false when the page used the back press itself, true to let the host go back.
     */
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void showLoading(String msg) {
        // Each call builds a new layout, so a second showLoading replaces the first overlay
        // instead of adding to it, because showState restores first.
        LinearLayout layout = stateLayout();
        if (layout == null) {
            return;
        }
        layout.addView(new ProgressBar(layout.getContext()));
        if (!TextUtils.isEmpty(msg)) {
            layout.addView(stateText(layout.getContext(), msg));
        }
        showState(layout);
    }

    /**
     * emptyResIds, when given, are the image and then the text resource to show.
     */
    @Override
    public void showEmpty(int... emptyResIds) {
        LinearLayout layout = stateLayout();
        if (layout == null) {
            return;
        }
        Context context = layout.getContext();
        // An id of 0 at emptyResIds[0] means no image. With no ids, the default drawable is looked
        // up by name, and a lookup of 0 also skips the image. For example, showEmpty() shows the
        // default image with no text, and showEmpty(0, textId) shows only the text.
        int imageId = emptyResIds != null && emptyResIds.length > 0
                ? emptyResIds[0] : ResResolver.getDrawableId("garrimex_svg_ic_empty");
        if (imageId != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(imageId);
            layout.addView(image);
        }
        if (emptyResIds != null && emptyResIds.length > 1) {
            // getString throws Resources.NotFoundException for an unknown id.
            layout.addView(stateText(context, context.getString(emptyResIds[1])));
        }
        showState(layout);
    }

    @Override
    public void showEmpty(View customEmptyView) {
        // The custom view is added as given, so it must not already have a parent, or addView
        // throws.
        if (contentView != null && customEmptyView != null) {
            showState(customEmptyView);
        }
    }

    @Override
    public void showError(String msg) {
        LinearLayout layout = stateLayout();
        if (layout == null) {
            return;
        }
        layout.addView(stateText(layout.getContext(), msg));
        showState(layout);
    }

    @Override
    public void showNetError() {
        showError(ResResolver.getString("garrimex_network_no_connect"));
    }

    @Override
    public void restoreViewState() {
        // frame is null after onDestroyView, and the old overlay went away with the old frame.
        if (stateView != null && frame != null) {
            frame.removeView(stateView);
        }
        if (stateTarget != null) {
            stateTarget.removeOnLayoutChangeListener(stateFollower);
            // The target always comes back VISIBLE, even if the subclass had hidden it before the
            // state was shown.
            stateTarget.setVisibility(View.VISIBLE);
        }
        stateView = null;
        stateTarget = null;
    }

    @Override
    public boolean isViewRestored() {
        return stateView == null;
    }

    private LinearLayout stateLayout() {
        if (contentView == null) {
            return null;
        }
        // contentView's context gives the overlay the same theme as the layout.
        LinearLayout layout = new LinearLayout(contentView.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    private static TextView stateText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        Styles.reRenderTextView(textView, text);
        return textView;
    }

    /**
     * Hides the target (keeping its place and its views) and lays state over its bounds.
     */
    private void showState(View state) {
        restoreViewState();
        int targetId = getLoadingTargetViewId();
        // An id that is set but not found in the layout makes the whole layout the target.
        View target = targetId != 0 ? contentView.findViewById(targetId) : null;
        stateTarget = target != null ? target : contentView;
        stateView = state;
        // INVISIBLE, not GONE, keeps the target's size and place, so placeStateView can read its
        // bounds and siblings do not move.
        stateTarget.setVisibility(View.INVISIBLE);
        // MATCH_PARENT covers the whole frame. That is final when the target is contentView; for a
        // child target, placeStateView shrinks it to the target's bounds.
        frame.addView(state, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (stateTarget != contentView) {
            // Places the overlay at once if the target is already measured; otherwise the listener
            // places it after the first layout.
            placeStateView();
            stateTarget.addOnLayoutChangeListener(stateFollower);
        }
    }

    private void placeStateView() {
        if (stateView == null || stateTarget == null || frame == null || stateTarget == contentView
                || stateTarget.getWidth() == 0) {
            return;
        }
        Rect bounds = new Rect(0, 0, stateTarget.getWidth(), stateTarget.getHeight());
        // Converts the target's local rect into frame coordinates. For example, a 300×200 target
        // whose top-left sits at 40,100 in the frame gives left 40, top 100, width 300 and height
        // 200, which become the margins and size.
        frame.offsetDescendantRectToMyCoords(stateTarget, bounds);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stateView.getLayoutParams();
        // The change check stops a loop: setLayoutParams requests a new layout, which can call the
        // listener again, which would post another placement.
        if (params.width != bounds.width() || params.height != bounds.height()
                || params.leftMargin != bounds.left || params.topMargin != bounds.top) {
            params.width = bounds.width();
            params.height = bounds.height();
            params.leftMargin = bounds.left;
            params.topMargin = bounds.top;
            stateView.setLayoutParams(params);
        }
    }
}
