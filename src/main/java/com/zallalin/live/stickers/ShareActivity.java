/*
 * A screen that shows the finished bitmap kept in the Constants singleton and lets the user save
 * it to the gallery or share it to Instagram, Facebook or Twitter. Saving goes through SaveHelper,
 * and sharing goes through the ShareManager singleton. Both report back through the callbacks of
 * this class, which clear the clicked flag and request the save-or-share interstitial. The clicked
 * flag lets only one action run at a time. A small native ad may take the lower part of the
 * layout, and the guideline4 percentage is moved to make room for it or to give the room back.
 */
package com.zallalin.live.stickers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zallalin.live.stickers.helpers.Constants;
import com.zallalin.live.stickers.helpers.save.SaveHelper;
import com.zallalin.live.stickers.helpers.share.ShareManager;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends MasterActivity implements View.OnClickListener, SaveHelper.ISaveHelperInterface, ShareManager.IShareTaskStatus {

    private ImageView back;
    private ImageView imagePreview;
    private ImageView gallery, instagram, facebook, twitter;
    private ProgressBar progressBar;
    private RelativeLayout nativeAdContainer;
    Guideline guideline4;
    SaveHelper saveHelper;
    /**
     * True from the ad being inflated until removeNativeAd runs; while it is set, showNativeAd
     * returns at once.
     */
    boolean nativeShowed = false;

    /**
     * Set on any tap. It is cleared by the back button, saveFinish, saveFailed and
     * onShareTaskFinished; until then further taps are dropped.
     */
    boolean clicked = false;

    private void findViews() {
        back = findViewById(R.id.imageView);
        imagePreview = findViewById(R.id.imagePreview);
        gallery = findViewById(R.id.gallery);
        instagram = findViewById(R.id.instagram);
        facebook = findViewById(R.id.facebook);
        twitter = findViewById(R.id.twitter);
        progressBar = findViewById(R.id.progressBar);
        nativeAdContainer = findViewById(R.id.nativeAd);
        guideline4 = findViewById(R.id.guideline4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because the lookups search it.
        setContentView(R.layout.activity_share);

        findViews();

        // The preview shows the same shared finishBitmap that the save and share actions use.
        imagePreview.setImageBitmap(Constants.getInstance().finishBitmap);

        setOnClickListeners();
    }

    private void setOnClickListeners() {
        gallery.setOnClickListener(this);
        instagram.setOnClickListener(this);
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    // <editor-fold defaultstate="collapsed" desc="NATIVE">
    @Override
    public void nativeAvaiableForActionID(String actionId) {
        // Moving the guideline to 65% of the layout frees room for the ad. removeNativeAd moves it
        // back to 0.8084459, also when showNativeAd finds no ad to show.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline4.getLayoutParams();
        layoutParams.guidePercent = 0.65f; // 65% // range start-> 0 - 1:end
        guideline4.setLayoutParams(layoutParams);
        guideline4.invalidate();
        nativeAdContainer.invalidate();
        imagePreview.invalidate();

        // The ad is built 10 ms later on this thread's looper, after the guideline change has been
        // requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNativeAd();
            }
        },10);
    }

    private void showNativeAd(){
        // The adFinish resource turns the ad off. nativeShowed stops a second inflation until
        // removeNativeAd resets it. With no ad to show, removeNativeAd gives the preview its room back.
        if (nativeShowed) return;
        CMSAd nativeAd = this.getResources().getBoolean(R.bool.adFinish) ? CMSMain.getNativeAdForActionID(this, this.getString(R.string.cms_native)) : null;
        if (nativeAd == null) {
            removeNativeAd();
            return;
        }

        // If no inflater is returned, the container is left unchanged, yet nativeAdUsed at the end
        // is still reported for this ad.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            nativeShowed = true;
            nativeAdContainer.setVisibility(View.VISIBLE);

            nativeAdContainer.removeAllViews();

            // Inflated without a parent and then added to the wrapper, so the findViewById calls
            // on the wrapper reach the views of the item layout.
            View outerView = inflater.inflate(R.layout.native_ad_item_small, null);

            ViewGroup ad;
            // The wrapper type follows the ad class: NativeAdLayout for a Facebook ad,
            // UnifiedNativeAdView for an AdMob ad, and a plain RelativeLayout for anything else.
            // prepareNativeAdView receives this wrapper.
            if (nativeAd instanceof CMSAdFacebook) {
                ad = new NativeAdLayout(this);
            } else if (nativeAd instanceof CMSAdAdmob) {
                ad = new UnifiedNativeAdView(this);
            } else {
                ad = new RelativeLayout(this);
            }
            ad.addView(outerView);

            RelativeLayout mediaContainer = ad.findViewById(R.id.mediaContainer);
            TextView nativeTitle = ad.findViewById(R.id.nativeTitle);
            TextView nativeCTA = ad.findViewById(R.id.nativeCTA);
            RelativeLayout nativeAdLabelContainer = ad.findViewById(R.id.nativeAdLabelContainer);
            RelativeLayout nativeMustIncludeContainer = ad.findViewById(R.id.nativeMustIncludeContainer);

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            if (this.getResources().getBoolean(R.bool.adFinishCtaRadius)) {
                float radius = CMSHelperFunctions.convertDpToPixel(5.0f, this);
                // GradientDrawable reads eight entries as x and y radii for the four corners, so
                // all four corners get the same 5 dp radius.
                float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                gd.setCornerRadii(radii);
            }
            gd.setColor(ContextCompat.getColor(this, R.color.adFinishCtaBgdColor));
            if (this.getResources().getBoolean(R.bool.adFinishCtaStroke)) {
                // The 3 dp stroke width is cast to int, dropping any fraction of a pixel.
                gd.setStroke((int) CMSHelperFunctions.convertDpToPixel(3.0f, this), ContextCompat.getColor(this, R.color.adFinishCtaStrokeColor));
            }
            nativeCTA.setBackground(gd);
            nativeCTA.setTextColor(ContextCompat.getColor(this, R.color.adFinishCtaTextColor));
            nativeTitle.setTextColor(ContextCompat.getColor(this, R.color.adFinishTitleColor));

            ad.setBackgroundColor(ContextCompat.getColor(this, R.color.adFinishBgdColor));

            // Only the title, the CTA and the media area are passed as clickable views.
            List<View> arrClickable = new ArrayList<View>();
            arrClickable.add(nativeTitle);
            arrClickable.add(nativeCTA);
            arrClickable.add(mediaContainer);

            nativeAd.prepareNativeAdView(this, ad, null, mediaContainer, nativeTitle, nativeCTA, nativeAdLabelContainer, nativeMustIncludeContainer, arrClickable);

            nativeAdContainer.addView(ad);
        }

        CMSMain.nativeAdUsed(this, nativeAd.getAdID());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TAKEOVER">
    @Override
    public void onResume() {
        // ShareManager resumes before the activity's own onResume runs.
        ShareManager.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionId) {
        super.takeoverADdisplayedForActionID(actionId);
    }

    @Override
    public void takeoverADhiddenForActionID(String actionId) {
        super.takeoverADhiddenForActionID(actionId);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ONCLICK">
    @Override
    public void onClick(View v) {
        if (clicked) {
            return;
        }
        clicked = true;
        // The back button clears clicked itself, because no save or share callback will follow.
        switch (v.getId()) {
            case R.id.imageView:
                clicked = false;
                this.onBackPressed();
                break;
            case R.id.gallery:
                // A new helper is made on each tap and kept in the field, so that permission
                // results can be forwarded to it.
                saveHelper = new SaveHelper(this);
                saveHelper.save(Constants.getInstance().finishBitmap);
                break;
            case R.id.instagram:
                // The store link is built from the package name, e.g.
                // "...details?id=com.zallalin.live.stickers".
                ShareManager.getInstance().initShareManager(this, Constants.getInstance().finishBitmap, "https://play.google.com/store/apps/details?id=" + this.getPackageName(), getString(R.string.message), getString(R.string.title));
                // The package name chooses the app that ShareManager shares to.
                ShareManager.getInstance().shareViaSocialNetworks("com.instagram.android");
                break;
            case R.id.facebook:
                ShareManager.getInstance().initShareManager(this, Constants.getInstance().finishBitmap, "https://play.google.com/store/apps/details?id=" + this.getPackageName(), getString(R.string.message), getString(R.string.title));
                ShareManager.getInstance().shareViaSocialNetworks("com.facebook.katana");
                break;
            case R.id.twitter:
                ShareManager.getInstance().initShareManager(this, Constants.getInstance().finishBitmap, "https://play.google.com/store/apps/details?id=" + this.getPackageName(), getString(R.string.message), getString(R.string.title));
                ShareManager.getInstance().shareViaSocialNetworks("com.twitter.android");
                break;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SAVE">
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MasterActivity handles the result first; it acts only on a code stored by
        // checkPermision. SaveHelper then gets the same result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (saveHelper != null) {
            saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void saveStart() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saveFinish() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Toast.makeText(this, getString(R.string.imageSaved), Toast.LENGTH_SHORT).show();

        // The interstitial is requested after each successful save, and only then is clicked
        // cleared for the next tap.
        CMSMain.showInterstitialForActionID(this, this.getString(R.string.cms_save_or_share));

        clicked = false;
    }

    @Override
    public void saveFailed() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // A failed save shows no toast and no interstitial; only the progress bar and the flag are
        // reset.
        clicked = false;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SHARE">
    @Override
    public void onShareTaskFinished(boolean success, String message) {
        // success and message are not read, so the interstitial is requested after a failed share
        // too.
        clicked = false;

        CMSMain.showInterstitialForActionID(this, this.getString(R.string.cms_save_or_share));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CMS">
    private void removeNativeAd(){
        // Clearing nativeShowed lets a later nativeAvaiableForActionID build the ad again.
        nativeShowed = false;
        nativeAdContainer.setVisibility(View.GONE);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline4.getLayoutParams();
        layoutParams.guidePercent = 0.8084459f; // range start-> 0 - 1:end
        guideline4.setLayoutParams(layoutParams);
        guideline4.invalidate();
    }
    @Override
    public void nativeDidClick(String actionId) {
        super.nativeDidClick(actionId);
        // A clicked native ad is taken off the screen and its space goes back to the preview.
        removeNativeAd();
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ad is removed when the activity is stopped but not finishing, and only if CMSMain
        // asks for it.
        if (!this.isFinishing() && CMSMain.shouldRemoveNativeAd()){
            removeNativeAd();
        }
    }
    // </editor-fold>
}
