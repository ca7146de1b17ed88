// Stand-in for the BlurView library's RenderScript algorithm (not served): it only names the algorithm.
package io.channel.libs.blurview;

import android.content.Context;

public class RenderScriptBlur {
    public RenderScriptBlur(Context context) {
    }
}
