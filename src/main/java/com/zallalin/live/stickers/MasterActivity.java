/*
 * A base activity that the screens extend to get shared CMS ad handling, runtime permission
 * prompts and a one-time start hook. A CMS banner is placed into a layout container found by the
 * id name "adView", and is hidden again when the banner becomes unavailable. A single permission
 * request at a time is tracked in fields, and those fields are read back by the result callbacks.
 * Interstitial, consent and CMS-start events go on to the LoadingManagerNEW singleton. Subclasses
 * react by overriding onFirstInit, onRequestedPermission and onDeniedPermission.
 */
package com.zallalin.live.stickers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.zallalin.live.stickers.helpers.LoadingManagerNEW;

public class MasterActivity extends CMSActivity {

    RelativeLayout adView;
    /**
     * Set in onCreate and cleared after the first focus change, so onFirstInit runs once per
     * created instance; a recreated activity runs it again.
     */
    boolean firstInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Fires on the first focus change whatever hasFocus is, so a first change to false also
        // triggers the hook.
        if (firstInit){
            onFirstInit();
            firstInit = false;
        }
    }

    /**
     * Empty hook for subclasses, called once from onWindowFocusChanged.
     */
    protected void onFirstInit() {
    }

    /**
     * Looks the name up among drawables of this package; a name with no matching drawable gives 0.
     */
    public int getRes(String resName){
        return this.getResources().getIdentifier(resName, "drawable", this.getPackageName());
    }

    @Override
    public void bannerAvaiableForActionID(String actionId) {
        // The banner is fetched for the action id in the cms_banner string resource, not for the
        // actionId argument, which only reaches super.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, this.getString(R.string.cms_banner));

        // Looked up by id name, so a layout without an "adView" id gets null here and the banner
        // is skipped. Clearing the container first keeps at most one banner in it.
        adView = findViewById(getResources().getIdentifier("adView", "id", getPackageName()));
        if (banner != null && adView != null) {
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(banner);
            adView.requestFocus();
        }

        super.bannerAvaiableForActionID(actionId);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionId) {
        // adView is only set once bannerAvaiableForActionID has run, so an earlier call does
        // nothing.
        if (adView != null){
            adView.setVisibility(View.GONE);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="PERMISSION">
    public interface IPermissionInterface {
        void permissionAllowed();
        void permissionDenied();
    }

    /**
     * These five fields describe the pending request; onRequestPermissionsResult and
     * onActivityResult compare against permissionCode and reuse the texts.
     */
    IPermissionInterface permissionListener;
    private String permission;
    private int permissionCode;
    private String message;
    private String settingsMessage;

    /**
     * Only one request is tracked at a time; a second call replaces the listener, permission and
     * code of the first. message and settingsMessage must be non-null because equals is called on
     * them, and an empty string falls back to the storage texts.
     */
    public void checkPermision(String permission, int permissionCode, String message, String settingsMessage, IPermissionInterface permissionListener) {
        this.permissionListener = permissionListener;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.settingsMessage = settingsMessage;

        if (this.message.equals("")) {
            this.message = getString(R.string.permission_storage);
        }
        if (this.settingsMessage.equals("")) {
            this.settingsMessage = getString(R.string.no_storage_permission);
        }

        // When the permission is already granted, the hook and listener run at once inside this
        // call; otherwise the answer comes later through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
        } else {
            onRequestedPermission();
            if (permissionListener != null) {
                permissionListener.permissionAllowed();
            }
        }
    }

    protected void onRequestedPermission() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array gives no callback at all, and only the first entry is read because
        // a single permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Results whose code differs from the stored permissionCode are ignored.
                if (requestCode == permissionCode) {
                    onRequestedPermission();
                    if (permissionListener != null) {
                        permissionListener.permissionAllowed();
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == permissionCode) {
                    // True means the user may be asked again, so "yes" repeats the request and the
                    // answer comes back into this method. False leads to the settings dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                        b.setTitle(getString(R.string.permission_denied));
                        b.setMessage(message);
                        b.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MasterActivity.this, new String[]{permission}, permissionCode);
                            }
                        });
                        b.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission();

                                if (permissionListener != null) {
                                    permissionListener.permissionDenied();
                                }
                            }
                        });
                        b.show();
                    } else {
                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                        b.setTitle(getString(R.string.permission_denied));
                        b.setMessage(settingsMessage);
                        b.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // The settings screen is started with permissionCode so that
                                // onActivityResult recognises the return.
                                startActivityForResult(intent, permissionCode);
                            }
                        });
                        b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission();

                                if (permissionListener != null) {
                                    permissionListener.permissionDenied();
                                }
                            }
                        });
                        b.show();
                    }
                }
            }
        }
    }

    protected void onDeniedPermission() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the WRITE_EXTERNAL_STORAGE state is checked here, and only onRequestedPermission
        // runs; the listener is not called, and a permission that is still missing gives no
        // callback.
        if (requestCode == permissionCode) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission();
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="INTERSTITIAL START">
    @Override
    public void startInterstitialAvaiableForActionID(String actionId) {
        super.startInterstitialAvaiableForActionID(actionId);
        // super runs first, then the loading manager is told with this activity.
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionId) {
        super.startInterstitialUnavaiableForActionID(actionId);
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CMS">
    @Override
    public void onNeedConsent() {
        // The consent flow gets the privacy policy URL from the privacyPolicyUrl string resource.
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl));
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // Passes the loadingAfterRestart flag and the cms_app_start action id to the loading
        // manager.
        LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_app_start));
    }
    // </editor-fold>
}
