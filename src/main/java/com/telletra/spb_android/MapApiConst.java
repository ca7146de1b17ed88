/*
 * Shared map helpers. PixelFromDP rounds half up, so 10 dp at density 2.75 gives 27.5 + 0.5, which
 * is 28.
 */
package com.telletra.spb_android;

import android.content.Context;

/** 지도 화면 공용 값 */
public class MapApiConst {

    /** dp 값을 화면 밀도에 맞춘 픽셀 수로 바꾼다. */
    public static int PixelFromDP(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
