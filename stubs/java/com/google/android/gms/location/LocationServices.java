// Stand-in for the Play services location entry point.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
  public static SettingsClient getSettingsClient(Context context) {
    return new SettingsClient(context);
  }
}
