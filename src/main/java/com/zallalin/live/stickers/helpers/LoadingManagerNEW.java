package com.zallalin.live.stickers.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.zallalin.live.stickers.R;

/**
 * Shows a loading screen while the CMS prepares the start interstitial, and asks for ad consent.
 */
public class LoadingManagerNEW {

    private static LoadingManagerNEW instance;

    // The application of the process in which the CMS last started: one per process.
    private Application startedIn;
    private Dialog loading;
    private String actionId;

    public static synchronized LoadingManagerNEW getInstance() {
        if (instance == null) {
            instance = new LoadingManagerNEW();
        }
        return instance;
    }

    /** Shows the loading screen on the first start in the process, and on a restart only when loadingAfterRestart is true. */
    public void cmsStarted(Activity activity, boolean loadingAfterRestart, String actionId) {
        boolean firstStart = startedIn != activity.getApplication();
        startedIn = activity.getApplication();
        if (!firstStart && !loadingAfterRestart) return;

        hideLoading();
        this.actionId = actionId;
        loading = new Dialog(activity);
        loading.setCancelable(false);
        loading.setContentView(new ProgressBar(activity));
        loading.show();
    }

    public void startInterstitialAvaiableForActionID(CMSActivity activity) {
        if (hideLoading()) {
            CMSMain.showInterstitialForActionID(activity, actionId);
        }
    }

    public void startInterstitialUnavaiableForActionID(CMSActivity activity) {
        hideLoading();
    }

    private boolean hideLoading() {
        if (loading == null) return false;
        loading.dismiss();
        loading = null;
        return true;
    }

    public void showConsent(final Activity activity, final String privacyPolicyUrl) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.consentTitle)
                .setMessage(R.string.consentMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMSMain.setConsent(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMSMain.setConsent(false);
                    }
                })
                .setNeutralButton(R.string.privacyPolicy, null)
                .show();
        // Set after show, so that reading the policy leaves the question open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
            }
        });
    }
}
