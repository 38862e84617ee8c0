// Stand-in for the CMS ad SDK's base activity (the maker's own SDK, not served by any registry).
// It holds the callbacks that the CMS calls on the running screen; here a test or the README's
// example plays the CMS and calls them.
package com.cms;

import android.app.Activity;

public class CMSActivity extends Activity {

    public void bannerAvaiableForActionID(String actionId) {
    }

    public void bannerUnavaibleForActionID(String actionId) {
    }

    public void nativeAvaiableForActionID(String actionId) {
    }

    public void nativeDidClick(String actionId) {
    }

    public void startInterstitialAvaiableForActionID(String actionId) {
    }

    public void startInterstitialUnavaiableForActionID(String actionId) {
    }

    public void takeoverADdisplayedForActionID(String actionId) {
    }

    public void takeoverADhiddenForActionID(String actionId) {
    }

    public void cmsStarted() {
    }

    public void onNeedConsent() {
    }
}
