/*
 * Callback pair for a tap and a long press on a list item, given its view, position and associated
 * object.
 */
package com.dorlaria.interfaces;

import android.view.View;

public interface IRecycleItemClickListener {

    void onItemClick(View view, int position, Object object);

    void onItemLongClick(View view, int position, Object object);
}
