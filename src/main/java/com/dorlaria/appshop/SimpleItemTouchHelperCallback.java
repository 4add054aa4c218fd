/*
 * Lets the user reorder RecyclerView items by long-press drag and hands each step of a drag to a
 * listener that changes the data. ItemTouchHelper asks getMovementFlags for the allowed directions
 * and calls onMove as the dragged item passes another. The listener must be set before dragging
 * starts, or every move is refused.
 */
package com.dorlaria.appshop;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for the app grids: moves are handed to the listener (the adapter), which
 * swaps the apps in its SetupAppMgr. Swiping is off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface onMoveAndSwipedListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private onMoveAndSwipedListener moveAndSwipeListener;
    /**
     * Starts as true, so long-press dragging works until setLongPressDragEnabled(false) is called.
     */
    private boolean longPressDragEnabled = true;

    public void setMoveAndSwipeListener(onMoveAndSwipedListener moveAndSwipeListener) {
        this.moveAndSwipeListener = moveAndSwipeListener;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        // A grid lets an item move to a neighbour on either axis, while a list allows only up and
        // down; the swipe flags are 0.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Items of different view types are never swapped. The returned boolean tells
        // ItemTouchHelper whether the move took place.
        if (viewHolder.getItemViewType() != target.getItemViewType() || moveAndSwipeListener == null) {
            return false;
        }
        return moveAndSwipeListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (moveAndSwipeListener != null) {
            moveAndSwipeListener.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }
}
