/*
 * Supplies the five pages of the first-run wizard, each index mapped to its own layout. Only the
 * layout id goes into the arguments bundle under "layout_arg". The SplashActivity reaches each
 * WizardPageFragment through its constructor instead.
 */
package com.hp.newsstand.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.hp.newsstand.R;
import com.hp.newsstand.activity.SplashActivity;
import com.hp.newsstand.fragment.WizardPageFragment;

public class WizardPageAdapter extends FragmentStatePagerAdapter {
    public static final int PAGE_1 = 0;
    public static final int PAGE_2 = 1;
    public static final int PAGE_3 = 2;
    public static final int PAGE_4 = 3;
    public static final int PAGE_5 = 4;
    
    public static final int TOTAL_PAGES = 5;
    
    private SplashActivity splashActivity;
    
    public WizardPageAdapter(FragmentManager fragmentManager, SplashActivity splashActivity) {
        super(fragmentManager);
        this.splashActivity = splashActivity;
    }

    @Override
    public int getCount() {
        return TOTAL_PAGES;
    }

    @Override
    public Fragment getItem(int position) {
        WizardPageFragment wizardPageFragment = null;
        // -1 marks an index outside 0 to 4, which yields a null fragment; TOTAL_PAGES keeps a
        // pager from requesting one.
        int resource = -1;
        switch (position) {
            case PAGE_1: resource = R.layout.wizard_page; break;
            case PAGE_2: resource = R.layout.wizard_page2; break;
            case PAGE_3: resource = R.layout.wizard_page3; break;
            case PAGE_4: resource = R.layout.wizard_page4; break;
            case PAGE_5: resource = R.layout.wizard_page5; break;

            default:
                break;
        }
        
        if (resource != -1) {
            Bundle args = new Bundle();
            args.putInt("layout_arg", resource);
            wizardPageFragment = new WizardPageFragment(splashActivity);
            wizardPageFragment.setArguments(args);
        }
        return wizardPageFragment;
    }

}
