package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which Maven Central does not serve. Glide 3
 * names it in an overload; nothing creates one. Compiled into the build only, never shipped.
 */
public class Fragment {
}
