// Stand-in for the Play services location client: the newest last-known location from
// LocationManager, or null.
package com.google.android.gms.location;

import android.content.Context;
import android.location.*;
import com.google.android.gms.tasks.*;

public class FusedLocationProviderClient {
  private final Context context;

  public FusedLocationProviderClient(Context context) { this.context = context; }

  public Task<Location> getLastLocation() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location best = null;
    for (String provider : new String[] {"gps", "network", "passive"}) {
      try {
        Location l = manager.getLastKnownLocation(provider);
        if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
      } catch (SecurityException ignored) {
      }
    }
    // Already complete here; the real client's task completes asynchronously.
    return Tasks.forResult(best);
  }
}
