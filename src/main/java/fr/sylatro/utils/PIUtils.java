/*
 * Stateless static helper for turning sizes into pixels.
 */
package fr.sylatro.utils;

import android.content.Context;
import android.util.TypedValue;

public class PIUtils {

    /**
     * Converts a size in dp into pixels for the screen density.
     */
    public static int getValueInDP(Context context, int value) {
        // Example: 150 dp on a screen with density 2.0 gives 300 pixels. The cast truncates the
        // result rather than rounding it.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
