/*
 * Converts dp to pixels by scaling with the screen density over the 160 dpi baseline; for example,
 * 10 dp on a 320 dpi screen is 20 px.
 */
package jp.com.lorrovia.jrfbilling.merchant.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class Util {

    public static float dpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
