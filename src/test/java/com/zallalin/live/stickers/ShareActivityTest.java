/*
 * Runs the share screen under Robolectric through a subclass that counts its lifecycle and
 * permission hooks. The tests check what the screen shows, how it hands the picture to other apps
 * or to the gallery, how it asks for storage permission, and how it answers the ad callbacks. Each
 * test gets a fresh activity from the field initializers, with a 40 by 30 picture placed first.
 * Permission prompts are answered by dispatching a result the way the system does, and work the
 * screen posts to the main looper runs when the looper is idled.
 */
package com.zallalin.live.stickers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.CMSMain;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zallalin.live.stickers.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap.compress and BitmapFactory work on real pixels, which the PNG width
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /**
     * Each counter rises by one per call of the matching hook, so a test can check how often the
     * screen called it.
     */
    static class Probe extends ShareActivity implements MasterActivity.IPermissionInterface {
        int firstInits, granted, denied, allowed, refused;

        @Override
        protected void onFirstInit() {
            firstInits++;
        }

        @Override
        protected void onRequestedPermission() {
            granted++;
        }

        @Override
        protected void onDeniedPermission() {
            denied++;
        }

        @Override
        public void permissionAllowed() {
            allowed++;
        }

        @Override
        public void permissionDenied() {
            refused++;
        }
    }

    /**
     * JUnit builds a new test instance per test method, so every test starts with its own created,
     * started and resumed activity.
     */
    private final ActivityController<Probe> controller = open();
    private final Probe a = controller.get();

    private static ActivityController<Probe> open() {
        // Set before setup so the screen has this picture when it is built; its width of 40 is
        // what the PNG checks later expect.
        Constants.getInstance().finishBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        return Robolectric.buildActivity(Probe.class).setup();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    // Dialog buttons hand their listener to the main looper.
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // As the system answers a prompt, which also ends the request.
    private void answer(int requestCode, int result) {
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Activity routes a result with this who-string to onRequestPermissionsResult, taking the
        // names and results from these two extras.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    private void waitForGuard() throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, while the screen's
        // clicked flag is still set, idling the main looper each time so the result posted by the
        // save thread can run and clear it.
        for (int i = 0; i < 500 && a.clicked; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Live Stickers").listFiles();
        // listFiles gives null when the folder does not exist yet, which is treated as no saved
        // files.
        return files == null ? new File[0] : files;
    }

    @Test
    public void appStartFillsMetricsStartsCmsAndCountsStickers() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UIApplication);
        assertEquals(app.getResources().getDisplayMetrics().density, UIApplication.scale, 0.001f);
        assertTrue(CMSMain.started);
        assertEquals(app.getResources().getBoolean(R.bool.server), CMSMain.server);
        assertEquals(app.getResources().getBoolean(R.bool.cross), CMSMain.cross);
        // Three placeholder stickers a category, and one more added at start.
        for (int count : new int[]{Constants.COUNT_EYES, Constants.COUNT_NOSE, Constants.COUNT_HEAD, Constants.COUNT_LIPS}) {
            assertEquals(4, count);
        }
    }

    @Test
    public void scaleGrowsAbove6And9Inches() {
        // At mdpi one dp is one pixel at 160 dpi, so 960 by 600 dp is 6 by 3.75 inches, and 1280
        // by 800 dp is 8 by 5 inches.
        RuntimeEnvironment.setQualifiers("w960dp-h600dp-mdpi");
        UIApplication.getScreenSizeInInches(RuntimeEnvironment.getApplication());
        assertEquals(1.5f, UIApplication.scale, 0.001f);
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
        UIApplication.getScreenSizeInInches(RuntimeEnvironment.getApplication());
        assertEquals(2f, UIApplication.scale, 0.001f);
    }

    @Test
    public void screenShowsPictureAndBackCloses() {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) a.findViewById(R.id.imagePreview)).getDrawable();
        assertSame(Constants.getInstance().finishBitmap, shown.getBitmap());
        a.findViewById(R.id.imageView).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bannerIsPlacedReplacedAndHidden() {
        RelativeLayout adView = a.findViewById(R.id.adView);
        a.bannerAvaiableForActionID("cms_banner");
        // A second banner for the same action replaces the first instead of stacking, so the
        // container still has one child.
        a.bannerAvaiableForActionID("cms_banner");
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, adView.getChildCount());
        a.bannerUnavaibleForActionID("cms_banner");
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void nativeAdOfEachNetworkShowsStyledAndGoesOnClickOrStop() {
        RelativeLayout container = a.findViewById(R.id.nativeAd);
        Class<?>[] wrappers = {RelativeLayout.class, NativeAdLayout.class, UnifiedNativeAdView.class};
        // With no ad to fetch, the preview gets its room back.
        CMSMain.started = false;
        a.nativeAvaiableForActionID("cms_native");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        // The guideline's resting percent, the same value the screen returns to after each ad goes
        // away.
        assertEquals(0.8084459f, guidePercent(), 0f);
        CMSMain.started = true;
        // getNativeAdForActionID moves from plain to Facebook to AdMob only through nativeAdUsed,
        // so seeing the three wrapper classes in turn shows that the screen reports each ad it
        // uses.
        for (int i = 0; i < wrappers.length; i++) {
            a.nativeAvaiableForActionID("cms_native");
            // The preview shrinks to 0.65 at once, while the ad view appears only after the looper
            // has run for 10 ms.
            assertEquals(0.65f, guidePercent(), 0f);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            View ad = container.getChildAt(0);
            assertEquals(wrappers[i], ad.getClass());
            assertEquals(a.getColor(R.color.adFinishTitleColor), ((TextView) ad.findViewById(R.id.nativeTitle)).getCurrentTextColor());
            TextView cta = ad.findViewById(R.id.nativeCTA);
            assertEquals(a.getColor(R.color.adFinishCtaTextColor), cta.getCurrentTextColor());
            // The Facebook round ends the ad by stopping the screen; the others end it by tapping
            // the call to action, which reaches nativeDidClick through the click listener the ad
            // set.
            if (i == 1) {
                controller.pause().stop();
            } else {
                cta.performClick();
            }
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(0.8084459f, guidePercent(), 0f);
            // Restarts the screen so the next round runs on a resumed activity.
            if (i == 1) controller.start().resume();
        }
    }

    private float guidePercent() {
        return ((ConstraintLayout.LayoutParams) a.findViewById(R.id.guideline4).getLayoutParams()).guidePercent;
    }

    @Test
    public void firstInitRunsOncePerInstance() {
        // Focus is gained twice and lost once, yet onFirstInit runs once; a second activity then
        // keeps its own count.
        a.onWindowFocusChanged(true);
        a.onWindowFocusChanged(false);
        a.onWindowFocusChanged(true);
        assertEquals(1, a.firstInits);
        Probe again = open().get();
        again.onWindowFocusChanged(true);
        assertEquals(1, again.firstInits);
    }

    @Test
    public void getResFindsStickersAndGivesZeroForMissing() {
        assertEquals(R.drawable.eyes_1, a.getRes("eyes_1"));
        // A name with no drawable resource gives 0 instead of throwing.
        assertEquals(0, a.getRes("eyes_99"));
    }

    @Test
    public void shareHandsPictureToInstalledAppAndReportsOnReturn() throws Exception {
        ComponentName instagram = new ComponentName("com.instagram.android", "Share");
        // The filter matches the intent shareViaSocialNetworks builds (ACTION_SEND, image/png,
        // default category), so resolveActivity finds the app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/png");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(instagram, filter);

        a.findViewById(R.id.instagram).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        // The stream extra is a FileProvider URI; reading it back through the content resolver
        // shows the cache file holds the 40-pixel-wide picture.
        Bitmap png = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(40, png.getWidth());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the message and the link joined by a space; the link is checked only by its
        // details?id part.
        assertTrue(text.contains(a.getString(R.string.message)) && text.contains("details?id=com.zallalin.live.stickers"));
        assertTrue(a.clicked);

        // Coming back resumes the screen, ShareManager.onResume reports success, and the screen
        // then shows the interstitial for cms_save_or_share.
        controller.pause().resume();
        assertFalse(a.clicked);
        assertEquals("cms_save_or_share", message(alert()));

        // Twitter is not installed: failure comes at once and nothing starts.
        a.findViewById(R.id.twitter).performClick();
        assertFalse(a.clicked);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void galleryTapWithPermissionSavesEachPictureToItsOwnFile() throws Exception {
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.gallery).performClick();
        // The PNG is written on a background thread, so the test waits for the result posted back
        // to the main looper.
        waitForGuard();
        assertEquals(1, saved().length);
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved()[0]));
        assertEquals(40, png.getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved()[0].getAbsolutePath()));
        assertEquals(a.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());
        assertEquals("cms_save_or_share", message(alert()));

        // A second save gets a new name from createTempFile, so the first file is kept and the
        // folder holds two.
        a.findViewById(R.id.gallery).performClick();
        waitForGuard();
        assertEquals(2, saved().length);
    }

    @Test
    public void galleryTapWithoutPermissionAsksThenFailsOrSaves() throws Exception {
        a.findViewById(R.id.gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        answer(request.requestCode, PERMISSION_DENIED);
        assertFalse(a.clicked);
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());

        a.findViewById(R.id.gallery).performClick();
        // The request code of the first prompt is reused, which works because SaveHelper always
        // asks with the same code, 4101.
        answer(request.requestCode, PERMISSION_GRANTED);
        waitForGuard();
        assertEquals(1, saved().length);
    }

    @Test
    public void checkPermisionGrantsAfterPromptOrAtOnce() {
        // Empty rationale texts are passed; the activity itself is the IPermissionInterface
        // listener, so its allowed and refused counters record the outcome.
        a.checkPermision(WRITE_EXTERNAL_STORAGE, 7, "", "", a);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        answer(7, PERMISSION_GRANTED);
        assertEquals(1, a.allowed);
        // A grant after a prompt calls both the listener's permissionAllowed and the screen's
        // onRequestedPermission hook.
        assertEquals(1, a.granted);

        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.checkPermision(WRITE_EXTERNAL_STORAGE, 7, "", "", a);
        // With the permission already held, no new request is made, yet the listener still hears
        // permissionAllowed.
        assertSame(request, shadowOf(a).getLastRequestedPermission());
        assertEquals(2, a.allowed);
    }

    @Test
    public void deniedWithRationaleAsksAgainOrReportsDenied() {
        // With a rationale wanted, a denial shows the permission_storage explanation instead of
        // the settings offer tested below.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        a.checkPermision(WRITE_EXTERNAL_STORAGE, 7, "", "", a);
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        answer(7, PERMISSION_DENIED);
        assertEquals(a.getString(R.string.permission_storage), message(alert()));
        click(alert(), BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());

        answer(7, PERMISSION_DENIED);
        click(alert(), BUTTON_NEGATIVE);
        assertEquals(1, a.refused);
        // The negative button tells the listener permissionDenied and the screen
        // onDeniedPermission, once each.
        assertEquals(1, a.denied);
    }

    @Test
    public void deniedForGoodOffersSettingsAndRechecksOnReturn() {
        // With no rationale set, a denial is taken as final, and the no_storage_permission dialog
        // offers the app's settings page.
        a.checkPermision(WRITE_EXTERNAL_STORAGE, 7, "", "", a);
        answer(7, PERMISSION_DENIED);
        shadowOf(a).clearNextStartedActivities();
        assertEquals(a.getString(R.string.no_storage_permission), message(alert()));
        click(alert(), BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is started for a result under the same request code 7, so returning
        // from it comes back through onActivityResult.
        assertEquals(7, settings.requestCode);

        a.onActivityResult(7, 0, null);
        // The return is checked against the current permission: if it is still missing, granted
        // stays at 0, and once it is held the hook runs.
        assertEquals(0, a.granted);
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onActivityResult(7, 0, null);
        assertEquals(1, a.granted);

        answer(7, PERMISSION_DENIED);
        click(alert(), BUTTON_NEGATIVE);
        assertEquals(1, a.refused);
    }

    @Test
    public void firstCmsStartShowsLoadingUntilStartInterstitialIsReady() {
        // LoadingManagerNEW compares the activity's Application with the one it last saw; a new
        // one counts as a first start and shows the progress dialog.
        a.cmsStarted();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        a.startInterstitialAvaiableForActionID("cms_app_start");
        assertFalse(loading.isShowing());
        // Hiding a loading screen that was showing lets the interstitial through; its alert
        // carries the action id as its message.
        assertEquals("cms_app_start", message(alert()));

        // A restart shows no loading screen while loadingAfterRestart is false.
        a.cmsStarted();
        // No new dialog was made, so the latest one is still the interstitial alert.
        assertSame(alert(), ShadowDialog.getLatestDialog());
    }

    @Test
    public void unavailableStartInterstitialOnlyHidesLoading() {
        a.cmsStarted();
        a.startInterstitialUnavaiableForActionID("cms_app_start");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(alert());
    }

    @Test
    public void consentDialogLinksPolicyAndHandsAnswerToCms() {
        a.onNeedConsent();
        AlertDialog dialog = alert();
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(a.getString(R.string.privacyPolicyUrl), browser.getDataString());
        // The neutral button leaves the dialog open, so the user can still answer after reading
        // the policy.
        assertTrue(dialog.isShowing());
        click(dialog, BUTTON_POSITIVE);
        assertTrue(CMSMain.consent);

        a.onNeedConsent();
        click(alert(), BUTTON_NEGATIVE);
        assertFalse(CMSMain.consent);
    }
}
