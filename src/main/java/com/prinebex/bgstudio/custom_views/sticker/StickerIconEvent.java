package com.prinebex.bgstudio.custom_views.sticker;

import android.view.MotionEvent;

/**
 * What a handle icon does with a touch that starts on it.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
