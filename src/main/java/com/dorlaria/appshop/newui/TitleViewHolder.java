/*
 * Holds the title text, divider line and title container of a header row, looked up once from the
 * row view when the holder is created so binding code can set them directly.
 */
package com.dorlaria.appshop.newui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;

/**
 * 公用头布局viewholder
 */

public class TitleViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTv;
    public View line_view ;
    public LinearLayout title_ll_info;
    public TitleViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        titleTv =  (TextView)itemView.findViewById(R.id.title_tab);
        line_view =  itemView.findViewById(R.id.line_view);
        title_ll_info =  (LinearLayout) itemView.findViewById(R.id.title_ll_info);

    }
}
