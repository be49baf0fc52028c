/*
 * Presenter for a two-page battery information activity. The constructor sets the activity's
 * content view through data binding, registers itself as the layout's model, and then builds the
 * pager. The pager holds a remove-shell page followed by a charge-battery page, and a page
 * indicator follows it. Each page selection copies the selected fragment's title into the header
 * text, and the close handler finishes the host activity.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.PagerHeaderBinding;
import com.sysania.fridaylock.views.adapters.FragmentTabAdapter;
import com.sysania.fridaylock.views.fragments.ChargeBatteryFragment;
import com.sysania.fridaylock.views.fragments.RemoveShellFragment;
import com.sysania.fridaylock.views.fragments.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfoScreen {

    private final PagerHeaderBinding binding;
    private final ScreenHost host;
    private FragmentTabAdapter pagerAdapter;

    public BatteryInfoScreen(ScreenHost host) {
        this.host = host;
        // setContentView has to run before setupPager, because the pager, the indicator and the
        // title views are all reached through this binding.
        binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_battery_info);
        binding.setModel(this);
        setupPager();
    }

    private void setupPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(RemoveShellFragment.newInstance());
        fragments.add(ChargeBatteryFragment.newInstance());
        // The adapter is kept in a field so that the page listener can look fragments up by
        // position.
        binding.viewPager.setAdapter(pagerAdapter =
                new FragmentTabAdapter(host.getHostFragmentManager(), fragments));
        binding.indicator.setViewPager(binding.viewPager);
        // With two pages, a limit of 2 keeps both fragments alive across swipes.
        binding.viewPager.setOffscreenPageLimit(2);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // Positions at or beyond the adapter count are ignored. Every fragment is cast to
                // TitleProvider, so any page added to the list above must implement it.
                if (position < pagerAdapter.getCount()) {
                    binding.titleText.setText(
                            ((TitleProvider) pagerAdapter.getItem(position)).getTitle());
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void onCloseClick(View v) {
        if (host.getHostActivity() != null) {
            host.getHostActivity().finish();
        }
    }
}
