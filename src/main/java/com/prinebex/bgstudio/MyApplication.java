/*
 * Application subclass whose attachBaseContext only calls the parent and adds nothing.
 */
package com.prinebex.bgstudio;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
