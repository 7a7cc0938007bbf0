/*
 * Wraps the map view of a support map fragment in a TouchableWrapper frame, so that every touch on
 * the map reaches the registered OnMapTouchListeners before the map view handles it. onCreateView
 * builds the frame, puts the map view inside it and asks for the map asynchronously. getMap stays
 * null until that request has answered. Listeners are added to mTouchView, which exists only once
 * onCreateView has run, so callers register after the view is created.
 */
package com.alnora.ahjhs.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google map fragment of layout_gmap_fragment. Its view is wrapped in mTouchView, which tells
 * its listeners (the map layout) about every touch before the map handles it. getMap() gives the
 * map that getMapAsync has handed over.
 */
public class MySupportMapFragment extends SupportMapFragment {

    /** Hears every touch on the map. */
    public interface OnMapTouchListener {
        /**
         * Returns nothing, so a listener can watch a touch but can never keep it from the map.
         */
        void onMapTouch(MotionEvent event);
    }

    /** Set in onCreateView. */
    public TouchableWrapper mTouchView;

    /** Set once the map of this fragment is ready. */
    private GoogleMap mMap;

    public MySupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view from the super class may be null; the frame is then returned empty but
        // still receives touches.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchView = new TouchableWrapper(inflater.getContext());
        if (mapView != null) {
            mTouchView.addView(mapView);
        }
        // getMapAsync answers on the main thread once the map is ready, so mMap and getMap() stay
        // null until this callback has run.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
            }
        });
        return mTouchView;
    }

    /** The map of this fragment, or null when it has none yet. */
    public GoogleMap getMap() {
        return mMap;
    }

    /** A frame around the map view that passes each touch to its listeners first. */
    public static class TouchableWrapper extends FrameLayout {

        /**
         * Kept free of null and of duplicates by addListener, so each listener hears a touch at
         * most once.
         */
        private final List<OnMapTouchListener> listeners = new ArrayList<OnMapTouchListener>();

        public TouchableWrapper(Context context) {
            super(context);
        }

        public void addListener(OnMapTouchListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(OnMapTouchListener listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Iterates over a copy, so a listener may add or remove listeners from inside
            // onMapTouch without a ConcurrentModificationException.
            for (OnMapTouchListener l : new ArrayList<OnMapTouchListener>(listeners)) {
                l.onMapTouch(event);
            }
            // The frame returns the normal dispatch result, so listeners never change whether the
            // map handles the touch.
            return super.dispatchTouchEvent(event);
        }
    }
}
