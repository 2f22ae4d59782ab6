/*
 * Stand-in for the RenderScript blur algorithm that goes with the app's BlurView (shipped with its
 * Vitamio pieces, not served here). RenderScript does not run here, so it only names the choice.
 */
package io.vov.vitamio.widget.blureview.supper;

import android.content.Context;

public class SupportRenderScriptBlur {

    public SupportRenderScriptBlur(Context context) {
    }
}
