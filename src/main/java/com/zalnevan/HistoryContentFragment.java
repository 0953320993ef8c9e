/*
 * Hosts a three-tab pager for history: ride history, delivery history and bookings. onCreateView
 * builds the view, pager and tabs once and caches the view until onDestroyView clears it. A
 * FragmentStateAdapter creates a HistoryFragment for positions 0 and 1, each with its own
 * rideType, and a BookingFragment for any later position. TabLayoutMediator labels each tab from
 * tabTitles. The ARG_PAGE argument picks the first page shown. newInstance stores selectedType,
 * and appType is re-read from it on each view creation and on each resume.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.general.files.GeneralFunctions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.goviet.passenger.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.locale.LocaleStrings;
import me.yokeyword.fragmentation.SupportFragment;

public class HistoryContentFragment extends SupportFragment {
    /** Argument: the page shown first (0 rides, 1 deliveries, 2 bookings); rides when absent. */
    public static final String ARG_PAGE = "page";
    private View rootView;
    public GeneralFunctions generalFunctions;
    /**
     * Starts as "Ride" and is overwritten with the APP_TYPE value read from selectedType.
     * selectedType is set only by newInstance and kept in a field, not in the arguments.
     */
    String appType = "Ride";
    /**
     * Indexed by tab position. It needs at least as many entries as getItemCount returns, or
     * bindTabTitle throws; both are three here.
     */
    CharSequence[] tabTitles;
    String selectedType;

    /**
     * The ride and delivery pages share the same HISTORY_TYPE and differ only in rideType, which
     * HistoryFragment sends with its history request.
     */
    private HistoryFragment createHistoryFragment(String rideType){
        HistoryFragment fragment = new HistoryFragment();

        Bundle args = new Bundle();
        args.putString("HISTORY_TYPE", "getRideHistory");
        args.putString("rideType", rideType);
        fragment.setArguments(args);

        return fragment;
    }
    private void bindTabTitle(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    public static HistoryContentFragment newInstance(String s) {
        HistoryContentFragment fragment = new HistoryContentFragment();
        fragment.selectedType = s;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached until onDestroyView. This means the pager, adapter and tabs
        // are built at most once per view.
        if(rootView != null){
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_history_content, container, false);
        generalFunctions = new GeneralFunctions(getContext());
        ViewPager2 historyViewPager = rootView.findViewById(R.id.history_view_pager);
        TabLayout materialTabs = rootView.findViewById(R.id.material_tabs);
        appType = GeneralFunctions.getJsonValue("APP_TYPE", selectedType);
        // Only the size of this list is used, through getItemCount, which gives three pages.
        List<Fragment> fragments = new ArrayList<>();

        // The titles follow the page order: past for ride history at 0, delivery at 1, upcoming
        // for bookings at 2.
        tabTitles = new CharSequence[] { LocaleStrings.getInstance().past, requireContext().getResources().getString(R.string.delivery), LocaleStrings.getInstance().upcoming };

        materialTabs.setVisibility(View.VISIBLE);
        fragments.add(createHistoryFragment("Ride"));
        fragments.add(createHistoryFragment("Deliver"));
        fragments.add(createBookingFragment("checkBookings"));

        // The adapter creates a new instance per position, in the same order as the list built
        // above.
        FragmentStateAdapter stateAdapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return createHistoryFragment("Ride");
                    case 1:
                        return createHistoryFragment("Deliver");
                    // Any position past 1 gives a bookings page; with three items only position 2
                    // reaches this case.
                    default:
                        return createBookingFragment("checkBookings");
                }
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };

        // Triple the pager's touch slop so horizontal swipes are less sensitive
        try {
            // The touch slop is read and written through reflection on the private fields
            // ViewPager2.mRecyclerView and RecyclerView.mTouchSlop. If either field is missing,
            // the exception is caught and the pager keeps its default slop. A slop of n pixels
            // becomes 3n.
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(historyViewPager);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            touchSlopField.set(recyclerView, touchSlop * 3);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // The adapter is set before setCurrentItem so the requested page exists; false jumps to it
        // without animating. A missing ARG_PAGE reads as 0.
        historyViewPager.setAdapter(stateAdapter);
        if (getArguments() != null) {
            historyViewPager.setCurrentItem(getArguments().getInt(ARG_PAGE), false);
        }
        // Attaching needs the pager to already have its adapter, which is why this comes after
        // setAdapter.
        new TabLayoutMediator(materialTabs, historyViewPager, this::bindTabTitle).attach();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the cache makes the next onCreateView build a new pager, adapter and tab set.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        appType = GeneralFunctions.getJsonValue("APP_TYPE", selectedType);
        super.onResume();
    }

    public BookingFragment createBookingFragment(String bookingType){
        BookingFragment fragment = new BookingFragment();

        Bundle args = new Bundle();
        args.putString("BOOKING_TYPE", bookingType);
        fragment.setArguments(args);

        return fragment;
    }
}
