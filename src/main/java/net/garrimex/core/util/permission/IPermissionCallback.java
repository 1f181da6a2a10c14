package net.garrimex.core.util.permission;

/**
 * Handed to the @Permission method with its result.
 */
public interface IPermissionCallback {

    /** The user has read the rationale: ask the system again. */
    void onPermissionRational();

    /** Opens the app's settings, where a permission refused for good can be granted. */
    void onPermissionIgnored();
}
