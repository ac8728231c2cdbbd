/*
 * A Volley NetworkImageView that handles its own touches through a GestureDetector. A double tap
 * toggles between the layout's scale type and a matrix scaled 2x about the tap point, and a
 * confirmed single tap goes to the OnTapListener. _zoomed records which of the two states is
 * shown, and _fittedScaleType is captured once in the constructor.
 */
package com.fenvitro.flagapp;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image with two zoom levels: a double tap switches between the fitted image and a 2x
 * zoom about the tapped point. A single tap, once it can no longer become a double tap, is
 * reported to the OnTapListener.
 */
public class TwoLevelDoubleTapZoomNetworkImageViewWithTapCallback extends NetworkImageView {
    /**
     * Factor applied on both axes when zooming in.
     */
    private static final float ZOOM = 2f;

    private OnTapListener _listener;
    private GestureDetector _detector;
    // The layout's scale type, restored when zooming back out.
    private ScaleType _fittedScaleType;
    private boolean _zoomed;

    public TwoLevelDoubleTapZoomNetworkImageViewWithTapCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after super has applied the layout's attributes, so it holds the scale type
        // declared there.
        _fittedScaleType = getScaleType();
        _detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no listener set, single taps are consumed without any effect.
                if (_listener != null) {
                    _listener.onTap(TwoLevelDoubleTapZoomNetworkImageViewWithTapCallback.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (_zoomed) {
                    // Restoring the original scale type makes the view compute its own fit again,
                    // which drops the zoom matrix.
                    setScaleType(_fittedScaleType);
                } else {
                    // Starts from the fitted image's matrix, so the zoom is of what was shown.
                    Matrix matrix = new Matrix(getImageMatrix());
                    // Scaling about the tap keeps that point fixed on screen. For example, a tap
                    // at (100, 50) stays at (100, 50) while every other point moves twice as far
                    // from it.
                    matrix.postScale(ZOOM, ZOOM, e.getX(), e.getY());
                    // MATRIX must be set so that the view draws with the matrix given next rather
                    // than its own fit.
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(matrix);
                }
                _zoomed = !_zoomed;
                return true;
            }
        });
    }

    public void setOnTapListener(OnTapListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _detector.onTouchEvent(event);
        // Answers true to every event, so the view receives the whole gesture, which the detector
        // needs in order to tell a single tap from a double tap.
        return true;
    }

    public interface OnTapListener {
        public void onTap(TwoLevelDoubleTapZoomNetworkImageViewWithTapCallback imageView);
    }
}
