/*
 * Turns RecyclerView touch events into row taps. Every event seen in onInterceptTouchEvent is fed
 * to a GestureDetector, and when the detector recognises a single tap, the row under the touch
 * point is looked up and passed with its adapter position to the OnItemClickListener.
 */
package com.fenvitro.flagapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView row, with the row's view and adapter position. Other
 * touches (scrolls, flings) pass through to the RecyclerView untouched.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener _listener;
    private GestureDetector _gestureDetector;

    /**
     * Receives the tapped row's view and its adapter position. The position can be
     * RecyclerView.NO_POSITION while the row's data is changing.
     */
    public interface OnItemClickListener {
        public void onItemClick(RecyclerView recyclerView, View child, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        _listener = listener;
        // The gesture listener only needs to answer true from onSingleTapUp; the detector's return
        // value then marks the tap.
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Looked up again for each event from its coordinates. It is null when the touch falls
        // between or outside rows, and then no click is reported.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Every event goes to the detector so it sees the whole gesture; it answers true only on
        // the up event that ends a tap.
        if (_gestureDetector.onTouchEvent(e) && child != null && _listener != null) {
            _listener.onItemClick(recyclerView, child, recyclerView.getChildAdapterPosition(child));
        }
        // Never intercept, so scrolling keeps working.
        return false;
    }

    /**
     * Not reached in practice, since onInterceptTouchEvent never claims the gesture.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
