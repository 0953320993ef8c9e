/*
 * Supplies a ViewPager2 with a single FeaturesFragment page at position 0, passing it whatever
 * click listener has been set.
 */
package app.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zalnevan.FeaturesFragment;

public class FeaturesPagerAdapter extends FragmentStateAdapter {
    private View.OnClickListener clickListener;

    public FeaturesPagerAdapter(Fragment parent) {
        super(parent);
    }

    /**
     * Call this before the pager creates its page, because createFragment reads the listener only
     * at creation time.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Fragment createFragment(int position) {
        return FeaturesFragment.newInstance(position, clickListener);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
