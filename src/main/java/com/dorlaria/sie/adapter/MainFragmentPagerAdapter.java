package com.dorlaria.sie.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorlaria.sie.bean.MainTabBean;

import java.util.List;

/**
 * Pages of the main screen: one fragment per tab. Uses the user-visible-hint behaviour, which
 * BaseFragment relies on.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<MainTabBean> tabs;

    public MainFragmentPagerAdapter(FragmentManager fm, List<MainTabBean> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
