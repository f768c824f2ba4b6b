/*
 * Coordinates the editor screen's tool panels and layered views by switching between numbered edit
 * modes and wiring each panel's callbacks to the editor and the image renderer. GoToMode is the
 * single place where mode changes happen. It decides which sticker layer and mask are visible,
 * whether the background shows the blurred or the final bitmap, which tab group is selected, and
 * which toolbox slides into view. setupListeners configures the mask brush, touch forwarding, seek
 * bars and sticker handles. It routes every panel's Done, Close and item events back into GoToMode
 * or into editor methods. The current mode and active toolbox are shared state that these
 * callbacks read, for example to decide where a downloaded image goes.
 */
package com.prinebex.bgstudio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.adapters.TabRecycleAdapter;
import com.prinebex.bgstudio.custom_views.DrawingToolBoxView;
import com.prinebex.bgstudio.custom_views.ToolBoxBokeh;
import com.prinebex.bgstudio.custom_views.ToolBoxBokehSelector;
import com.prinebex.bgstudio.custom_views.ToolBoxFilter;
import com.prinebex.bgstudio.custom_views.ToolBoxSeekbar;
import com.prinebex.bgstudio.custom_views.ToolBoxTabRecycler;
import com.prinebex.bgstudio.custom_views.ToolBoxViewAbstract;
import com.prinebex.bgstudio.custom_views.sticker.BitmapStickerIcon;
import com.prinebex.bgstudio.custom_views.sticker.DeleteIconEvent;
import com.prinebex.bgstudio.custom_views.sticker.DrawableSticker;
import com.prinebex.bgstudio.custom_views.sticker.FlipHorizontallyEvent;
import com.prinebex.bgstudio.custom_views.sticker.Sticker;
import com.prinebex.bgstudio.custom_views.sticker.StickerView;
import com.prinebex.bgstudio.custom_views.sticker.ZoomIconEvent;
import com.prinebex.bgstudio.utils.Utils;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;
import java.util.Random;

public class ViewLogic {
    /**
     * Owning editor activity; supplies the image renderer's bitmaps and blur radius, and receives
     * updateBlur, updateMask and applyBokehBG calls.
     */
    EditorActivityv2 editor;

    private Activity activity;
    private RelativeLayout toolBoxMain;
    private DrawingToolBoxView toolBoxDraw;
    private ToolBoxSeekbar toolBoxBlur;
    private ToolBoxBokeh toolBoxBokehAdjust;
    private ToolBoxBokehSelector toolBoxBokehSelector;
    private DrawingView img_background;
    private DrawingView img_mask;
    private StickerView stickerView;
    private StickerView stickerViewBg;
    private StickerView sticker_viewfg;
    private ToolBoxFilter toolBoxFilter;

    /**
     * Toolbox currently slid into view; GoToMode compares it with the target panel to decide
     * whether to animate, so it must never be left pointing at a hidden panel.
     */
    public View activeToolbox;

    /**
     * Mode last passed to GoToMode; listeners read it to choose between background replacement and
     * foreground stickers, and to leave bokeh editing on a background tap.
     */
    int currentMode = EDIT_MODE.VIEW;
    int spareCounter = 0;
    ToolBoxTabRecycler toolBoxTabs;
    /**
     * Source of the random blend mode given to each newly added bokeh sticker.
     */
    Random random = new Random();

    /**
     * Integer mode identifiers understood by GoToMode; any value without a matching branch there
     * gets no toolbox assigned.
     */
    public class EDIT_MODE {
        public static final int VIEW = 0;
        public static final int DRAWING = 1;
        public static final int OVERLAY = 2;
        public static final int FILTER = 3;
        public static final int BG_CHANGER = 4;
        public static final int BOKEHEDIT = 5;
        public static final int BLUR = 6;
        public static final int STICKER = 7;
        public static final int FRAME = 8;
    }

    /**
     * Stores every view reference, wires listeners, fills the tab recycler with three content
     * groups and settles into VIEW mode.
     */
    public ViewLogic(Activity activity, EditorActivityv2 editor, RelativeLayout toolBoxMain, DrawingToolBoxView toolBoxDraw, ToolBoxSeekbar toolBoxBlur,
                     ToolBoxBokeh toolBoxBokehAdjust, ToolBoxBokehSelector toolBoxBokehSelector, DrawingView img_background, DrawingView img_mask, StickerView stickerView, StickerView stickerViewBg, StickerView sticker_viewfg,ToolBoxFilter toolBoxFilter,
                     ToolBoxTabRecycler toolBoxTabs) {

        this.sticker_viewfg = sticker_viewfg;
        this.editor = editor;
        this.activity = activity;
        this.toolBoxMain = toolBoxMain;
        this.toolBoxDraw = toolBoxDraw;
        this.toolBoxBlur = toolBoxBlur;
        this.toolBoxBokehAdjust = toolBoxBokehAdjust;
        this.toolBoxBokehSelector = toolBoxBokehSelector;
        this.img_background = img_background;
        this.img_mask = img_mask;
        this.stickerView = stickerView;
        this.stickerViewBg = stickerViewBg;
        this.toolBoxFilter = toolBoxFilter;
        this.toolBoxTabs = toolBoxTabs;

        // Listeners are registered before activeToolbox is set; they only read it later, when
        // events fire.
        setupListeners();

        // Setting the main toolbox as active first means the GoToMode(VIEW) call below finds no
        // change and runs no slide animation at startup.
        activeToolbox = toolBoxMain;

        toolBoxTabs.tabRecyclerView.style = 0;
        // Group order matters: tab index 0 is background, 1 is overlay and 2 is sticker, which
        // GoToMode relies on when it calls changeIndex.
        toolBoxTabs.tabRecyclerView.setup((AppCompatActivity) activity, new ContentData.Group[][]{
                ContentData.allStickerData.get("background"),
                ContentData.allStickerData.get("overlay"),
                ContentData.allStickerData.get("sticker"),
        });

        GoToMode(EDIT_MODE.VIEW);
    }

    /**
     * Applies one mode in a fixed sequence: sticker layer visibility, mask visibility, tab
     * selection, background bitmap, zoom reset, then the toolbox slide.
     */
    public void GoToMode(int mode) {
        // The background sticker layer exists only while choosing a new background.
        if (mode == EDIT_MODE.BG_CHANGER) {
            stickerViewBg.setVisibility(View.VISIBLE);
        } else {
            stickerViewBg.setVisibility(View.GONE);
        }


        // Bokeh stickers stay visible both in the selector (OVERLAY) and in the per-sticker adjust
        // panel (BOKEHEDIT), so a sticker remains on screen while its sliders are open.
        if (mode == EDIT_MODE.BOKEHEDIT || mode == EDIT_MODE.OVERLAY) {
            stickerView.setVisibility(View.VISIBLE);
        } else {
            stickerView.setVisibility(View.GONE);
        }

        // The mask appears fully transparent first. After 200 ms, matching the toolbox slide
        // duration, it copies the background's zoom scale and pan offset and fades to half
        // opacity. This keeps the mask from showing misaligned with the zoomed background.
        if (mode == EDIT_MODE.DRAWING) {
            img_mask.setVisibility(View.VISIBLE);
            img_mask.setAlpha(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    img_mask.setScaleFactor(img_background.getScaleFactor());
                    img_mask.setDrawingTranslationX(img_background.getDrawingTranslationX());
                    img_mask.setDrawingTranslationY(img_background.getDrawingTranslationY());
                    img_mask.setAlpha(0.5f);
                }
            }, 200);

        } else {
            img_mask.setVisibility(View.GONE);
        }

        // Background-swapping and bokeh modes show the blurred bitmap so the new layers sit over a
        // soft backdrop and select the background tab. Every other mode shows the final rendered
        // bitmap.
        if (mode == EDIT_MODE.BG_CHANGER || mode == EDIT_MODE.BOKEHEDIT || mode == EDIT_MODE.OVERLAY) {
            toolBoxTabs.tabRecyclerView.changeIndex(0); //tab change
            toolBoxTabs.tabRecyclerView.invalidate();

            img_background.setBackgroundImage(editor.imageRenderer.bmBlur);
        } else {
            img_background.setBackgroundImage(editor.imageRenderer.bmFinal);
        }

        // Only drawing mode keeps the background zoomed; leaving any other way resets it so the
        // view and the mask start aligned next time.
        if (mode != EDIT_MODE.DRAWING) {
            if (img_background.isInZoomMode()) {
                img_background.exitZoomMode();
            }
        }

        // Foreground stickers are shown only in STICKER mode and use the third tab group (sticker
        // content).
        if (mode == EDIT_MODE.STICKER) {
            sticker_viewfg.setVisibility(View.VISIBLE);

            toolBoxTabs.tabRecyclerView.changeIndex(2); //tab change
            toolBoxTabs.tabRecyclerView.invalidate();
        } else {
            sticker_viewfg.setVisibility(View.GONE);
        }

        // BG_CHANGER and STICKER share the tab toolbox; which layer receives a tapped item is
        // decided later from currentMode.
        View toolboxToActive = null;
        if (mode == EDIT_MODE.VIEW) toolboxToActive = toolBoxMain;
        if (mode == EDIT_MODE.DRAWING) toolboxToActive = toolBoxDraw;
        if (mode == EDIT_MODE.OVERLAY) toolboxToActive = toolBoxBokehSelector;
        if (mode == EDIT_MODE.BOKEHEDIT) toolboxToActive = toolBoxBokehAdjust;
        if (mode == EDIT_MODE.FILTER) toolboxToActive = toolBoxFilter;
        if (mode == EDIT_MODE.BLUR) toolboxToActive = toolBoxBlur;
        if (mode == EDIT_MODE.BG_CHANGER) toolboxToActive = toolBoxTabs;
        if (mode == EDIT_MODE.STICKER) toolboxToActive = toolBoxTabs;

        // Slides the old panel far below the screen and brings the new one to rest, both over 200
        // ms. When the panel is unchanged, for example OVERLAY to OVERLAY, nothing animates.
        if (activeToolbox != toolboxToActive) {
            activeToolbox.animate().setDuration(200).translationY(Utils.getToPx(2000));
            toolboxToActive.animate().setDuration(200).translationY(Utils.getToPx(0));
        }

        activeToolbox = toolboxToActive;
        currentMode = mode;
    }


    /**
     * Registers every panel and view callback once; called from the constructor before the first
     * GoToMode.
     */
    void setupListeners() {
        // The mask is a half-transparent black overlay painted with a black brush; erase mode
        // later switches the brush to white, so the exported drawing separates the two.
        img_mask.setAlpha(0.5f);
        img_mask.setBackgroundColor(Utils.getColor(R.color.black));
        final BrushSettings brushSettings = img_mask.getBrushSettings();
        brushSettings.setSelectedBrush(0);
        brushSettings.setSelectedBrushSize(0.1f);
        brushSettings.setColor(Color.BLACK);

        // The background view's own brush paints transparent, so touches on it leave no visible
        // strokes; it is used for zoom and pan.
        img_background.getBrushSettings().setColor(Color.TRANSPARENT);

        // While the mask is in pan mode, its touch events are also sent to the background so both
        // layers pan and zoom together. Returning false leaves the mask's own handling in place.
        img_mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (img_mask.isInZoomMode()) {
                    img_background.onTouchEvent(event);
                }
                return false;
            }
        });
        // Tapping the background while adjusting a bokeh sticker returns to the bokeh selector.
        // Returning false lets the background still process the touch.
        img_background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (stickerView.getVisibility() == View.VISIBLE) {
                    if (currentMode == EDIT_MODE.BOKEHEDIT) GoToMode(EDIT_MODE.OVERLAY);
                }
                return false;
            }
        });

        toolBoxBlur.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                GoToMode(EDIT_MODE.VIEW);
            }
        });
        toolBoxBlur.bottomBar.ivClose.setVisibility(View.GONE);

        // The label starts at the renderer's current radius; the bar is limited to 0 to 10.
        toolBoxBlur.seekBar.setProgress(editor.imageRenderer.blurRadius);
        toolBoxBlur.textView.setText(String.valueOf(editor.imageRenderer.blurRadius));
        toolBoxBlur.seekBar.setMax(10);
        toolBoxBlur.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the label follows the thumb while dragging; the costly blur runs once, in
                // onStopTrackingTouch.
                toolBoxBlur.textView.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.updateBlur(toolBoxBlur.seekBar.getProgress());
            }
        });

        // Leaving drawing mode first hides the mask and resets zoom, then hands the exported mask
        // drawing to the editor.
        toolBoxDraw.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                GoToMode(EDIT_MODE.VIEW);

                editor.updateMask(img_mask.exportDrawing());
            }
        });
        toolBoxDraw.bottomBar.ivClose.setVisibility(View.GONE);


        toolBoxBokehSelector.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int id) {
                GoToMode(EDIT_MODE.VIEW);
            }
        });
        // The slider value is halved before use, e.g. 0.4 on the slider gives a 0.2 brush.
        toolBoxDraw.onBrushSizeChanged(new DrawingToolBoxView.OnBrushSizeChanged() {
            @Override
            public void onBrushSizeChanged(float value) {
                brushSettings.setSelectedBrushSize(value / 2);
            }
        });
        toolBoxDraw.OnDrawControlTrigger(new DrawingToolBoxView.OnDrawControl() {
            @Override
            public void onClear() {
                img_mask.clear();
            }

            @Override
            public void onRedo() {
                img_mask.redo();
            }

            @Override
            public void onUndo() {
                img_mask.undo();
            }
        });
        // Drawing and erasing both leave pan mode first so strokes land on the mask; they differ
        // only in brush color, black to draw and white to erase. Pan mode enters zoom mode, which
        // the mask touch listener forwards to the background.
        toolBoxDraw.onStateChanged(new DrawingToolBoxView.OnStateChanged() {
            @Override
            public void onStateChanged(int state) {
                if (state == DrawingToolBoxView.STATE_DRAW) {
                    if (img_mask.isInZoomMode()) {
                        img_mask.exitZoomMode();
                    }
                    brushSettings.setColor(Color.BLACK);
                }
                if (state == DrawingToolBoxView.STATE_ERASE) {
                    if (img_mask.isInZoomMode()) {
                        img_mask.exitZoomMode();
                    }
                    brushSettings.setColor(Color.WHITE);
                }
                if (state == DrawingToolBoxView.STATE_PAN) {
                    img_mask.enterZoomMode();
                }
            }
        });

        // Handles shown on a selected bokeh sticker: delete, scale and horizontal flip, each bound
        // to its own icon event.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(editor, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(editor, R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(editor, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Of the sticker callbacks, only a click has an effect: it opens the adjust panel for the
        // clicked sticker.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                //update toolbox (if exist)
                GoToMode(EDIT_MODE.BOKEHEDIT);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });


        // Closing the adjust panel returns to the selector rather than to VIEW, so more bokeh
        // stickers can be added.
        toolBoxBokehAdjust.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int id) {
                GoToMode(EDIT_MODE.OVERLAY);
            }
        });
        // Done asks the editor to apply the bokeh layer but leaves the mode unchanged.
        toolBoxBokehAdjust.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                editor.applyBokehBG();
            }
        });

        // A chosen bokeh item becomes a fully opaque sticker with a blend mode of 0 or 1 picked at
        // random, then the adjust panel opens for it.
        toolBoxBokehSelector.onItemClicked(new ToolBoxBokehSelector.OnItemClicked() {
            @Override
            public void onItemClicked(ContentData.BokehItem bokehItem) {
                BitmapStickerIcon icon = new BitmapStickerIcon(ContextCompat.getDrawable(editor, bokehItem.img_id), 0);
                icon.blend_mode = random.nextInt(2);
                icon.alpha = 255;

                stickerView.addSticker(icon);

                GoToMode(EDIT_MODE.BOKEHEDIT);
            }
        });

        // Color and blur edits apply to the selected sticker only; with no selection
        // getCurrentSticker is null and the change is ignored.
        toolBoxBokehAdjust.onColorChanged(new ToolBoxBokeh.OnColorChanged() {
            @Override
            public void onColorChanged(int color) {
                DrawableSticker currentSticker = (DrawableSticker) stickerView.getCurrentSticker();
                if (currentSticker != null) {
                    currentSticker.color = color;

                    refreshSticker(currentSticker);
                }
            }
        });

        toolBoxBokehAdjust.onBlurChanged(new ToolBoxBokeh.OnBlurChanged() {
            @Override
            public void onBlurChanged(int blur) {
                DrawableSticker currentSticker = (DrawableSticker) stickerView.getCurrentSticker();
                if (currentSticker != null) {
                    currentSticker.blur = blur;

                    refreshSticker(currentSticker);
                }
            }
        });


        // Opacity is written straight to the sticker's alpha; invalidate forces the sticker view
        // to redraw with it.
        toolBoxBokehAdjust.onOpacityChanged(new ToolBoxBokeh.OnOpacityChanged() {
            @Override
            public void onOpacityChanged(int opacity) {
                DrawableSticker currentSticker = (DrawableSticker) stickerView.getCurrentSticker();
                if (currentSticker != null) {
                    currentSticker.alpha = opacity;
                    stickerView.invalidate();
                }
            }
        });

        toolBoxBokehSelector.bottomBar.ivClose.setVisibility(View.GONE);
        toolBoxBokehSelector.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int id) {
            }
        });
        // Unlike the adjust panel's Done, this does not leave OVERLAY mode.
        toolBoxBokehSelector.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                editor.applyBokehBG();
            }
        });

        toolBoxFilter.bottomBar.ivClose.setVisibility(View.GONE);
        toolBoxFilter.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                GoToMode(EDIT_MODE.VIEW);
            }
        });

        //bg changer
        toolBoxTabs.bottomBar.setText(activity.getString(R.string.bg_change));
        toolBoxTabs.bottomBar.ivClose.setVisibility(View.GONE);
        toolBoxTabs.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int id) {
                toolBoxTabs.show();
            }
        });
        // Done also shows the tab list again, since a successful download hides it, so the next
        // visit starts with the list visible.
        toolBoxTabs.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                GoToMode(EDIT_MODE.VIEW);
                toolBoxTabs.show();
            }
        });
        // Each tapped item shows a loading indicator on its cell, then downloads the full image.
        // Only BG_CHANGER and STICKER modes start a download; the indicator is hidden on either
        // failure or success.
        toolBoxTabs.tabRecyclerView.onItemClicked(new TabRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final TabRecycleAdapter.MyViewHolder holder, int postion, int page, ContentData.StickerItemData itemData) {
                holder.skinKitView.setVisibility(View.VISIBLE);

                // Background replacement keeps at most one sticker: the list is cleared before the
                // new image is added, and the tab list hides to reveal the result.
                if (currentMode == EDIT_MODE.BG_CHANGER) {
                    Glide.with(activity)
                            .asBitmap()
                            .load(ContentData.getFullUrl(itemData.id)).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            holder.skinKitView.setVisibility(View.GONE);
                            Toasty.error(activity, "Cannot download image, please check your network connection!").show();
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            final BitmapStickerIcon icon = new BitmapStickerIcon(new BitmapDrawable(activity.getResources(), resource), 0);
                            holder.skinKitView.setVisibility(View.GONE);
                            icon.blend_mode = ContentData.BLEND_MODE.NORMAL;
                            icon.alpha = 255;

                            stickerViewBg.stickers.clear();
                            stickerViewBg.addSticker(icon);
                            toolBoxTabs.hide();
                        }
                    });
                } else if (currentMode == EDIT_MODE.STICKER) {
                    Glide.with(activity)
                            .asBitmap()
                            .load(ContentData.getFullUrl(itemData.id)).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            holder.skinKitView.setVisibility(View.GONE);
                            Toasty.error(activity, "Cannot download image, please check your network connection!").show();
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            final BitmapStickerIcon icon = new BitmapStickerIcon(new BitmapDrawable(activity.getResources(), resource), 0);
                            holder.skinKitView.setVisibility(View.GONE);
                            icon.blend_mode = ContentData.BLEND_MODE.NORMAL;
                            icon.alpha = 255;

                            sticker_viewfg.addSticker(icon);
                            toolBoxTabs.hide();
                        }
                    });
                }
            }
        });
    }

    void refreshSticker(DrawableSticker currentSticker) {

    }
}
