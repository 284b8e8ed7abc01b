package com.zenvonor.showlink.utils;

import android.location.Location;

/**
 * Receives the one location a LocationHelper answers with; it is never null.
 */
public interface LocationRequestListener {
    void onLocationChanged(Location location);
}
