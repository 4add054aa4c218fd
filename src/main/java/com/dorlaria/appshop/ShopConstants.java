package com.dorlaria.appshop;

import com.dorlaria.mine.ActionConstans;

/**
 * Constants of the app shop.
 */
public class ShopConstants {
    /** Default action that opens the shop list when the fragment is given no "shopAction". */
    public static String SHOP_ACTION_CODE = ActionConstans.ACTION_APPLIST;
}
