// Stand-in for the Play services location request; values are unused.
package com.google.android.gms.location;

public class LocationRequest {
  public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

  public LocationRequest setInterval(long millis) { return this; }
  public LocationRequest setPriority(int priority) { return this; }
}
