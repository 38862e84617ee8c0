/*
 * Starts the app: it measures the screen into static fields, starts the CMS with the server and
 * cross flags, then has Constants count its drawables and raises four of its counts by one.
 */
package com.zallalin.live.stickers;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cms.CMSMain;
import com.zallalin.live.stickers.helpers.Constants;

public class UIApplication extends MultiDexApplication {
    public static double screenInches;
    public static double inches;
    public static float scale;
    public static float WIDTH;
    public static float HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        screenInches = getScreenSizeInInches(this.getApplicationContext());

        CMSMain.startCMS(this.getResources().getBoolean(R.bool.server), this.getResources().getBoolean(R.bool.cross));

        Constants.getInstance().countMyDrawables();

        // Each of these counts ends one higher than countMyDrawables left it.
        Constants.COUNT_EYES++;
        Constants.COUNT_NOSE++;
        Constants.COUNT_HEAD++;
        Constants.COUNT_LIPS++;
    }

    /**
     * Besides returning the diagonal, this method sets inches, scale, WIDTH and HEIGHT as a side
     * effect. For example, 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16)
     * is about 4.59.
     */
    public static double getScreenSizeInInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double wi = (double) width / (double) dm.densityDpi;
        double hi = (double) height / (double) dm.densityDpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        inches = Math.sqrt(widthPixels * widthPixels + heightPixels * heightPixels) / metrics.densityDpi;

        scale = metrics.density;

        // Example: a density of 2.0 becomes 4.0 above 9 inches and 3.0 above 6 inches, and stays
        // 2.0 otherwise.
        if (inches > 9) {
            scale *= 2;
        } else if (inches > 6) {
            scale *= 1.5;
        }

        Display display = wm.getDefaultDisplay();
        UIApplication.WIDTH = display.getWidth();
        UIApplication.HEIGHT = display.getHeight();

        return Math.sqrt(x + y);
    }

}
