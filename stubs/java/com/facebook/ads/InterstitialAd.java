// Stand-in for the Audience Network interstitial: never fills.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
  private InterstitialAdListener listener;

  public InterstitialAd(Context context, String placementId) {}

  public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

  public void loadAd() {
    // Fails at once here, unlike the asynchronous SDK.
    if (listener != null) listener.onError(this, new AdError());
  }

  public boolean isAdLoaded() { return false; }
  public void show() {}
  public void destroy() {}
}
