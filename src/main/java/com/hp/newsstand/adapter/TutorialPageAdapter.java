/*
 * Supplies the three tutorial pages. Each index maps to its own layout, which goes to a new
 * TutorialPageFragment through its arguments bundle, under "layout_arg", together with the
 * incoming parent under "from_arg". Both values travel in the arguments, so a page the fragment
 * manager recreates keeps its layout and parent.
 */
package com.hp.newsstand.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.hp.newsstand.R;
import com.hp.newsstand.activity.TutorialActivity;
import com.hp.newsstand.fragment.TutorialPageFragment;

public class TutorialPageAdapter extends FragmentStatePagerAdapter {
    public static final int PAGE_1 = 0;
    public static final int PAGE_2 = 1;
    public static final int PAGE_3 = 2;

    public static final int TOTAL_PAGES = 3;

    private TutorialActivity.IncomingParent parentName;

    public TutorialPageAdapter(FragmentManager fragmentManager, TutorialActivity.IncomingParent parentName) {
        super(fragmentManager);
        this.parentName = parentName;
    }

    @Override
    public Fragment getItem(int position) {
        TutorialPageFragment tutorialPageFragment = null;
        // -1 marks an index outside 0 to 2, for which getItem returns null; getCount of 3 keeps a
        // pager from asking for such an index.
        int resource = -1;
        switch (position) {
        case PAGE_1:
            resource = R.layout.tutorial_page1;
            break;
        case PAGE_2:
            resource = R.layout.tutorial_page2;
            break;
        case PAGE_3:
            resource = R.layout.tutorial_page3;
            break;

        default:
            break;
        }

        if (resource != -1) {
            Bundle args = new Bundle();
            args.putInt("layout_arg", resource);
            // putSerializable only accepts this value because IncomingParent is Serializable.
            args.putSerializable("from_arg", parentName);
            tutorialPageFragment = new TutorialPageFragment();
            tutorialPageFragment.setArguments(args);
        }
        return tutorialPageFragment;
    }

    @Override
    public int getCount() {
        return TOTAL_PAGES;
    }

}
