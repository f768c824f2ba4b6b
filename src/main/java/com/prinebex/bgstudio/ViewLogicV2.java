package com.prinebex.bgstudio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.adapters.TabRecycleAdapter;
import com.prinebex.bgstudio.custom_views.DrawingToolBoxView;
import com.prinebex.bgstudio.custom_views.ToolBoxAdjust;
import com.prinebex.bgstudio.custom_views.ToolBoxBokeh;
import com.prinebex.bgstudio.custom_views.ToolBoxBokehSelector;
import com.prinebex.bgstudio.custom_views.ToolBoxFilter;
import com.prinebex.bgstudio.custom_views.ToolBoxTabRecycler;
import com.prinebex.bgstudio.custom_views.ToolBoxTwoSeekbar;
import com.prinebex.bgstudio.custom_views.ToolBoxViewAbstract;
import com.prinebex.bgstudio.custom_views.sticker.BitmapStickerIcon;
import com.prinebex.bgstudio.custom_views.sticker.DeleteIconEvent;
import com.prinebex.bgstudio.custom_views.sticker.FlipHorizontallyEvent;
import com.prinebex.bgstudio.custom_views.sticker.Sticker;
import com.prinebex.bgstudio.custom_views.sticker.StickerView;
import com.prinebex.bgstudio.custom_views.sticker.ZoomIconEvent;
import com.prinebex.bgstudio.utils.Utils;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;

/**
 * ViewLogic for EditorActivityv2: all layers live in one StickerView (index 0 "bg", index 1 "fg"),
 * the mask is edited on drawingView over the photo in maskDrawingView, and the four content rows
 * share one tab toolbox.
 */
public class ViewLogicV2 {
    private EditorActivityv2 activity;
    private RelativeLayout toolBoxMain;
    private DrawingToolBoxView toolBoxDraw;
    private ToolBoxBokeh toolBoxBokeh;
    private ToolBoxBokehSelector toolBoxBokehSelector;
    private ToolBoxTwoSeekbar toolBoxBlur;
    private ToolBoxTabRecycler toolBoxTabs;
    private ToolBoxAdjust toolBoxAdjust;
    private StickerView stickerView;
    private ImageView btnBlend;
    public DrawingView maskDrawingView;
    public DrawingView drawingView;

    public View activeToolbox;

    /**
     * Holds one of the EDIT_MODE values and is written only at the end of GoToMode.
     */
    public int mode = 0;

    // Rows of ContentData.allStickerData in tab order: changeIndex(i) shows ROWS[i], and a layer
    // added from that row is tagged ROWS[i].
    static final String[] ROWS = {"background", "overlay", "sticker", "frame"};

    /**
     * BG_CHANGER, OVERLAY, STICKER and FRAME use rows 0, 1, 2 and 3 of ROWS; the numeric order of
     * these values does not follow the rows.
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
     * All views must already be inflated, because setupListeners dereferences them straight away.
     * toolBoxFilter is null in v2 (mode 3 uses ToolBoxAdjust), and the layer and save buttons are
     * handled by the activity's own click listener; only the blend button is used here.
     */
    public ViewLogicV2(EditorActivityv2 activity, RelativeLayout toolBoxMain, DrawingToolBoxView toolBoxDraw, ToolBoxBokeh toolBoxBokeh,
                       ToolBoxBokehSelector toolBoxBokehSelector, ToolBoxFilter toolBoxFilter, ToolBoxTwoSeekbar toolBoxBlur,
                       ToolBoxTabRecycler toolBoxTabs, ToolBoxAdjust toolBoxAdjust, StickerView stickerView,
                       ImageView btnLayerUp, ImageView btnLayerDown, ImageView btnSelectLayer, ImageView btnBlend, ImageView btnSave,
                       DrawingView maskDrawingView, DrawingView drawingView) {

        this.activity = activity;
        this.toolBoxMain = toolBoxMain;
        this.toolBoxDraw = toolBoxDraw;
        this.toolBoxBokeh = toolBoxBokeh;
        this.toolBoxBokehSelector = toolBoxBokehSelector;
        this.toolBoxBlur = toolBoxBlur;
        this.toolBoxTabs = toolBoxTabs;
        this.toolBoxAdjust = toolBoxAdjust;
        this.stickerView = stickerView;
        this.btnBlend = btnBlend;
        this.maskDrawingView = maskDrawingView;
        this.drawingView = drawingView;

        setupListeners();

        // Set before GoToMode(VIEW) so the first call has a toolbox to compare with; since it
        // already equals toolBoxMain, nothing animates at start.
        activeToolbox = toolBoxMain;

        toolBoxTabs.tabRecyclerView.style = 0;
        // The groups must follow ROWS, because the row index becomes the tag of a layer added from
        // it.
        toolBoxTabs.tabRecyclerView.setup(activity, new ContentData.Group[][]{
                ContentData.allStickerData.get(ROWS[0]),
                ContentData.allStickerData.get(ROWS[1]),
                ContentData.allStickerData.get(ROWS[2]),
                ContentData.allStickerData.get(ROWS[3]),
        });

        GoToMode(EDIT_MODE.VIEW);
    }

    /**
     * Single switch point for the editor UI, as in ViewLogic: the layers for the new mode are set
     * first, then the matching toolbox is animated in and mode is recorded last.
     */
    public void GoToMode(int mode) {
        if (mode == EDIT_MODE.DRAWING) {
            maskDrawingView.setVisibility(View.VISIBLE);
            drawingView.setVisibility(View.VISIBLE);
            drawingView.setAlpha(0);
            // new Handler() binds to the calling thread's looper, so GoToMode must run on the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once layout has settled the mask copies the photo's zoom and pan so strokes
                    // line up with it; it stays transparent until then.
                    drawingView.setScaleFactor(maskDrawingView.getScaleFactor());
                    drawingView.setDrawingTranslationX(maskDrawingView.getDrawingTranslationX());
                    drawingView.setDrawingTranslationY(maskDrawingView.getDrawingTranslationY());
                    drawingView.setAlpha(0.5f);
                }
            }, 200);
        } else {
            // Leaving drawing mode by any other path only hides the views; the mask is applied
            // only by the draw toolbox's Done.
            maskDrawingView.setVisibility(View.GONE);
            drawingView.setVisibility(View.GONE);
        }

        // -1 marks modes without a content row; those leave the tabs untouched.
        int row = -1;
        if (mode == EDIT_MODE.BG_CHANGER) row = 0;
        if (mode == EDIT_MODE.OVERLAY) row = 1;
        if (mode == EDIT_MODE.STICKER) row = 2;
        if (mode == EDIT_MODE.FRAME) row = 3;
        if (row >= 0) {
            toolBoxTabs.tabRecyclerView.changeIndex(row); //tab change
            toolBoxTabs.tabRecyclerView.invalidate();
            // show() runs even when the tabs are already active, so a list hidden by Done
            // reappears when a content mode is entered again.
            toolBoxTabs.show();
        }

        if (mode == EDIT_MODE.BLUR) {
            // Read on entry, because a restored session sets the radii after this class is built.
            toolBoxBlur.seekBarBg.setProgress(activity.imageRenderer.blurRadius);
            toolBoxBlur.tvBg.setText(String.valueOf(activity.imageRenderer.blurRadius));
            toolBoxBlur.seekBarMask.setProgress(activity.imageRenderer.maskBlurRadius);
            toolBoxBlur.tvMask.setText(String.valueOf(activity.imageRenderer.maskBlurRadius));
        }

        // mode must be one of the EDIT_MODE values; any other leaves this null.
        View toolboxToActive = null;
        if (mode == EDIT_MODE.VIEW) toolboxToActive = toolBoxMain;
        if (mode == EDIT_MODE.DRAWING) toolboxToActive = toolBoxDraw;
        if (mode == EDIT_MODE.OVERLAY) toolboxToActive = toolBoxTabs;
        if (mode == EDIT_MODE.FILTER) toolboxToActive = toolBoxAdjust;
        if (mode == EDIT_MODE.BG_CHANGER) toolboxToActive = toolBoxTabs;
        if (mode == EDIT_MODE.BOKEHEDIT) toolboxToActive = toolBoxBokeh;
        if (mode == EDIT_MODE.BLUR) toolboxToActive = toolBoxBlur;
        if (mode == EDIT_MODE.STICKER) toolboxToActive = toolBoxTabs;
        if (mode == EDIT_MODE.FRAME) toolboxToActive = toolBoxTabs;

        if (activeToolbox != toolboxToActive) {
            // The outgoing toolbox slides 2000 dp down off screen and the incoming one slides back
            // to 0, each over 200 ms.
            activeToolbox.animate().setDuration(200).translationY(Utils.getToPx(2000));
            toolboxToActive.animate().setDuration(200).translationY(Utils.getToPx(0));
        }

        // The four content modes share toolBoxTabs and switch rows without any animation.
        activeToolbox = toolboxToActive;
        this.mode = mode;
    }

    /**
     * Shows the handling sticker's blend mode on the blend button: highlighted for SCREEN.
     */
    public void setBlendMode(int blend_mode) {
        Utils.setButton(btnBlend, blend_mode == ContentData.BLEND_MODE.SCREEN);
    }

    void setupListeners() {
        // drawingView holds the mask and is drawn on; maskDrawingView under it shows the photo.
        drawingView.setAlpha(0.5f);
        drawingView.setBackgroundColor(Utils.getColor(R.color.black));
        final BrushSettings brushSettings = drawingView.getBrushSettings();
        // Starts in draw state: brush 0, black, matching STATE_DRAW below.
        brushSettings.setSelectedBrush(0);
        brushSettings.setSelectedBrushSize(0.1f);
        brushSettings.setColor(Color.BLACK);

        // The photo is never drawn on: it stays in zoom mode and only follows the mask's pan.
        maskDrawingView.getBrushSettings().setColor(Color.TRANSPARENT);
        maskDrawingView.enterZoomMode();

        drawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the mask is in pan mode, touches are forwarded to the photo so both
                // layers keep the same zoom. Returning false lets the mask still handle the event
                // itself.
                if (drawingView.isInZoomMode()) {
                    maskDrawingView.onTouchEvent(event);
                }
                return false;
            }
        });

        toolBoxDraw.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                GoToMode(EDIT_MODE.VIEW);

                // The editor is back in VIEW before the drawn mask is exported and passed on.
                activity.updateMask(drawingView.exportDrawing());
            }
        });
        // With no close button, leaving through this bar always goes through Done.
        toolBoxDraw.bottomBar.ivClose.setVisibility(View.GONE);

        toolBoxDraw.onBrushSizeChanged(new DrawingToolBoxView.OnBrushSizeChanged() {
            @Override
            public void onBrushSizeChanged(float value) {
                // The toolbox reports twice the brush size, so it is halved here.
                brushSettings.setSelectedBrushSize(value / 2);
            }
        });
        toolBoxDraw.OnDrawControlTrigger(new DrawingToolBoxView.OnDrawControl() {
            @Override
            public void onClear() {
                drawingView.clear();
            }

            @Override
            public void onRedo() {
                drawingView.redo();
            }

            @Override
            public void onUndo() {
                drawingView.undo();
            }
        });
        toolBoxDraw.onStateChanged(new DrawingToolBoxView.OnStateChanged() {
            @Override
            public void onStateChanged(int state) {
                // Black strokes add background and white strokes erase it. Drawing and erasing
                // both leave pan mode first, so strokes are not read as zoom gestures.
                if (state == DrawingToolBoxView.STATE_DRAW) {
                    if (drawingView.isInZoomMode()) {
                        drawingView.exitZoomMode();
                    }
                    brushSettings.setColor(Color.BLACK);
                }
                if (state == DrawingToolBoxView.STATE_ERASE) {
                    if (drawingView.isInZoomMode()) {
                        drawingView.exitZoomMode();
                    }
                    brushSettings.setColor(Color.WHITE);
                }
                if (state == DrawingToolBoxView.STATE_PAN) {
                    drawingView.enterZoomMode();
                }
            }
        });

        //blur
        toolBoxBlur.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                GoToMode(EDIT_MODE.VIEW);
            }
        });
        // Radii run 0..10; 0 means no blur, and ImageRenderer then uses a plain copy.
        toolBoxBlur.seekBarBg.setMax(10);
        toolBoxBlur.seekBarBg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                toolBoxBlur.tvBg.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The blur is applied only when the drag ends; while dragging, only the label
                // changes.
                activity.updateBlur(seekBar.getProgress());
            }
        });
        toolBoxBlur.seekBarMask.setMax(10);
        toolBoxBlur.seekBarMask.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                toolBoxBlur.tvMask.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Like the background blur, the mask blur is applied only when the drag ends.
                activity.updateMaskBlur(seekBar.getProgress());
            }
        });

        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        // The second argument is the icon's corner position: delete uses 0, flip uses 1 and zoom
        // uses 3.
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        // Unlocked so the layers can be selected, moved and edited.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                setBlendMode(sticker.blend_mode);

                // A new background replaces the previous one and goes at index 1: over the
                // blurred photo ("bg", index 0, which updateBlur rewrites) and under the subject,
                // fitted like the photo layers. Done here so that a background added after the
                // rewarded ad (EditorActivityv2.onRewarded) is placed the same way.
                if (sticker.tag.equals(ROWS[0])) {
                    // Walks from the end so a removal does not shift entries not yet checked. This
                    // also removes the sticker just added, so it ends up in the list once. add(1,
                    // ...) needs the "bg" layer already at index 0.
                    for (int i = stickerView.stickers.size() - 1; i >= 0; i--) {
                        if (stickerView.stickers.get(i).tag.equals(ROWS[0])) {
                            stickerView.stickers.remove(i);
                        }
                    }
                    stickerView.stickers.add(1, sticker);
                    stickerView.transformStickerFit(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                //update toolbox (if exist)
                setBlendMode(sticker.blend_mode);
                // As in ViewLogic, a tapped overlay opens its editor; in ViewLogic only the overlay
                // layer took taps, here every layer does, so the other modes stay as they are.
                if (mode == EDIT_MODE.OVERLAY) GoToMode(EDIT_MODE.BOKEHEDIT);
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

        //overlay editor: its close slot is an add button back to the overlay tabs
        toolBoxBokeh.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int id) {
                // Returns to the overlay row, so another overlay can be picked.
                GoToMode(EDIT_MODE.OVERLAY);
            }
        });
        toolBoxBokeh.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                activity.applyBokehBG();
            }
        });
        toolBoxBokeh.onColorChanged(new ToolBoxBokeh.OnColorChanged() {
            @Override
            public void onColorChanged(int color) {
                setColor(color);
            }
        });
        toolBoxBokeh.onBlurChanged(new ToolBoxBokeh.OnBlurChanged() {
            @Override
            public void onBlurChanged(int blur) {
                setBlur(blur);
            }
        });
        toolBoxBokeh.onOpacityChanged(new ToolBoxBokeh.OnOpacityChanged() {
            @Override
            public void onOpacityChanged(int opacity) {
                setOpacity(opacity);
            }
        });

        // The selector can only be left through Done, which applies the bokeh background.
        toolBoxBokehSelector.bottomBar.ivClose.setVisibility(View.GONE);
        toolBoxBokehSelector.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                activity.applyBokehBG();
            }
        });

        //adjust
        toolBoxAdjust.onColorChanged(new ToolBoxAdjust.OnColorChanged() {
            @Override
            public void onColorChanged(int color) {
                setColor(color);
            }
        });
        toolBoxAdjust.onBlurChanged(new ToolBoxAdjust.OnBlurChanged() {
            @Override
            public void onBlurChanged(int blur) {
                setBlur(blur);
            }
        });
        toolBoxAdjust.onOpacityChanged(new ToolBoxAdjust.OnOpacityChanged() {
            @Override
            public void onOpacityChanged(int opacity) {
                setOpacity(opacity);
            }
        });

        //background, overlay, sticker, frame
        toolBoxTabs.bottomBar.setText(activity.getString(R.string.bg_change));
        toolBoxTabs.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int id) {
                GoToMode(EDIT_MODE.VIEW);
            }
        });
        toolBoxTabs.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int id) {
                // Done toggles the list: it hides it to show the photo and, showing "add" while
                // hidden, brings it back.
                if (toolBoxTabs.is_hiding) {
                    toolBoxTabs.show();
                } else {
                    toolBoxTabs.hide();
                }
            }
        });
        toolBoxTabs.tabRecyclerView.onItemClicked(new TabRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final TabRecycleAdapter.MyViewHolder holder, int page, int position, final ContentData.StickerItemData itemData) {
                // The holder's progress view is shown until the download either succeeds or fails.
                holder.skinKitView.setVisibility(View.VISIBLE);

                // Row and mode are read when the item is tapped, so a download that finishes after
                // a mode change still goes where it was chosen.
                final String tag = ROWS[toolBoxTabs.tabRecyclerView.current_index];
                final int tapMode = mode;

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
                        // Every new layer starts with normal blending and full opacity (255).
                        icon.blend_mode = ContentData.BLEND_MODE.NORMAL;
                        icon.alpha = 255;
                        icon.tag = tag;
                        icon.img_id = itemData.id;

                        // A locked item for a free user waits in pendingSticker; the popup offers
                        // the rewarded ad (onRewarded adds it) or premium.
                        if (itemData.locked && !ContentData.is_premium) {
                            // Only the latest locked pick is kept; a second one replaces the
                            // first.
                            activity.pendingSticker = icon;
                            activity.setPopup(true);
                            return;
                        }

                        stickerView.addSticker(icon);

                        // An overlay goes on to its editor, as ViewLogic's bokeh did; the other rows
                        // hide the list to show the result.
                        if (tapMode == EDIT_MODE.OVERLAY) {
                            GoToMode(EDIT_MODE.BOKEHEDIT);
                        } else {
                            toolBoxTabs.hide();
                        }
                    }
                });
            }
        });
    }

    /**
     * setColor, setBlur and setOpacity change only the selected layer; with none selected, the
     * value is dropped.
     */
    void setColor(int color) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker != null) {
            currentSticker.color = color;
            stickerView.invalidate();
        }
    }

    void setBlur(int blur) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker != null) {
            currentSticker.blur = blur;
            stickerView.invalidate();
        }
    }

    void setOpacity(int opacity) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker != null) {
            currentSticker.alpha = opacity;
            stickerView.invalidate();
        }
    }
}
