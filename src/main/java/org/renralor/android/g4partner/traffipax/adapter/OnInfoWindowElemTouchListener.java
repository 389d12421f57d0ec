/*
 * Turns touches forwarded to a button view inside an info window into a pressed look and a delayed
 * click. A down inside the view's bounds calls startPress, which swaps in the pressed background
 * and redraws the window. An up inside the bounds posts confirmClickRunnable after 150 ms. A
 * cancel, or any touch outside the bounds, calls endPress directly, so no click follows. The
 * pressed flag is the state these paths share, so each change of background and each redraw
 * happens once per press.
 */
package org.renralor.android.g4partner.traffipax.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.androidmapsextensions.Marker;

/**
 * Touch listener for a button inside an info window (see {@link MapWrapperLayout}). The map shows
 * the window as a still picture, so each change of the pressed look redraws it with
 * showInfoWindow(); a release inside the button confirms the click after the released look shows.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler();

    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            // onClickConfirmed runs only when endPress found the press still active; a press
            // already ended by a cancel or a move outside yields no click.
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The bounds are in the view's own coordinates and include both edges: for a view 100
        // pixels wide, x from 0 to 100 counts as inside.
        if (0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    // The delay lets the pressed look stay visible for a moment before the click.
                    // A new down in the meantime removes the pending runnable in startPress.
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
            }
        } else {
            endPress();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawablePressed);
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Returns whether a press was active, which lets the runnable tell a live press from one that
     * has already ended.
     */
    private boolean endPress() {
        if (!pressed) {
            return false;
        }
        pressed = false;
        handler.removeCallbacks(confirmClickRunnable);
        view.setBackground(bgDrawableNormal);
        if (marker != null) {
            marker.showInfoWindow();
        }
        return true;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
