/*
 * Drives a two-tab pager: position 0 is KhuyenMaiFragment and position 1 is
 * InviteFriendsFragments. Both fragments receive the same argument string, and getPageTitle
 * returns fixed labels for the same two positions.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalnevan.InviteFriendsFragments;
import com.zalnevan.KhuyenMaiFragment;

public class RewardsPagerAdapter extends FragmentPagerAdapter {
    String argument;

    public RewardsPagerAdapter(FragmentManager fm, String argument) {
        super(fm);
        this.argument = argument;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return KhuyenMaiFragment.newInstance(argument);
            case 1:
                return InviteFriendsFragments.newInstance(argument);
            default:
                // getCount returns 2, so the pager asks only for positions 0 and 1 and does not
                // reach this branch.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Điểm tích lũy";
            case 1:
                return "Mời bạn bè";
            default:
                return "";
        }
    }
}
