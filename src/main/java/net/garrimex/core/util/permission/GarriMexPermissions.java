/*
 * Drives one runtime permission request at a time through a single shared instance. The page,
 * code, permission and result target stay in its fields until the next setter call or recycle.
 * request settles what it can at once; otherwise askSystem mounts the rationale overlay, whose
 * first draw triggers the fragment's requestPermissions. The page forwards the answer, which is
 * sorted into granted, denied or refused for good. The result goes by reflection to the matching
 * annotated method, along with this instance, so the receiver can ask again or open settings.
 */
package net.garrimex.core.util.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

import net.garrimex.utils.GarriMexLog;

/**
 * Asks a runtime permission for a page:
 * {@code getInstance().setHost(fragment).setRequestCode(code).setRequestPermission(name).request()}.
 * The outcome goes to the method annotated {@code @Permission(requestCode = code)} of the host (or
 * of the object given to setResultTarget), which takes (Permission.Result, IPermissionCallback).
 * While the system asks, the rationale banner lies over the activity; the page hands the system's
 * answer back through onRequestPermissionsResult.
 */
public class GarriMexPermissions implements IPermissionCallback {

    private static final GarriMexPermissions INSTANCE = new GarriMexPermissions();

    private Fragment host;
    private Object resultTarget;
    private int requestCode;
    private String permission;
    private PermissionRationaleOverlay overlay;

    public static GarriMexPermissions getInstance() {
        return INSTANCE;
    }

    public GarriMexPermissions setHost(Fragment host) {
        this.host = host;
        // Setting the host also resets the result target to it, so setResultTarget has to come
        // after setHost.
        this.resultTarget = host;
        return this;
    }

    /** The object whose @Permission method takes the outcome, when it is not the host. */
    public GarriMexPermissions setResultTarget(Object target) {
        this.resultTarget = target;
        return this;
    }

    public GarriMexPermissions setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public GarriMexPermissions setRequestPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public void request() {
        // Without a host attached to an activity, nothing is delivered at all.
        if (host == null || host.getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(permission)) {
            deliver(Permission.Result.NONE);
        } else if (ContextCompat.checkSelfPermission(host.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            deliver(Permission.Result.GRANTED);
        } else if (host.shouldShowRequestPermissionRationale(permission)) {
            deliver(Permission.Result.RATIONAL);
        } else {
            askSystem();
        }
    }

    /** The system's answer, as the host's onRequestPermissionsResult got it. */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // A null or empty result counts as refused, and one refusal among several marks the whole
        // request refused.
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        onRequestPermissionsResult(granted);
    }

    public void onRequestPermissionsResult(boolean granted) {
        hideOverlay();
        if (host == null) {
            return;
        }
        if (granted) {
            deliver(Permission.Result.GRANTED);
        } else if (!TextUtils.isEmpty(permission) && host.shouldShowRequestPermissionRationale(permission)) {
            deliver(Permission.Result.DENIED);
        } else {
            deliver(Permission.Result.GO_SETTING);
        }
    }

    @Override
    public void onPermissionRational() {
        askSystem();
    }

    @Override
    public void onPermissionIgnored() {
        if (host == null || host.getActivity() == null) {
            return;
        }
        // Opens this app's own details page in system settings, identified by package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", host.requireContext().getPackageName(), null));
        host.startActivity(intent);
    }

    /** Lets go of the page and takes the banner away. */
    public void recycle() {
        hideOverlay();
        host = null;
        resultTarget = null;
    }

    @SuppressWarnings("deprecation")
    private void askSystem() {
        if (host == null || host.getActivity() == null) {
            return;
        }
        hideOverlay();
        // Captures the host, permission and code now, so a setter call or recycle before the
        // overlay draws does not change what is asked.
        final Fragment requester = host;
        final String[] permissions = {permission};
        final int code = requestCode;
        overlay = PermissionRationaleOverlay.show(host.requireActivity(), new Runnable() {
            @Override
            public void run() {
                // Skips the request if the fragment has left its activity in the meantime.
                if (requester.isAdded()) {
                    requester.requestPermissions(permissions, code);
                }
            }
        });
    }

    private void hideOverlay() {
        if (overlay != null) {
            overlay.dismiss();
            overlay = null;
        }
    }

    private void deliver(Permission.Result result) {
        Object target = resultTarget;
        if (target == null) {
            return;
        }
        // Walks up the class chain and invokes the first method found with the matching code.
        // Using declared methods lets private and inherited methods be found.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Permission annotation = method.getAnnotation(Permission.class);
                if (annotation != null && annotation.requestCode() == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, result, this);
                    } catch (ReflectiveOperationException e) {
                        GarriMexLog.e("permission result not delivered: " + e);
                    }
                    return;
                }
            }
        }
    }
}
