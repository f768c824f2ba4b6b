/*
 * Static helper that returns a Scroller's current velocity, tagged for Ice Cream Sandwich or
 * newer.
 */
package com.prinebex.bgstudio.custom_views;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
