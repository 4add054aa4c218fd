package com.dorlaria.appshop;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Cover carousel row at the top of an app grid (holder_item_shop_cover); its view is handed to
 * ShopCoverMgr.setRootView, which finds the pager and the indicator in it.
 */
public class ShopCoverHolder extends RecyclerView.ViewHolder {

    public ShopCoverHolder(View itemView) {
        super(itemView);
    }
}
