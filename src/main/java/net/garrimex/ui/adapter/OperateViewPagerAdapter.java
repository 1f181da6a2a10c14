/*
 * Builds a pager with one list page per operation section, plus a final chat page. The final page
 * holds either the human conversation or the bot fragment, depending on a flag in the shared
 * bundle. One Bundle instance is passed to every page, and the section id is written into it just
 * before each list page is created.
 */
package net.garrimex.ui.adapter;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import net.garrimex.data.model.op.OperateSection;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.ui.cs.ElvaBotFragment;
import net.garrimex.ui.op.OperateListFragment;

public class OperateViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<OperateSection> sectionList;
    private Bundle bundle;
    /**
     * Holds the bot fragment made by the most recent getItem call for the last position; null
     * until that page is built.
     */
    private ElvaBotFragment elvaBotFragment;

    public OperateViewPagerAdapter(@NonNull Fragment fragment, Bundle bundle, List<OperateSection> sections) {
        super(fragment.getChildFragmentManager());
        this.bundle = bundle;
        this.sectionList = sections;
    }

    public OperateViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, Bundle bundle, List<OperateSection> sections) {
        super(fragmentActivity.getSupportFragmentManager());
        this.bundle = bundle;
        this.sectionList = sections;
    }

    public ElvaBotFragment getElvaBotFragment() {
        return elvaBotFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // The page after the sections is always the chat page. For example, 3 sections give
        // positions 0 to 2 for lists and 3 for chat.
        if (position == getCount() - 1) {
            boolean isHumanEmbedded = bundle.getBoolean("HUMAN_embedded_in_operation");
            // The bot fragment is created even when the human conversation is returned instead.
            elvaBotFragment = ElvaBotFragment.newInstance(bundle);
            return isHumanEmbedded ? ConversationFragment.newInstance(bundle) : elvaBotFragment;
        }
        OperateSection section = sectionList.get(position);
        // Written into the shared bundle, so it holds the id of the last list page created.
        bundle.putString("operate_section", section.getId());
        return OperateListFragment.getInstance(bundle);
    }

    @Override
    public int getCount() {
        // A null list gives no pages at all, not even the chat page.
        return sectionList == null ? 0 : (sectionList.size() + 1);
    }
}
