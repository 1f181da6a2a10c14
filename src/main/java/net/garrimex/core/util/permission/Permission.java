package net.garrimex.core.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that takes the outcome of a permission request with this request code. Its
 * parameters are (Permission.Result, IPermissionCallback); see GarriMexPermissions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {

    int requestCode();

    enum Result {
        /** The permission is held. */
        GRANTED,
        /** The user refused; asking again is still possible. */
        DENIED,
        /** The system advises a rationale first; onPermissionRational asks again. */
        RATIONAL,
        /** Refused for good; onPermissionIgnored opens the app's settings. */
        GO_SETTING,
        /** No permission is needed. */
        NONE
    }
}
