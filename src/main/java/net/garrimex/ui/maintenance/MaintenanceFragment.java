/*
 * Shows a maintenance screen inside a fragment. onViewCreated finds each view by a resource name
 * looked up at runtime. It colours the root with the configured upper background colour and alpha,
 * makes the back button trigger the activity's back handling, and sets an icon. The text comes
 * from MaintenanceState, with a fixed English message when that text is empty. onResume and
 * onPause set and clear the shared static flag Const.isNestedFragmentOnResume.
 */
package net.garrimex.ui.maintenance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import net.garrimex.common.Const;
import net.garrimex.common.CustomConfig;
import net.garrimex.data.logic.maintenance.MaintenanceState;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Maintenance page.
 * <p>
 * Uses {@link CustomConfig.CommonSetting#upperBackgroundColor}
 * and {@link CustomConfig.CommonSetting#upperBackgroundAlpha} as page background color and transparency,
 * includes back button, icon and text notification (maintenance copy from
 * {@link MaintenanceState} with fixed EN fallback).
 * </p>
 */
public class MaintenanceFragment extends Fragment {

    /**
     * Fixed EN maintenance copy, shown when {@link MaintenanceState#getDisplayText()} is empty.
     */
    private static final String DEFAULT_TEXT =
            "The system is under maintenance.\nPlease try again later.";

    public static MaintenanceFragment newInstance(Bundle bundle) {
        MaintenanceFragment fragment = new MaintenanceFragment();
        // Stores the bundle as fragment arguments, which the fragment framework keeps when it
        // recreates the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the shared flag is true only between resume and pause of this
        // fragment.
        Const.isNestedFragmentOnResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Const.isNestedFragmentOnResume = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(ResResolver.getLayoutId("garrimex_fragment_maintenance"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View root = view.findViewById(ResResolver.getViewId("garrimex_maintenance_root"));
        // Merges the configured colour and alpha into one colour value for the page background.
        int bgColor = Styles.getColorWithAlpha(
                CustomConfig.CommonSetting.upperBackgroundColor,
                CustomConfig.CommonSetting.upperBackgroundAlpha);
        root.setBackgroundColor(bgColor);

        AppCompatImageView backBtn = view.findViewById(ResResolver.getViewId("garrimex_maintenance_back"));
        Styles.reRenderImageView(backBtn, "garrimex_svg_ic_back", true);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to the activity's back handling, so this button behaves like the
                // system back key.
                requireActivity().onBackPressed();
            }
        });

        AppCompatImageView iconView = view.findViewById(ResResolver.getViewId("garrimex_maintenance_icon"));
        Styles.reRenderImageView(iconView, "garrimex_svg_ic_empty");

        TextView textView = view.findViewById(ResResolver.getViewId("garrimex_maintenance_text"));
        // The text is read once, when the view is created, so later changes in MaintenanceState
        // appear only after the view is built again.
        String displayText = MaintenanceState.getInstance().getDisplayText();
        // TextUtils.isEmpty is true for both null and "", so both cases fall back to DEFAULT_TEXT.
        if (TextUtils.isEmpty(displayText)) {
            // Fallback: show fixed EN copy when display text is empty.
            displayText = DEFAULT_TEXT;
        }
        Styles.reRenderTextView(textView, displayText);
    }
}
