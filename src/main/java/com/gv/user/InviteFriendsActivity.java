package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import app.adapters.RewardsPagerAdapter;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.goviet.passenger.R;

/**
 * Rewards: the points tab and the invite-friends tab (referral code and share), both built from
 * the profile JSON in the extra "UserProfileJson" (the stored profile when it is absent). It opens
 * on the invite tab, which is what its callers offer.
 */
public class InviteFriendsActivity extends BaseActivity {

    static final int TAB_INVITE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_rewards);
        }

        String userProfileJson = getIntent().getStringExtra("UserProfileJson");
        if (TextUtils.isEmpty(userProfileJson)) {
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new RewardsPagerAdapter(getSupportFragmentManager(), userProfileJson));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(TAB_INVITE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
