/*
 * Adds a full-screen permission-rationale overlay on top of an activity's decor view and rebuilds
 * it when the screen flips between portrait and landscape. It also keeps the overlay's insets in
 * step with display rotation, and posts the permission-request action once, the first time an
 * overlay is about to draw. Three signals lead into this work: configuration changes, decor layout
 * bounds and display-changed events. Each either posts a full rebuild (replaceOverlayTree) or
 * starts a burst of landscape inset passes. Generation counters let already-posted runnables see
 * that they are stale and return. mount() wires the listeners and builds the first overlay, and
 * dispose() unwinds them.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.LargeScreenOrientationCompat;

final class PermissionRationaleOverlayController implements ComponentCallbacks {

    /**
     * The first delayed inset pass; the longer constant marks the last pass of a landscape
     * rotation sync.
     */
    private static final long INSET_RESYNC_DELAY_MS = 48L;
    private static final long INSET_RESYNC_DELAY_LONG_MS = 96L;
    /**
     * Display-changed callbacks are delivered on the main looper, so the listener can touch views
     * directly.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final ViewGroup decor;
    private final Runnable requestPermissionsAction;
    private final PermissionRationaleOverlay.OverlayRootSink rootSink;

    /**
     * The current overlay root. It is not cleared when a rebuild finds no layout, so code tests
     * isOverlayAttached() (has a parent) rather than null.
     */
    private View overlay;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Set inside the pre-draw listener; after that, rebuilds add no listener, so
     * requestPermissionsAction is posted at most once per controller.
     */
    private boolean permissionRequestScheduled;
    /**
     * Configuration orientation last acted on; onConfigurationChanged compares against it to
     * decide whether a rebuild is due.
     */
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Used with orientation for same-axis landscape rotation restructure.
     */
    private int lastDisplayRotation = -1;
    /**
     * Bumped per scheduleInsetResync call; a queued resync runs only if its captured value still
     * matches, so only the newest burst applies insets.
     */
    private int insetResyncGeneration;
    /**
     * Same scheme for landscape rotation syncs; replaceOverlayTree and dispose() also bump it,
     * which silences passes queued for an older view.
     */
    private int landscapeRotSyncGeneration;
    /**
     * Landscape state of the last inflated overlay; compared when decor bounds imply an orientation.
     */
    private boolean lastOverlayLandscape;

    private DisplayManager displayManager;

    // Kept as one instance so dispose() removes the same listener that mount() added.
    private final View.OnLayoutChangeListener decorLayoutListener = this::decorLayoutRotationSync;

    /**
     * Only onDisplayChanged does work, and only for the display this activity is on.
     */
    private final DisplayManager.DisplayListener displayRotationListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (!isOverlayAttached()) {
                return;
            }
            Display display = activityDisplay();
            if (display == null || display.getDisplayId() != displayId) {
                return;
            }
            onDisplayRotationMaybeChanged();
        }
    };

    PermissionRationaleOverlayController(
            Activity activity,
            ViewGroup decor,
            Runnable requestPermissionsAction,
            PermissionRationaleOverlay.OverlayRootSink rootSink) {
        this.activity = activity;
        this.decor = decor;
        this.requestPermissionsAction = requestPermissionsAction;
        this.rootSink = rootSink;
    }

    /**
     * API 30+ asks the activity for its own display, older levels use the window manager's default
     * display; the caller null-checks the result.
     */
    @Nullable
    private Display activityDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getDisplay();
        }
        return activity.getWindowManager().getDefaultDisplay();
    }

    private boolean isOverlayAttached() {
        return overlay != null && overlay.getParent() != null;
    }

    /**
     * ViewTreeObserver throws when used after it stops being alive, hence the isAlive check; the
     * field is cleared either way so a later call cannot remove it twice.
     */
    private void clearPreDrawListener() {
        if (overlay != null && preDrawListener != null) {
            ViewTreeObserver vto = overlay.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(preDrawListener);
            }
        }
        preDrawListener = null;
    }

    /**
     * Same rotation means nothing to do; in portrait the new rotation is only recorded; in
     * landscape the rotation is left unrecorded here, because the sync records it after its last
     * pass.
     */
    private void onDisplayRotationMaybeChanged() {
        final int rot = PermissionRationaleOverlayInsets.displayRotation(activity);
        if (rot == lastDisplayRotation) {
            return;
        }
        if (!PermissionRationaleOverlayInsets.isLandscape(activity)) {
            lastDisplayRotation = rot;
            return;
        }
        syncLandscapeInsetsAfterRotationChange();
    }

    /**
     * Applies insets on the overlay's next message turn and again 48 ms later via the decor, so
     * insets that change after the first pass are still picked up.
     */
    private void scheduleInsetResync(final int gapBelowStatusPx) {
        final int gen = ++insetResyncGeneration;
        final Runnable resync = () -> {
            if (!isOverlayAttached() || gen != insetResyncGeneration) {
                return;
            }
            PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapBelowStatusPx);
        };
        overlay.post(resync);
        decor.postDelayed(resync, INSET_RESYNC_DELAY_MS);
    }

    /**
     * Asks the decor for a fresh insets dispatch, which reaches the overlay's own insets listener,
     * and also applies insets directly on the next decor turn. No generation check here, only the
     * attached test.
     */
    private void refreshOverlayInsets(final int gapBelowStatusPx) {
        if (!isOverlayAttached()) {
            return;
        }
        ViewCompat.requestApplyInsets(decor);
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (!isOverlayAttached()) {
                    return;
                }
                PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapBelowStatusPx);
            }
        });
    }

    /**
     * Derives orientation from the decor's new bounds, e.g. 2400x1080 gives landscape. If that
     * differs from the layout last inflated, a rebuild is posted; otherwise it falls back to the
     * rotation check.
     */
    private void decorLayoutRotationSync(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        if (v != decor || !isOverlayAttached()) {
            return;
        }
        final int orientation = resolveOrientationFromBounds(l, t, r, b);
        if (orientation != Configuration.ORIENTATION_UNDEFINED && shouldFollowActualOrientation()) {
            syncSdkOrientationState(orientation);
            final boolean newLand = (orientation == Configuration.ORIENTATION_LANDSCAPE);
            if (newLand != lastOverlayLandscape) {
                // Recording orientation and rotation first means a configuration change arriving
                // later finds nothing new and does not post a second rebuild.
                lastOrientation = orientation;
                lastDisplayRotation = PermissionRationaleOverlayInsets.displayRotation(activity);
                // The rebuild is posted so the view tree is not changed from inside the
                // layout-change callback.
                decor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOverlayAttached()) {
                            replaceOverlayTree();
                        }
                    }
                });
                return;
            }
        }
        onDisplayRotationMaybeChanged();
    }

    /**
     * Runs refreshOverlayInsets now, at 48 ms and at 96 ms, each only while still landscape and
     * still the newest generation. At 96 ms it also records the rotation, then adds the two
     * scheduleInsetResync passes, giving up to five inset applications per rotation.
     */
    private void syncLandscapeInsetsAfterRotationChange() {
        if (!isOverlayAttached()) {
            return;
        }
        final int gen = ++landscapeRotSyncGeneration;
        final int gap = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);
        final Runnable apply = new Runnable() {
            @Override
            public void run() {
                if (!isOverlayAttached() || gen != landscapeRotSyncGeneration) {
                    return;
                }
                if (!PermissionRationaleOverlayInsets.isLandscape(activity)) {
                    return;
                }
                refreshOverlayInsets(gap);
            }
        };
        decor.post(apply);
        decor.postDelayed(apply, INSET_RESYNC_DELAY_MS);
        decor.postDelayed(apply, INSET_RESYNC_DELAY_LONG_MS);
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isOverlayAttached() || gen != landscapeRotSyncGeneration) {
                    return;
                }
                // Until this runs, onDisplayRotationMaybeChanged still sees a differing rotation,
                // and each such call restarts the sequence with a new generation.
                lastDisplayRotation = PermissionRationaleOverlayInsets.displayRotation(activity);
            }
        }, INSET_RESYNC_DELAY_LONG_MS);
        scheduleInsetResync(gap);
    }

    /**
     * Follows the real orientation when the configured mode equals 3 or the large-screen helper
     * reports that orientation restrictions are ignored.
     */
    private boolean shouldFollowActualOrientation() {
        return ConfigDefaults.Screen.orientationMode == 3
                || LargeScreenOrientationCompat.ignoresOrientationRestrictions(activity);
    }

    /**
     * Width and height come from the bounds: 1080x2400 gives portrait; a zero-size or square area
     * gives UNDEFINED, which callers treat as no signal.
     */
    private int resolveOrientationFromBounds(int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        if (w <= 0 || h <= 0 || w == h) {
            return Configuration.ORIENTATION_UNDEFINED;
        }
        return w > h ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Writes the shared ConfigDefaults.Screen.landscape flag, and only when the real orientation
     * is being followed.
     */
    private void syncSdkOrientationState(int newConfigOrientation) {
        if (!shouldFollowActualOrientation()) {
            return;
        }
        ConfigDefaults.Screen.landscape = newConfigOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void replaceOverlayTree() {
        // Stops landscape syncs queued against the view about to be dropped.
        landscapeRotSyncGeneration++;
        clearPreDrawListener();

        if (overlay != null) {
            overlay.setTag(PermissionRationaleOverlay.overlayControllerTagKey(), null);
            if (overlay.getParent() != null) {
                ((ViewGroup)overlay.getParent()).removeView(overlay);
            }
        }

        // Recorded with the same Styles.isLandscape() source that resolveOverlayLayoutId uses, so
        // it matches the layout actually chosen. A zero layout id returns with no overlay
        // attached, and every later callback then returns early.
        lastOverlayLandscape = PermissionRationaleOverlayInsets.isLandscape(activity);
        int layoutId = PermissionRationaleOverlayUi.resolveOverlayLayoutId(activity);
        if (layoutId == 0) {
            return;
        }
        // Inflated against the decor without attaching; the addView below supplies explicit
        // MATCH_PARENT params and bringChildToFront keeps it above the other decor children.
        overlay = activity.getLayoutInflater().inflate(layoutId, decor, false);
        overlay.setTag(PermissionRationaleOverlay.overlayControllerTagKey(), this);
        PermissionRationaleOverlayUi.applyContentAndChrome(activity, overlay);
        decor.addView(
                overlay,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.bringChildToFront(overlay);

        final int gapBelowStatusPx = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);
        // Insets are applied at once, then refreshed through a new dispatch, which in landscape
        // also runs the direct pass, and then re-run by the delayed resync passes.
        PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapBelowStatusPx);
        if (PermissionRationaleOverlayInsets.isLandscape(activity)) {
            refreshOverlayInsets(gapBelowStatusPx);
        } else {
            ViewCompat.requestApplyInsets(overlay);
        }
        scheduleInsetResync(gapBelowStatusPx);

        // The sink gets every new root, rebuilds included, not only the first one.
        rootSink.onNewOverlayRoot(overlay);

        lastOrientation = activity.getResources().getConfiguration().orientation;
        lastDisplayRotation = PermissionRationaleOverlayInsets.displayRotation(activity);

        // On the overlay's first pre-draw, it removes itself, re-applies insets now that the view
        // is sized, and posts the request action to run after this frame. Returning true lets the
        // frame draw.
        if (!permissionRequestScheduled) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver vto = overlay.getViewTreeObserver();
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    }
                    preDrawListener = null;
                    PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapBelowStatusPx);
                    if (PermissionRationaleOverlayInsets.isLandscape(activity)) {
                        refreshOverlayInsets(gapBelowStatusPx);
                    }
                    permissionRequestScheduled = true;
                    overlay.post(requestPermissionsAction);
                    return true;
                }
            };
            overlay.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Nullable
    View getOverlayView() {
        return overlay;
    }

    /**
     * Registers configuration, decor-layout and, on API 17+, display listeners, then builds the
     * first overlay.
     */
    void mount() {
        activity.registerComponentCallbacks(this);
        decor.addOnLayoutChangeListener(decorLayoutListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                displayManager.registerDisplayListener(displayRotationListener, MAIN_HANDLER);
            }
        }
        replaceOverlayTree();
    }

    /**
     * Queued runnables turn into no-ops here; the overlay view itself stays in the decor, and a
     * queued rebuild turns into a no-op once the caller removes it.
     */
    void dispose() {
        // Besides silencing queued runnables, dropping the pre-draw listener here means the
        // request action is never posted if the overlay had not yet drawn.
        insetResyncGeneration++;
        landscapeRotSyncGeneration++;
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayRotationListener);
            displayManager = null;
        }
        decor.removeOnLayoutChangeListener(decorLayoutListener);
        activity.unregisterComponentCallbacks(this);
        clearPreDrawListener();
    }

    /**
     * Example: portrait to landscape records the new state and posts a rebuild. Landscape to
     * landscape with rotation 1 to 3 is a same-axis turn that keeps the layout and only re-syncs
     * insets. The -1 guard skips that case before any rotation is recorded.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (!isOverlayAttached()) {
            return;
        }
        final int newOrientation = newConfig.orientation;
        if (newOrientation == Configuration.ORIENTATION_UNDEFINED) {
            return;
        }
        // The shared flag is updated even when neither a rebuild nor a sync follows.
        syncSdkOrientationState(newOrientation);

        final int currDisplayRot = PermissionRationaleOverlayInsets.displayRotation(activity);
        final boolean orientationChanged = newOrientation != lastOrientation;
        final boolean sameAxisLandscapeRotation =
                newOrientation == Configuration.ORIENTATION_LANDSCAPE
                        && lastOrientation == Configuration.ORIENTATION_LANDSCAPE
                        && lastDisplayRotation != -1
                        && currDisplayRot != lastDisplayRotation;

        if (!orientationChanged && !sameAxisLandscapeRotation) {
            return;
        }

        if (sameAxisLandscapeRotation) {
            syncLandscapeInsetsAfterRotationChange();
            return;
        }

        lastOrientation = newOrientation;
        lastDisplayRotation = currDisplayRot;
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (isOverlayAttached()) {
                    replaceOverlayTree();
                }
            }
        });
    }

    /**
     * Required by ComponentCallbacks; nothing to release.
     */
    @Override
    public void onLowMemory() {
    }
}
