/*
 * Builds a search page with one text input whose search key sends the trimmed text to a child
 * answer panel. When the help-center config enables AI search, it also places that panel in the
 * layout's container. The input's styling and hint come from the config defaults. The key listener
 * reads the panel field only when the key is pressed, so the field can be set after the listener
 * is attached.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.mvp.IPresenter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.VisualPolishTokens;

/**
 * The search page opened from the home's search bar: an input over the AI answer panel
 * (FaqAISearchFragment, when the template turns AI search on), which answers each query.
 */
public class FaqSearchFragment extends BaseFaqFragment<IPresenter> {

    /**
     * Stays null when AI search is off, so a search action is then consumed without doing
     * anything.
     */
    private FaqAISearchFragment aiSearchFragment;

    public static FaqSearchFragment newInstance(Bundle bundle) {
        FaqSearchFragment fragment = new FaqSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_faq_search");
    }

    @Override
    protected void initEventAndData(View contentView) {
        VisualPolishTokens.applySearchInputChrome(get("garrimex_ll_search_input"));
        EditText input = get("garrimex_et_search");
        input.setHint(ConfigDefaults.HelpCenterConfig.searchPlaceholder);
        input.setTextColor(Styles.getColor(ConfigDefaults.StyleConfig.iconColor));
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other action leaves it to the default editor handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                if (aiSearchFragment != null) {
                    // Surrounding spaces are dropped; an empty or all-space input is still passed
                    // on as an empty string.
                    aiSearchFragment.onQuery(v.getText().toString().trim());
                }
                return true;
            }
        });
        if (ConfigDefaults.HelpCenterConfig.showAISearch) {
            aiSearchFragment = FaqAISearchFragment.newInstance(getMergedBundle());
            getChildFragmentManager().beginTransaction()
                    .replace(ResResolver.getViewId("garrimex_fl_search_ai"), aiSearchFragment)
                    .commit();
        }
    }
}
