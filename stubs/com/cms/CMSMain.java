// Stand-in for the CMS ad SDK's entry point (the maker's own SDK, not served by any registry).
// It serves plain placeholder ads once startCMS has run, and none before.
package com.cms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;

public class CMSMain {

    // Public, so that a test can see what the CMS was given.
    public static boolean started;
    public static boolean server;
    public static boolean cross;
    public static boolean consent;
    private static int nativeAdsUsed;

    public static void startCMS(boolean server, boolean cross) {
        CMSMain.server = server;
        CMSMain.cross = cross;
        nativeAdsUsed = 0;
        started = true;
    }

    public static void setConsent(boolean consent) {
        CMSMain.consent = consent;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionId) {
        if (!started) return null;
        FrameLayout banner = new FrameLayout(activity);
        TextView label = new TextView(activity);
        label.setText("Banner ad: " + actionId);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        banner.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return banner;
    }

    /** Gives in turn a plain ad, a Facebook ad and an AdMob ad; each nativeAdUsed moves to the next. */
    public static CMSAd getNativeAdForActionID(Activity activity, String actionId) {
        if (!started) return null;
        String adId = actionId + "_" + nativeAdsUsed;
        switch (nativeAdsUsed % 3) {
            case 1:
                return new CMSAdFacebook(adId, actionId);
            case 2:
                return new CMSAdAdmob(adId, actionId);
            default:
                return new CMSAd(adId, actionId, "Placeholder");
        }
    }

    public static void nativeAdUsed(Activity activity, String adId) {
        nativeAdsUsed++;
    }

    public static boolean shouldRemoveNativeAd() {
        return true;
    }

    public static void showInterstitialForActionID(final CMSActivity activity, final String actionId) {
        if (!started) return;
        new AlertDialog.Builder(activity)
                .setTitle("Interstitial ad")
                .setMessage(actionId)
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.takeoverADhiddenForActionID(actionId);
                    }
                })
                .show();
        activity.takeoverADdisplayedForActionID(actionId);
    }
}
