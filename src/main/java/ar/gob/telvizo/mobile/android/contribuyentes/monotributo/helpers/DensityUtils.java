package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import android.content.Context;

/**
 * Converts between density-independent units and pixels of the device's screen.
 */
public class DensityUtils {

    /**
     * Pixels for the given dp on this screen, e.g. 16 dp is 32 px at density 2.0. The result is not
     * rounded; callers cast or round it.
     */
    public static float convertDpToPixel(float dp, Context context) {
        // Density is the scale over the 160 dpi baseline, so at density 1.5, 10 dp becomes 15 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
