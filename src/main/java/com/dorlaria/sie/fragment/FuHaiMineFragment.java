/*
 * Mine list fragment whose toMineInfoActivity override has an empty body, so that hook does
 * nothing.
 */
package com.dorlaria.sie.fragment;

import com.dorlaria.appshop.newui.BaseMineListFragment;

public class FuHaiMineFragment extends BaseMineListFragment {
    @Override
    protected void toMineInfoActivity() {
    }
}
