package com.prinebex.bgstudio.custom_views;

import android.graphics.Path;

/**
 * One stroke of PaintView: its path and the brush settings it was drawn with.
 */
public class FingerPath {

    public int color;
    public boolean emboss;
    public boolean blur;
    public int strokeWidth;
    public Path path;
    public float alpha;

    public FingerPath(int color, boolean emboss, boolean blur, int strokeWidth, Path path, float alpha) {
        this.color = color;
        this.emboss = emboss;
        this.blur = blur;
        this.strokeWidth = strokeWidth;
        this.path = path;
        this.alpha = alpha;
    }
}
