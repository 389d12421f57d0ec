/*
 * Wraps the map's own view in a FrameLayout and returns that wrapper as the fragment's view. The
 * wrapper gives each touch to the listener set with setOnTouchListener, then passes the event on
 * unchanged, so panning and zooming still work.
 */
package org.renralor.android.g4partner.traffipax;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidmapsextensions.SupportMapFragment;

/**
 * Map fragment that also reports every touch on the map to a listener, before the map handles it.
 */
public class ExtendedMapFragment extends SupportMapFragment {

    /**
     * Null until set. It can be set before or after the view exists, because the wrapper reads it
     * on each event.
     */
    private View.OnTouchListener onTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        // The wrapper, not the map view, is the root the fragment returns, so every touch on the
        // map goes through it.
        wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return wrapper;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (onTouchListener != null) {
                // The listener's return value is ignored: it can watch touches but cannot consume
                // them.
                onTouchListener.onTouch(this, ev);
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
