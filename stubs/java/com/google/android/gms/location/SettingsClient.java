// Stand-in for the Play services settings client: location is on when gps or network is
// enabled, else the resolution opens the system location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.*;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.*;
import com.google.android.gms.tasks.*;

public class SettingsClient {
  private final Context context;

  SettingsClient(Context context) { this.context = context; }

  public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
    LocationManager m = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (m.isProviderEnabled("gps") || m.isProviderEnabled("network")) {
      return Tasks.forResult(new LocationSettingsResponse());
    }
    // Play services' resolution shows a dialog, not this settings screen.
    PendingIntent intent = PendingIntent.getActivity(context, 0,
        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
    return Tasks.forException(new ResolvableApiException(
        new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", intent)));
  }
}
