// Stand-in for the CMS ad SDK's Facebook native ad (the maker's own SDK, not served by any registry).
package com.cms.models.ads;

public class CMSAdFacebook extends CMSAd {

    public CMSAdFacebook(String adId, String actionId) {
        super(adId, actionId, "Facebook");
    }
}
