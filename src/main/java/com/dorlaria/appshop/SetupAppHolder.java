/*
 * Holds the views of one installed-app cell, so the adapter can bind the icon, mask, title,
 * download progress and tip badges without looking them up again. All fields are public and set
 * once in the constructor, and binding code reads and writes them directly.
 */
package com.dorlaria.appshop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.widget.WaveProgressView;

/**
 * Cell of an installed app in the app grids (item_setup_app, item_setup_app_land,
 * mine_item_setup_app).
 */
public class SetupAppHolder extends RecyclerView.ViewHolder {
    public ImageView img_tip;
    public ImageView img_app_icon;
    public ImageView img_app_mask;
    public WaveProgressView pgr_download;
    public TextView txt_app_title;
    public View lyt_app_info;
    public TextView img_tip_redPoint;

    /**
     * Each lookup runs once per inflated cell. findViewById returns null for an id the inflated
     * layout lacks, and that field then stays null.
     */
    public SetupAppHolder(View itemView) {
        super(itemView);
        img_tip = (ImageView) itemView.findViewById(R.id.img_tip);
        img_app_icon = (ImageView) itemView.findViewById(R.id.img_app_icon);
        img_app_mask = (ImageView) itemView.findViewById(R.id.img_app_mask);
        pgr_download = (WaveProgressView) itemView.findViewById(R.id.pgr_download);
        txt_app_title = (TextView) itemView.findViewById(R.id.txt_app_title);
        lyt_app_info = itemView.findViewById(R.id.lyt_app_info);
        img_tip_redPoint = (TextView) itemView.findViewById(R.id.img_tip_redPoint);
    }
}
