package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Titles and fragments are paired by index. getCount() returns titles.length, so fragments must
 * hold at least that many entries for getItem(position) to succeed.
 */
public class FragmentTitlePagerAdapter extends FragmentPagerAdapter {

    CharSequence[] titles;
    ArrayList<Fragment> fragments;

    public FragmentTitlePagerAdapter(FragmentManager fm, CharSequence[] titles, ArrayList<Fragment> fragmentArrayList) {
        super(fm);
        this.titles = titles;
        this.fragments = fragmentArrayList;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return titles[pos];
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

}
