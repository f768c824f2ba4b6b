/*
 * Builds the drawing tool strip: it inflates toolbox_draw, then wires the brush, eraser and pan
 * buttons to one shared tool state, and the undo, redo and width controls to listeners the host
 * registers. Each tool button passes true to Utils.setButton for itself and false for the other
 * two, then sets stateCurrent. It reports to OnStateChanged only when the new state differs from
 * prevState, which then follows it. Pan works as a toggle that remembers the tool it replaced. The
 * host must register OnStateChanged, OnDrawControl and OnBrushSizeChanged before the user touches
 * those controls, because the handlers call them directly.
 */
package com.prinebex.bgstudio.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.prinebex.bgstudio.R;
import com.prinebex.bgstudio.draw.widget.CircleView;
import com.prinebex.bgstudio.utils.Utils;

public class DrawingToolBoxView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Tool codes passed to OnStateChanged; the buttons in this class only produce draw, erase and
     * pan.
     */
    public static int STATE_ERASE = 1;
    public static int STATE_DRAW = 0;
    public static int STATE_PAN = 2;
    public static int STATE_UNDO = 3;
    public static int STATE_REDO = 4;
    public static int STATE_CHANGE_BLUR = 5;
    public ImageView iv_eraser;
    public ImageView iv_undo;
    public ImageView iv_redo;
    public ImageView iv_brush;
    public ImageView iv_pan;
    public SeekBar seekBar_width;
    CircleView circleView;
    /**
     * Active tool code; it starts as STATE_DRAW through the chained initializer on prevState.
     */
    public int stateCurrent;
    public OnDrawControl onDrawControl;
    public OnBrushSizeChanged onBrushSizeChanged;
    public OnBlurRadiusSizeChanged onBlurRadiusSizeChanged;
    public OnStateChanged onStateChanged;
    public ToolBoxViewAbstract bottomBar;
    /**
     * Last state reported to OnStateChanged; the handlers compare against it, so a second tap on
     * the tool that is already active sends no event.
     */
    private int prevState = stateCurrent = STATE_DRAW;
    // The tool that a second pan tap returns to.
    private int stateBeforePan = STATE_DRAW;

    public DrawingToolBoxView(Context context) {
        super(context);
        initViews();
    }

    public DrawingToolBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DrawingToolBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DrawingToolBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Registers the receiver for undo, redo and the eraser long-press clear.
     */
    public void OnDrawControlTrigger(OnDrawControl listener) {
        onDrawControl = listener;
    }

    void initViews() {

        View view = inflate(getContext(), R.layout.toolbox_draw, this);
        // circleView previews the brush size, and the seek bar sets its radius.
        circleView = (CircleView) view.findViewById(com.prinebex.background.cutout.R.id.circle_view_width);
        circleView.setColor(Color.WHITE);

        bottomBar = view.findViewById(R.id.bottomBar);

        iv_undo = (ImageView) view.findViewById(com.prinebex.background.cutout.R.id.image_draw_undo);
        iv_redo = (ImageView) view.findViewById(com.prinebex.background.cutout.R.id.image_draw_redo);
        iv_eraser = (ImageView) view.findViewById(com.prinebex.background.cutout.R.id.image_draw_eraser);
        iv_pan = view.findViewById(R.id.image_lock_draw);
        iv_brush = view.findViewById(com.prinebex.background.cutout.R.id.image_draw_width);

        seekBar_width = (SeekBar) view.findViewById(com.prinebex.background.cutout.R.id.seekBar_width);
        seekBar_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview radius scales with progress, so progress 70 gives radius 50; while
                // dragging, the bottom bar shows the raw progress value.
                circleView.setCircleRadius(progress / 1.4f);
                bottomBar.setText("Brush size: " + String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Size is reported only when the drag ends, as a fraction of the bar's range:
                // progress 25 of max 100 gives 0.25. Half a second later the bottom bar text
                // returns to the edit_object_mask string.
                float scale = (float) seekBar.getProgress() / (float) seekBar.getMax();
                onBrushSizeChanged.onBrushSizeChanged(scale);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomBar.setText(getContext().getString(R.string.edit_object_mask));
                    }
                }, 500);
            }
        });
        // Brush is the starting tool, matching the initial STATE_DRAW in stateCurrent.
        Utils.setButton(iv_brush, true);

        iv_eraser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Utils.setButton(iv_eraser, true);
                Utils.setButton(iv_pan, false);
                Utils.setButton(iv_brush, false);
                stateCurrent = STATE_ERASE;
                if (prevState != stateCurrent)
                    onStateChanged.onStateChanged(stateCurrent);
                prevState = stateCurrent;

            }
        });
        // A long press on the eraser clears the drawing through onClear. Returning false leaves
        // the press unconsumed, so the click listener still runs on release and selects the
        // eraser.
        iv_eraser.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onDrawControl.onClear();
                return false;
            }
        });


        iv_undo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onDrawControl.onUndo();
            }
        });
        iv_redo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onDrawControl.onRedo();

            }
        });
        iv_brush.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setButton(iv_eraser, false);
                Utils.setButton(iv_pan, false);
                Utils.setButton(iv_brush, true);
                stateCurrent = STATE_DRAW;
                if (prevState != stateCurrent)
                    onStateChanged.onStateChanged(stateCurrent);
                prevState = stateCurrent;
            }
        });

        iv_pan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                panclick();
            }
        });


    }

    public void hidePanel() {

    }

    public void onBlurRadiusSizeChanged(OnBlurRadiusSizeChanged listener) {
        onBlurRadiusSizeChanged = listener;
    }

    public void onBrushSizeChanged(OnBrushSizeChanged listener) {
        onBrushSizeChanged = listener;
    }

    /**
     * Empty, like the seek bar callbacks below; the buttons and seek bar use the anonymous
     * listeners set in initViews.
     */
    public void onClick(View arg0) {

    }

    public void onProgressChanged(SeekBar arg0, int value, boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStateChanged(OnStateChanged listener) {
        onStateChanged = listener;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Toggles pan. Leaving pan restores the eraser if it was active before, otherwise the brush,
     * and always notifies because the new state is never STATE_PAN. Entering pan saves the current
     * tool first, so eraser, then pan, then pan again returns to the eraser.
     */
    public void panclick() {

        if (stateCurrent == STATE_PAN) {
            if (stateBeforePan == STATE_ERASE) {
                Utils.setButton(iv_eraser, true);
                Utils.setButton(iv_pan, false);
                Utils.setButton(iv_brush, false);
                stateCurrent = STATE_ERASE;
            } else {
                Utils.setButton(iv_eraser, false);
                Utils.setButton(iv_pan, false);
                Utils.setButton(iv_brush, true);
                stateCurrent = STATE_DRAW;
            }

            onStateChanged.onStateChanged(stateCurrent);
            prevState = stateCurrent;
        } else {

            Utils.setButton(iv_eraser, false);
            Utils.setButton(iv_pan, true);
            Utils.setButton(iv_brush, false);
            stateBeforePan = stateCurrent;
            stateCurrent = STATE_PAN;
            if (prevState != stateCurrent)
                onStateChanged.onStateChanged(stateCurrent);
            prevState = stateCurrent;
        }
    }

    public void showPanel() {

    }

    public interface OnBlurRadiusSizeChanged {
        void onBlurRadiusSizeChanged(int size);
    }

    public interface OnBrushSizeChanged {
        void onBrushSizeChanged(float scale);
    }

    /**
     * Called directly by the undo and redo taps and by the eraser long press; these actions do not
     * change the tool state here.
     */
    public interface OnDrawControl {

        void onClear();

        void onRedo();

        void onUndo();
    }

    /**
     * Receives the tool code each time the active tool changes.
     */
    public interface OnStateChanged {
        void onStateChanged(int state);
    }
}
