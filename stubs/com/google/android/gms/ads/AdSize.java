// Stand-in for Google Mobile Ads SDK 19.x: a banner size in dp; a negative width is the screen's full
// width and a negative height the smart banner's height for the screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "LARGE_BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "MEDIUM_RECTANGLE");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "FULL_BANNER");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "LEADERBOARD");
    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "SMART_BANNER");
    public static final AdSize FLUID = new AdSize(-3, -4, "FLUID");

    private final int width;
    private final int height;
    private final String name;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width < 0 ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dp = height;
        if (dp < 0) {
            float screen_height_dp = metrics.heightPixels / metrics.density;
            dp = screen_height_dp <= 400 ? 32 : (screen_height_dp <= 720 ? 50 : 90);
        }
        return Math.round(dp * metrics.density);
    }

    @Override
    public String toString() {
        // Gives the constant's name, such as BANNER, or width x height for a custom size, whereas
        // the SDK gives its own format string, such as 320x50_mb.
        return name;
    }
}
