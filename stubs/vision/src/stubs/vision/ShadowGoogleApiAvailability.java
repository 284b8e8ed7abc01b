/*
 * A stand-in for Google Play services, which this host lacks, where the app asks whether it is
 * installed before the camera starts: a Robolectric shadow of GoogleApiAvailability (registered in
 * robolectric.properties) that answers as an installed, up-to-date Play services does.
 */
package stubs.vision;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
