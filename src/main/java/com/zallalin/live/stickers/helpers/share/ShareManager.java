/*
 * Shares the finished picture with one chosen app through an ACTION_SEND intent. initShareManager
 * must run first, storing the activity, picture and texts. shareViaSocialNetworks then checks that
 * the app exists, writes the picture to the cache and starts the app. The activity's onResume must
 * call onResume here, which reports the share as done once the user returns.
 */
package com.zallalin.live.stickers.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zallalin.live.stickers.R;
import com.zallalin.live.stickers.helpers.save.SaveHelper;

import java.io.File;
import java.io.IOException;

/**
 * Hands the picture to one app (Instagram, Facebook, Twitter) and reports the end of the share
 * when the user comes back.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String message);
    }

    private static ShareManager instance;

    private Activity activity;
    private IShareTaskStatus listener;
    private Bitmap bitmap;
    private String link;
    private String message;
    private String title;
    private String sharingTo;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public <A extends Activity & IShareTaskStatus> void initShareManager(A activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.listener = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    public void shareViaSocialNetworks(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.setPackage(packageName);
        // No activity of that package accepts image/png sends, so the share ends at once as a
        // failure and nothing is recorded in sharingTo.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onShareTaskFinished(false, activity.getString(R.string.appNotInstalled));
            return;
        }

        // A fixed name, so each share overwrites the previous cache file; the FileProvider
        // registered under the authority below must cover this cache/share path, or getUriForFile
        // throws.
        File file = new File(new File(activity.getCacheDir(), "share"), "sticker.png");
        try {
            file.getParentFile().mkdirs();
            SaveHelper.writePng(bitmap, file);
        } catch (IOException e) {
            listener.onShareTaskFinished(false, activity.getString(R.string.shareFailed));
            return;
        }

        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Set only after every check has passed, so onResume reports only shares that actually
        // started.
        sharingTo = packageName;
        activity.startActivity(intent);
    }

    /** Called on every resume of the screen: ends a share under way, if any. */
    public void onResume() {
        if (sharingTo == null) return;
        String sharedTo = sharingTo;
        sharingTo = null;
        // Success is assumed on return, and the message passed is the target package name rather
        // than a user-facing text.
        listener.onShareTaskFinished(true, sharedTo);
    }
}
