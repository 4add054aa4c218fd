package com.dorlaria.appshop.newui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing of the given pixel width around the cells of the app grid.
 */
public class GridDecoration extends RecyclerView.ItemDecoration {

    private final int divider;

    public GridDecoration(int divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = divider / 2;
        outRect.set(half, half, half, half);
    }
}
