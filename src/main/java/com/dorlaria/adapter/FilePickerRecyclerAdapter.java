/*
 * Shows a list of HistoryEntry items as a breadcrumb of the directories already entered, each as
 * its title followed by >. Clicks and long clicks go to the given IRecycleItemClickListener
 * together with the entry. The adapter reads the caller's list directly, so the caller must call
 * the notify methods after changing it.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.filepicker.HistoryEntry;
import com.dorlaria.interfaces.IRecycleItemClickListener;

import java.util.List;

/**
 * 描述：文件选择顶部的路径条，每项为一级已进入的目录
 */
public class FilePickerRecyclerAdapter extends RecyclerView.Adapter<FilePickerRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list itself, read on every bind and count.
     */
    private final List<HistoryEntry> list;
    private final IRecycleItemClickListener itemClickListener;

    public FilePickerRecyclerAdapter(Context context, List<HistoryEntry> list, IRecycleItemClickListener itemClickListener) {
        this.context = context;
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_picker_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HistoryEntry entry = list.get(position);
        // For example, an entry titled Download shows as Download >.
        holder.tvTitle.setText(entry.title + " >");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after items shift; it can
                // be NO_POSITION (-1) while a layout update is pending.
                itemClickListener.onItemClick(v, holder.getAdapterPosition(), entry);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(v, holder.getAdapterPosition(), entry);
                // Returning true consumes the long click, so no plain click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_file_picker_history);
        }
    }
}
