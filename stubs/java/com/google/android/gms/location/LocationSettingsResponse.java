// Stand-in for the Play services location settings result.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
