/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings): keeps the map's
 * UI settings that the code sets. The stand-in map draws no button and takes no gestures.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
