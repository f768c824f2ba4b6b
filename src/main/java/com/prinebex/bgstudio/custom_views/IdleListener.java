/*
 * Callback reporting a view and whether it was touched.
 */
package com.prinebex.bgstudio.custom_views;

import android.view.View;

public interface IdleListener {
    public void callback(View target, boolean touched);
}
