package net.garrimex.core.util.permission;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.garrimex.utils.ResResolver;

/**
 * The banner that tells why a permission is asked, laid over the activity while the system asks
 * for it. show mounts it and runs requestPermissions once it has first drawn; dismiss takes it
 * away.
 */
public final class PermissionRationaleOverlay {

    /** Told of each overlay root the controller builds (it rebuilds on rotation). */
    interface OverlayRootSink {
        void onNewOverlayRoot(View root);
    }

    /** The view tag under which an overlay root keeps its controller. */
    static int overlayControllerTagKey() {
        return ResResolver.getViewId("garrimex_permission_overlay_controller");
    }

    private final PermissionRationaleOverlayController controller;
    private View root;

    private PermissionRationaleOverlay(Activity activity, Runnable requestPermissions) {
        controller = new PermissionRationaleOverlayController(activity,
                (ViewGroup) activity.getWindow().getDecorView(), requestPermissions, new OverlayRootSink() {
            @Override
            public void onNewOverlayRoot(View newRoot) {
                root = newRoot;
            }
        });
    }

    public static PermissionRationaleOverlay show(Activity activity, Runnable requestPermissions) {
        PermissionRationaleOverlay overlay = new PermissionRationaleOverlay(activity, requestPermissions);
        overlay.controller.mount();
        return overlay;
    }

    public void dismiss() {
        controller.dispose();
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
