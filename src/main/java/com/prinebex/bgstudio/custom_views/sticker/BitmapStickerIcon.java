package com.prinebex.bgstudio.custom_views.sticker;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A drawable sticker that can also serve as a handle icon at one corner of the selected sticker
 * (gravity 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) with an event that acts on it.
 */
public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {
    int gravity;
    /** Where the icon is centred, in view pixels, set when it is drawn. */
    float x, y;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionUp(stickerView, event);
    }
}
