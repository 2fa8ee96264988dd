/*
 * Converts sizes in dp to screen pixels, using the display metrics of the Context kept since
 * construction.
 */
package com.telrania.emojimaker.stickers.photoeditor.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DpConverter {
    private Context context;

    public DpConverter(Context context){
        this.context = context;
    }

    //convert dp to pixels
    public float toPixels(int dp){
        Resources r = context.getResources();
        // The value is scaled by display density, so 10 dp at density 2.0 gives 20.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
