// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: not the real renderer.
// The map keeps its markers as child views of its MapView: a click on one goes to the marker listener,
// a click on the map gives the point under it (the camera's target at the view's centre, Web Mercator scale
// of the camera's zoom) to the map-click listener.
package com.google.android.gms.maps;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    final MapView view;
    final UiSettings uiSettings = new UiSettings();
    LatLng target = new LatLng(0, 0);
    float zoom;
    boolean myLocationEnabled;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
                    mapClickListener.onMapClick(new LatLng(target.latitude - (view.touchY - view.getHeight() / 2f) * degreesPerPixel,
                            target.longitude + (view.touchX - view.getWidth() / 2f) * degreesPerPixel));
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public void clear() {
        view.removeAllViews();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ImageView pin = new ImageView(view.getContext());
        if (options.getIcon() != null) pin.setImageResource(options.getIcon().getResourceId());
        else {
            // the real map's default marker, as a plain red dot
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xffea4335);
            pin.setImageDrawable(dot);
        }
        pin.setContentDescription(options.getTitle());
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
            }
        });
        view.addView(pin, new FrameLayout.LayoutParams(48, 48));
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
