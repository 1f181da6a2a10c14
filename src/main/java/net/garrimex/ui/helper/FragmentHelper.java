package net.garrimex.ui.helper;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.BaseFragment;

public class FragmentHelper {

    /**
     * The nearest SDK page that holds this fragment as a child, or null when it sits directly in
     * the host activity.
     */
    public static BaseFragment getSupportFragment(Fragment fragment) {
        Fragment parent = fragment == null ? null : fragment.getParentFragment();
        while (parent != null && !(parent instanceof BaseFragment)) {
            parent = parent.getParentFragment();
        }
        return (BaseFragment) parent;
    }
}
