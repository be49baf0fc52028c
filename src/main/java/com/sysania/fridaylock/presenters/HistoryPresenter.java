/*
 * Shows place history as pages in a ViewPager, one PlaceDetailFragment per place. A
 * PlacesPresenter2 loads the data and reports back through PlaceCallbacks, and both callbacks are
 * queued through postOnMain before they touch the views. The page listener records the selected
 * page and allows swipe-to-refresh only while the pager is idle, so a horizontal swipe cannot
 * start a refresh. refresh(true) runs last, after the bindings and listeners are set.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.PagerBinding;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.contracts.PlaceCallbacks;
import com.sysania.fridaylock.presenters2.PlacesPresenter2;
import com.sysania.fridaylock.views.adapters.FragmentTabAdapter;
import com.sysania.fridaylock.views.fragments.PlaceDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresenter extends MainThreadHelper {

    private final ScreenHost host;
    private final PagerBinding binding;

    /**
     * The last selected page, kept across reloads so a refreshed list can stay on the same place.
     */
    private int currentPage;

    public HistoryPresenter(final ScreenHost host) {
        this.host = host;

        binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_history);

        PlacesPresenter2 presenter
            = PlacesPresenter2.create(new PlaceCallbacks() {
            @Override public void setRefreshing(final boolean refreshing) {
                postOnMain(() -> binding.swipeRefresh.setRefreshing(refreshing));
            }

            @Override public void showPlaces(final List<Place> places) {
                postOnMain(() -> HistoryPresenter.this.showPlaces(places));
            }
        });

        binding.setViewModel(this);
        binding.swipeRefresh.setOnRefreshListener(presenter.getRefreshListener());
        setupPageListener();

        presenter.refresh(true);
    }

    private void setupPageListener() {
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }

            @Override public void onPageSelected(final int position) {
                currentPage = position;
            }

            @Override public void onPageScrollStateChanged(final int state) {
                binding.swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    private void showPlaces(final List<Place> places) {
        List<Fragment> fragments = new ArrayList<>();

        if (places.size() != 0) {
            for (Place place : places) {
                fragments.add(PlaceDetailFragment.newInstance(place));
            }
        }

        // Each load installs a new adapter, which replaces every page; an empty list gives an
        // empty pager.
        binding.viewPager.setAdapter(new FragmentTabAdapter(host.getHostFragmentManager(), fragments));
        binding.indicator.setViewPager(binding.viewPager);

        // An index passed in the launching intent is used once and then removed, so later
        // refreshes fall back to currentPage. If currentPage is past the end of the new list, for
        // example page 3 with two places, the pager goes to page 0.
        if (host.getHostActivity().getIntent().hasExtra("EXTRA_CURRENT_PLACE")) {
            binding.viewPager.setCurrentItem(host.getHostActivity().getIntent().getIntExtra("EXTRA_CURRENT_PLACE", 0));
            host.getHostActivity().getIntent().removeExtra("EXTRA_CURRENT_PLACE");
        } else if (fragments.size() > 0) {
            binding.viewPager.setCurrentItem(currentPage < fragments.size() ? currentPage : 0);
        }
    }

    public void onBackClick(View view) {
        host.getHostActivity().onBackPressed();
    }
}
