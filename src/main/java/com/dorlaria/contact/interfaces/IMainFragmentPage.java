package com.dorlaria.contact.interfaces;

/**
 * A main-screen fragment that wants the page changes of the main ViewPager.
 */
public interface IMainFragmentPage {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
