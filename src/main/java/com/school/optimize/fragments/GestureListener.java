/*
 * Gesture callbacks for DrawerFragment.TouchListener: single taps are confirmed, and long presses
 * are sent straight to the click listener with the row under the finger.
 */
package com.school.optimize.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final RecyclerView recyclerView;
    public final DrawerFragment.TouchListener touchListener;

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning true makes GestureDetector.onTouchEvent return true for the tap's up event,
        // which TouchListener treats as a click.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The pressed row is found again from the event's coordinates, because the detector passes
        // only the event; a press over empty space is ignored.
        View child = this.recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null) {
            this.touchListener.clickListener.onItemLongClick(child, this.recyclerView.getChildAdapterPosition(child));
        }
    }

    public GestureListener(RecyclerView recyclerView, DrawerFragment.TouchListener touchListener) {
        this.recyclerView = recyclerView;
        this.touchListener = touchListener;
    }
}
