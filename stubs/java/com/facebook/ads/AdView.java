// Stand-in for the Audience Network banner: an empty full-width view, never filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class AdView extends View implements Ad {
  public AdView(Context context, String placementId, AdSize size) {
    super(context);
    float density = context.getResources().getDisplayMetrics().density;
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(size.height * density)));
  }

  /**
   * Never fetches an ad, unlike the SDK.
   */
  public void loadAd() {}
  public void destroy() {}
}
