package android.support.v4.app;

/**
 * Stand-in for the old support library's FragmentActivity, which Maven Central does not serve.
 * Glide 3 names it in overloads and instanceof checks; nothing creates one, so Glide takes its
 * android.app.Activity path. Compiled into the build only, never shipped in the jar.
 */
public class FragmentActivity extends android.app.Activity {
}
