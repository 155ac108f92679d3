// Stand-in for the device's geocoder under Robolectric (robolectric.properties shadows=): answers from the
// places in stubs/data/places.json, the same table as the stand-in weather API. As its contract allows, it
// returns null when no place is near, and a place at sea has no country code.
package com.obsavia.headlines.standin;

import android.location.Address;
import android.location.Geocoder;
import com.google.gson.JsonObject;
import java.util.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PlacesGeocoder {
  @Implementation protected static boolean isPresent() { return true; }

  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
    // No latitude or longitude range check; Android throws IllegalArgumentException.
    JsonObject p = StandInServers.nearestPlace(latitude, longitude, 100);
    if (p == null) return null;
    if (maxResults < 1) return new ArrayList<>();
    Address a = new Address(Locale.getDefault());
    if (p.has("country")) {
      a.setCountryCode(p.get("country").getAsString());
      a.setCountryName(new Locale("", a.getCountryCode()).getDisplayCountry(Locale.getDefault()));
    }
    a.setLocality(p.get("name").getAsString());
    a.setLatitude(p.get("lat").getAsDouble());
    a.setLongitude(p.get("lon").getAsDouble());
    return new ArrayList<>(Collections.singletonList(a));
  }
}
