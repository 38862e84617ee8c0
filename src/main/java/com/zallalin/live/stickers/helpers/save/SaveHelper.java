/*
 * Saves a bitmap as a PNG file in an app-named folder under the public Pictures directory. save
 * checks the storage permission and either writes at once or asks for it. When it asks, the
 * activity must forward the answer to onRequestPermissionsResult, which then writes or reports
 * failure. write encodes on a new thread and posts the outcome back to the main looper, where the
 * media scanner is told of the new file; writePng is also used by the share path.
 */
package com.zallalin.live.stickers.helpers.save;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zallalin.live.stickers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a picture as a PNG into the public Pictures folder, asking for the storage permission
 * first when it is not granted.
 */
public class SaveHelper {

    /**
     * saveStart is called on the thread that called save or forwarded the permission result;
     * saveFinish and saveFailed always arrive on the main thread.
     */
    public interface ISaveHelperInterface {
        void saveStart();
        void saveFinish();
        void saveFailed();
    }

    /**
     * Results with any other request code are ignored, so the activity can forward every
     * permission result here.
     */
    private static final int REQUEST_CODE = 4101;

    private final Activity activity;
    private final ISaveHelperInterface listener;
    /**
     * Kept from save until the write runs, which can be after the permission prompt returns.
     */
    private Bitmap bitmap;

    public <A extends Activity & ISaveHelperInterface> SaveHelper(A activity) {
        this.activity = activity;
        this.listener = activity;
    }

    public void save(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            write();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        // An empty result array, as when the prompt is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            write();
        } else {
            listener.saveFailed();
        }
    }

    /** Writes off the main thread; the listener hears back on it. */
    private void write() {
        listener.saveStart();
        final Handler main = new Handler(Looper.getMainLooper());
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    dir.mkdirs();
                    // createTempFile picks a name that no earlier save holds.
                    file = File.createTempFile("sticker_", ".png", dir);
                    writePng(bitmap, file);
                } catch (IOException e) {
                    // Removes a partly written file, so a failed encode leaves nothing in the
                    // folder.
                    if (file != null) file.delete();
                    file = null;
                }
                final File saved = file;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved == null) {
                            listener.saveFailed();
                            return;
                        }
                        MediaScannerConnection.scanFile(activity, new String[]{saved.getAbsolutePath()}, new String[]{"image/png"}, null);
                        listener.saveFinish();
                    }
                });
            }
        }).start();
    }

    public static void writePng(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returning false is turned into an IOException, so both callers handle it
            // like a write error; the quality of 100 has no effect on lossless PNG.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
        }
    }
}
