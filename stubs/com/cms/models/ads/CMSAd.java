// Stand-in for the CMS ad SDK's native ad (the maker's own SDK, not served by any registry):
// a placeholder ad that fills the given views with its network's name.
package com.cms.models.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.CMSActivity;

import java.util.List;

public class CMSAd {

    private final String adId;
    private final String actionId;
    private final String network;

    public CMSAd(String adId, String actionId, String network) {
        this.adId = adId;
        this.actionId = actionId;
        this.network = network;
    }

    public String getAdID() {
        return adId;
    }

    public void prepareNativeAdView(final CMSActivity activity, ViewGroup adView, ImageView iconView, RelativeLayout mediaContainer,
                                    TextView titleView, TextView ctaView, RelativeLayout adLabelContainer,
                                    RelativeLayout mustIncludeContainer, List<View> clickableViews) {
        titleView.setText(network + " ad");
        ctaView.setText("Open");
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.nativeDidClick(actionId);
                }
            });
        }
    }
}
