package com.prinebex.bgstudio.custom_views.sticker;

import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable.
 */
public class DrawableSticker extends Sticker {
    public Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
