package com.zallalin.live.stickers.helpers;

import android.graphics.Bitmap;

import com.zallalin.live.stickers.R;

import java.lang.reflect.Field;

/**
 * Shared state of the app: the finished picture handed to the share screen, and the number of
 * sticker drawables in each category.
 */
public class Constants {

    public static int COUNT_EYES;
    public static int COUNT_NOSE;
    public static int COUNT_HEAD;
    public static int COUNT_LIPS;

    private static Constants instance;

    public Bitmap finishBitmap;

    public static synchronized Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /** Counts the drawables named category_n, e.g. eyes_1, eyes_2, in each category. */
    public void countMyDrawables() {
        COUNT_EYES = 0;
        COUNT_NOSE = 0;
        COUNT_HEAD = 0;
        COUNT_LIPS = 0;
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.matches("eyes_\\d+")) {
                COUNT_EYES++;
            } else if (name.matches("nose_\\d+")) {
                COUNT_NOSE++;
            } else if (name.matches("head_\\d+")) {
                COUNT_HEAD++;
            } else if (name.matches("lips_\\d+")) {
                COUNT_LIPS++;
            }
        }
    }
}
