package app.adapters;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Titles and fragments are paired by index. c() returns titles.length, so fragments must hold at
 * least that many entries for p(position) to succeed.
 */
public class FragmentTitlePagerAdapter extends androidx.fragment.app.t_2 {

    CharSequence[] titles;
    ArrayList<Fragment> fragments;

    public FragmentTitlePagerAdapter(androidx.fragment.app.k_2 fm, CharSequence[] titles, ArrayList<Fragment> fragmentArrayList) {
        super(fm);
        this.titles = titles;
        this.fragments = fragmentArrayList;
    }

    @Override
    public int c() {
        return titles.length;
    }

    @Override
    public CharSequence e(int pos) {
        return titles[pos];
    }

    @Override
    public Fragment p(int position) {
        return this.fragments.get(position);
    }

}
