// Stand-in for DrawingView's BrushSettings: the colour and size of the one round brush.
package com.raed.drawingview.brushes;

import android.graphics.Color;

public class BrushSettings {

    private int color = Color.BLACK;
    private float selectedBrushSize = 0.1f;

    /**
     * There is one brush here, a round pen, whatever the index.
     */
    public void setSelectedBrush(int brush) {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The brush width as a fraction: 1 is a quarter of the view's shorter side on screen.
     */
    public float getSelectedBrushSize() {
        return selectedBrushSize;
    }

    public void setSelectedBrushSize(float size) {
        selectedBrushSize = size;
    }
}
