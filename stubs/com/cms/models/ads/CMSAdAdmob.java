// Stand-in for the CMS ad SDK's AdMob native ad (the maker's own SDK, not served by any registry).
package com.cms.models.ads;

public class CMSAdAdmob extends CMSAd {

    public CMSAdAdmob(String adId, String actionId) {
        super(adId, actionId, "AdMob");
    }
}
