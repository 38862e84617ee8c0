// Stand-in for Google's native ad view: the real one needs Google Play services on the device and
// reaches an ad server on every run, so here it is a plain FrameLayout.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context) {
        super(context);
    }
}
