/*
 * Converts a dp count to an int pixel size, using a fixed 2x factor that is then scaled by screen
 * density.
 */
package com.alipay.mobile.artvc.utils.floating;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;

public class Tool {

    private static final String TAG = "floatingManager:Tool";

    public static int get_dp(int dp){

        float px = dp * 2 + 0.5f;

        final float scale = ContextUtility.getContext().getApplicationContext().getResources().getDisplayMetrics().density;

        Log.I(TAG, "density = " + scale );

        // Density up to 3 scales by 0.75, above 3.5 by 1.25, and in between keeps 2x; for example,
        // 118 gives 236.5, then 177 at density 2.75.
        if(scale <= 3.0f){
            px = (float) (px * 0.75);
            Log.I(TAG, "dp * 0.75");
        }else if(scale > 3.5){
            px = (float) (px * 1.25);
            Log.I(TAG, "dp * 1.25");
        }

        Log.I(TAG, "px = " + dp + " dp = " + px);
        return (int) px;
    }
}
