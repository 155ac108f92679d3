/*
 * Starts the Audience Network SDK once at application start, before any screen creates an ad.
 */
package com.obsavia.headlines;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class App extends Application {
  @Override public void onCreate() {
    super.onCreate();
    AudienceNetworkAds.initialize(this);
  }
}
