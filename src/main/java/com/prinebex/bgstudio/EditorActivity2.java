/*
 * Loads a photo from the path in the launching intent and, on a worker thread, builds three images
 * from it: a segmented image, a blurred copy and a composite of the two. The results go into two
 * stacked DrawingViews. The front one is half transparent, starts hidden and holds the segmented
 * image for mask editing. The back one shows the composite. Toolboxes for blur strength, mask
 * drawing and overlay stickers switch editing modes through viewLogic. The bitmap fields are
 * shared: worker threads write them and the UI thread reads them. Each later rebuild saves the
 * back view's zoom and pan first and restores them after the new image is set.
 */
package com.prinebex.bgstudio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.ChasingDots;
import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.github.ybq.android.spinkit.style.FoldingCube;
import com.github.ybq.android.spinkit.style.Pulse;
import com.github.ybq.android.spinkit.style.RotatingCircle;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.github.ybq.android.spinkit.style.WanderingCubes;
import com.github.ybq.android.spinkit.style.Wave;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.custom_views.DrawingToolBoxView;
import com.prinebex.bgstudio.custom_views.ToolBoxBokeh;
import com.prinebex.bgstudio.custom_views.ToolBoxBokehSelector;
import com.prinebex.bgstudio.custom_views.ToolBoxSeekbar;
import com.prinebex.bgstudio.custom_views.ToolBoxViewAbstract;
import com.prinebex.bgstudio.custom_views.sticker.BitmapStickerIcon;
import com.prinebex.bgstudio.custom_views.sticker.DeleteIconEvent;
import com.prinebex.bgstudio.custom_views.sticker.DrawableSticker;
import com.prinebex.bgstudio.custom_views.sticker.FlipHorizontallyEvent;
import com.prinebex.bgstudio.custom_views.sticker.Sticker;
import com.prinebex.bgstudio.custom_views.sticker.StickerView;
import com.prinebex.bgstudio.custom_views.sticker.ZoomIconEvent;
import com.prinebex.bgstudio.utils.FilterControl;
import com.prinebex.bgstudio.utils.Utils;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;

import java.util.Arrays;
import java.util.Random;

/**
 * One onClick serves the close, done, bokeh, portrait and blur buttons; init and setupToolboxBlur
 * register this activity as their listener.
 */
public class EditorActivity2 extends AppCompatActivity implements View.OnClickListener
{
    ToolBoxBokeh bokehToolBox;
    ToolBoxBokehSelector bokehSelector;
    ProgressBar splashSpinner;
    ProgressBar blurSpinner;
    private ImageView btn_blur;
    private ImageView btn_bokeh;
    /**
     * Decoded photo. Every blur and mask rebuild reads it, so it stays alive until onDestroy
     * recycles it.
     */
    Bitmap sourceBitmap;
    DrawingView drawingView; //portrait
    /**
     * Back view showing the composite. After the first load, its scale and translation are
     * captured before each image swap and written back afterwards.
     */
    DrawingView backgroundDrawingView;
    /**
     * Set to this activity in onCreate.
     */
    public Activity mActivity;

    /**
     * Runs the first pipeline off the UI thread, then hands the results to the views. init calls
     * it only after every view field is found and setupDrawingView has configured both drawing
     * views.
     */
    public void ProcessBmFirstTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The photo passed as the "uri" extra, as EditorActivityv2 reads it.
                sourceBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("uri"));
                // The segmented image has two uses: it is shown in the front view for editing, and
                // it is the source of the mask below.
                segmentedBitmap = Utils.SegmentImage(sourceBitmap);

                // The first blur strength of 15 equals the maximum that setupToolboxBlur gives the
                // blur seek bar.
                blurredBitmap   = FilterControl.blurImage(sourceBitmap, 15);


                // The segmented image is blurred with radius 2 before being used as the mask. The
                // close handler of the drawing toolbox and the blur seek bar repeat this same
                // radius-2 step.
                maskedBitmap    = FilterControl.applyMask(sourceBitmap, FilterControl.blurImage(segmentedBitmap, 2));
                                                                      // with soft edges
                compositeBitmap = FilterControl.getFinalBitmap(blurredBitmap, maskedBitmap);

               // View updates must run on the UI thread. Hiding the overlay here is also what
               // tells onDestroy that every shared bitmap now exists.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       loadingOverlay.setVisibility(View.GONE);
                       drawingView.setBackgroundImage(segmentedBitmap);
                       backgroundDrawingView.setBackgroundImage(compositeBitmap);

                       // Mode pan
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               backgroundDrawingView.enterZoomMode();
                           }
                       }, 1000);
                   }
               });
            }
        }
        ).start();
    }

    /**
     * Every setup method below dereferences these view fields, so all lookups come first, and this
     * method must run after setContentView.
     */
    public void init()
    {
        bokehSelector = findViewById(R.id.toolBoxBokehSelector);
        bokehToolBox = findViewById(R.id.toolBoxBokeh);
        stickerView = findViewById(R.id.sticker_view);
        bottomLayout = findViewById(R.id.rlBottom);
        blurToolBox = findViewById(R.id.llBlur);
        drawingToolBox = findViewById(R.id.drawingToolBox);
        closeButton = findViewById(R.id.btn_Close);
        splashSpinner = findViewById(R.id.spin_kit);
        blurSpinner = findViewById(R.id.spin_kit2);
        doneButton = findViewById(R.id.btn_Done);
        loadingOverlay = findViewById(R.id.spin_bg);
        btn_blur = findViewById(R.id.btn_blur);
        portraitButton = findViewById(R.id.btn_portrait);
        btn_bokeh = findViewById(R.id.btn_bokeh);
        drawingView = findViewById(R.id.drawing_view);
        backgroundDrawingView = findViewById(R.id.drawing_viewBackground);

        setupBokehToolbox();
        setupStickyView();
        // The overlay becomes visible before the worker starts, so it covers the views until the
        // first results are posted.
        setSplashScreen();

        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        setupDrawingView();
        setupToolboxBlur();
        // Starts the background pipeline; the listeners below are registered while it runs.
        ProcessBmFirstTime();

        portraitButton.setOnClickListener(this);
        btn_bokeh.setOnClickListener(this);
        // Closing the drawing toolbox turns the edited mask into the new segmented image and
        // rebuilds the composite. It reuses the current blurredBitmap, so the blur strength chosen
        // earlier is kept.
        drawingToolBox.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int state) {
                viewLogic.GoToMode(ViewLogic.EDIT_MODE.VIEW);

                drawingToolBox.animate().setDuration(200).translationY(Utils.getToPx(200));

                // The exported drawing becomes the new mask source. In the drawing toolbox, black
                // is used for STATE_DRAW and white for STATE_ERASE.
                segmentedBitmap = drawingView.exportDrawing();
                // These are read before the back view's image changes, so that afterwards it ends
                // at the same zoom and pan it had.
                final float scaleFactor = backgroundDrawingView.getScaleFactor();
                final float translationX = backgroundDrawingView.getDrawingTranslationX();
                final float translationY = backgroundDrawingView.getDrawingTranslationY();

                loadingOverlay.setVisibility(View.VISIBLE);
                // Uses the same radius-2 softening as the first load.
                final Bitmap mask= FilterControl.applyMask(sourceBitmap, FilterControl.blurImage(segmentedBitmap, 2));
                                                                  // with soft edges
                compositeBitmap = FilterControl.getFinalBitmap(blurredBitmap, mask);
                // This local mask is only needed by getFinalBitmap, so it is recycled once the
                // composite is built; maskedBitmap is left unchanged.
                mask.recycle();

                // Hides the overlay, then applies the new images and the saved zoom and pan.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingOverlay.setVisibility(View.GONE);
                        drawingView.setBackgroundImage(segmentedBitmap);

                        backgroundDrawingView.setBackgroundImage(compositeBitmap);

                        backgroundDrawingView.setScaleFactor(scaleFactor);
                        backgroundDrawingView.setDrawingTranslationX(translationX);
                        backgroundDrawingView.setDrawingTranslationY(translationY);

                    }
                });

                // Hides the front view again; only the back view with the rebuilt composite stays
                // visible.
                drawingView.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Each button field is compared with the clicked view by identity. Close and done behave the
     * same: both start MainActivity and finish this activity.
     */
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
        if (view == doneButton) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }

        if (view==btn_bokeh)
            viewLogic.GoToMode(ViewLogic.EDIT_MODE.OVERLAY);
        if (view==portraitButton)
            viewLogic.GoToMode(ViewLogic.EDIT_MODE.DRAWING);
        if (view==btn_blur) {
            // Records the seek bar position at the moment the blur toolbox opens.
            blurProgress = blurToolBox.seekBar.getProgress();
            blurToolBox.bottomBar.setText("Background blur");
            viewLogic.GoToMode(ViewLogic.EDIT_MODE.BLUR);
        }
    }


    /**
     * The layout has to be set before init, because init looks up all its views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);


        mActivity = this;
        // Utils gets a static reference to this activity before init runs.
        Utils.mActivity = this;

        init();



    }

    @Override
    public void onDestroy() {
        // The shared bitmaps are recycled here to free their memory, once the first processing has
        // ended (its overlay is gone): before that they are not all made yet and its worker still
        // uses them, so they are left to the garbage collector.
        if (loadingOverlay.getVisibility() == View.GONE) {
            sourceBitmap.recycle();
            sourceBitmap = null;
            segmentedBitmap.recycle();
            segmentedBitmap = null;
            blurredBitmap.recycle();
            blurredBitmap = null;
            compositeBitmap.recycle();
            compositeBitmap = null;
        }

        super.onDestroy();
    }

    /**
     * One generator serves both the splash spinner choice and the sticker blend mode.
     */
    Random random = new Random();

    /**
     * Shows the overlay and gives the splash spinner one of twelve styles at random, in a random
     * hue; the blur spinner always gets Wave. nextInt(12) returns 0 to 11 and each of those values
     * matches one branch, so st is always set before it is used; for example, id 7 selects Circle.
     */
    public void setSplashScreen()
    {
        loadingOverlay.setVisibility(View.VISIBLE);
        // nextInt(255) gives a hue from 0 to 254.
        float hue = (float) random.nextInt(255);
        blurSpinner.setIndeterminateDrawable(new Wave());
        int id = random.nextInt(12);
        Sprite st = null;
        if (id==0) {
            st = new RotatingPlane();
        }
        if (id==1) {
            st = new DoubleBounce();
        }
        if (id==2)
            st = new Wave();
        if (id==3)
            st = new WanderingCubes();
        if (id==4)
            st = new Pulse();
        if (id==5)
            st = new ChasingDots();
        if (id==6)
            st = new ThreeBounce();
        if (id==7)
            st = new Circle();
        if (id==8)
            st = new CubeGrid();
        if (id==9)
            st = new FadingCircle();
        if (id==10)
            st = new FoldingCube();
        if (id==11)
            st = new RotatingCircle();

        splashSpinner.setIndeterminateDrawable(st);
        st.setColor(Color.HSVToColor(new float[]{hue,90,120}));
    }

    /**
     * Both the close and done actions of the selector return to VIEW. Picking an item adds it as a
     * sticker and enters BOKEHEDIT.
     */
    public void setupBokehToolbox() {
        bokehSelector.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int state) {
                viewLogic.GoToMode(ViewLogic.EDIT_MODE.VIEW);
            }
        });
        bokehSelector.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int state) {
                viewLogic.GoToMode(ViewLogic.EDIT_MODE.VIEW);
            }
        });
        bokehSelector.onItemClicked(new ToolBoxBokehSelector.OnItemClicked() {
            @Override
            public void onItemClicked(ContentData.BokehItem item) {
                // Built from the chosen item's img_id, with a second argument of 0, the same value
                // the close icon uses in setupStickyView.
                BitmapStickerIcon stickerIcon = new BitmapStickerIcon(
                        ContextCompat.getDrawable(getApplicationContext(), item.img_id), 0);


                // Each new sticker gets blend_mode 0 or 1 at random.
                stickerIcon.blend_mode = random.nextInt(2);

                // Starts fully opaque; the opacity slider below can lower this later.
                stickerIcon.alpha = 255;


                stickerView.addSticker(stickerIcon);

                viewLogic.GoToMode(ViewLogic.EDIT_MODE.BOKEHEDIT);
            }
        });
        bokehToolBox.onColorChanged(new ToolBoxBokeh.OnColorChanged() {
            @Override
            public void onColorChanged(int c) {
                DrawableSticker ds = (DrawableSticker) stickerView.getCurrentSticker();
            }
        });
        bokehToolBox.onBlurChanged(new ToolBoxBokeh.OnBlurChanged() {
            @Override
            public void onBlurChanged(int blurValue) {
                DrawableSticker ds = (DrawableSticker) stickerView.getCurrentSticker();
            }
        });
        // Sets alpha on the selected sticker and redraws the sticker view. With no sticker
        // selected, nothing happens.
        bokehToolBox.onOpacityChanged(new ToolBoxBokeh.OnOpacityChanged() {
            @Override
            public void onOpacityChanged(int opacity) {
                DrawableSticker ds = (DrawableSticker)stickerView.getCurrentSticker();
                if (ds!=null)
                {
                    ds.alpha = opacity;
                    stickerView.invalidate();
                }
            }
        });
        bokehToolBox.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int state) {

            }
        });
        bokehToolBox.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int state) {

            }
        });
    }

    /**
     * Sets up the front view as a mask editor: half transparent, black background, black brush at
     * size 0.1, and hidden at first. The back view gets a transparent brush colour and its own
     * touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupDrawingView() {
        drawingView.setAlpha(0.5f);


        drawingView.setBackgroundColor(Utils.getColor(R.color.black));

        final BrushSettings brushSettings = drawingView.getBrushSettings();
        brushSettings.setSelectedBrush(0);
        brushSettings.setSelectedBrushSize(0.1f);
        brushSettings.setColor(Color.BLACK);

        drawingView.setVisibility(View.GONE);

        backgroundDrawingView.getBrushSettings().setColor(Color.TRANSPARENT);
        backgroundDrawingView.setBackgroundColor(Utils.getColor(R.color.black));

        backgroundDrawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the background while in BOKEHEDIT goes to OVERLAY. Returning false lets the
                // view still handle the touch itself.
                if (viewLogic.currentMode == ViewLogic.EDIT_MODE.BOKEHEDIT) {
                    viewLogic.GoToMode(ViewLogic.EDIT_MODE.OVERLAY);
                }
                return false;
            }
        });

        // While the front view is in zoom mode, each touch is also passed to the back view, so the
        // back view receives the same gestures. Returning false leaves the front view free to
        // handle the touch too.
        drawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (drawingView.isInZoomMode()) {
                    backgroundDrawingView.onTouchEvent(event);
                }
                return false;
            }
        });

        drawingToolBox.onBrushSizeChanged(new DrawingToolBoxView.OnBrushSizeChanged() {
            @Override
            public void onBrushSizeChanged(float size) {
                // The toolbox value is halved before use; for example, 0.4 from the toolbox
                // becomes a brush size of 0.2.
                brushSettings.setSelectedBrushSize(size /2);
            }
        });

        drawingToolBox.OnDrawControlTrigger(new DrawingToolBoxView.OnDrawControl() {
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

        // Draw and erase first leave zoom mode if it is on, then set the brush colour. Pan enters
        // zoom mode, which also routes touches to the back view through the listener above.
        drawingToolBox.onStateChanged(new DrawingToolBoxView.OnStateChanged() {
            @Override
            public void onStateChanged(int state) {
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

    }

    /**
     * Blur seek bar position, captured when the blur toolbox opens.
     */
    int blurProgress = 0;

    ImageView        closeButton;
    ImageView        doneButton;
    /**
     * All mode changes go through its GoToMode, and the background touch listener reads its
     * currentMode.
     */
    ViewLogic        viewLogic;
    RelativeLayout   loadingOverlay;
    RelativeLayout   bottomLayout;
    ToolBoxSeekbar   blurToolBox;
    ImageView        portraitButton;
    DrawingToolBoxView drawingToolBox;
    StickerView stickerView;

    /**
     * The bitmaps below are written by worker threads and read on the UI thread. segmentedBitmap
     * is the mask source, blurredBitmap the blurred photo, and compositeBitmap the back view's
     * image.
     */
    Bitmap segmentedBitmap;
    Bitmap blurredBitmap;
    Bitmap compositeBitmap;

    /**
     * Holds the latest applyMask result from the first load or from a blur change.
     */
    Bitmap maskedBitmap;

    PointF touchPoint = new PointF(0,0);


    /**
     * Registers three control icons with their events (delete, zoom and horizontal flip), unlocks
     * the sticker view and turns on constraining. Of the listener callbacks, only a click on a
     * sticker has any effect.
     */
    public void setupStickyView()
    {
        BitmapStickerIcon closeIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),0);
        closeIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        stickerView.setIcons(Arrays.asList(closeIcon, zoomIcon, flipIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
             // Tapping a sticker moves to BOKEHEDIT, the mode that a later touch on the background
             // leaves.
             viewLogic.GoToMode(ViewLogic.EDIT_MODE.BOKEHEDIT);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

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

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Both the close and done actions return to VIEW, so the last rendered blur is kept either
     * way. The seek bar range is 0 to 15.
     */
    public void setupToolboxBlur() {
        btn_blur.setOnClickListener(this);
        blurToolBox.bottomBar.onClose(new ToolBoxViewAbstract.OnClose() {
            @Override
            public void onClose(int state) {
                viewLogic.GoToMode(ViewLogic.EDIT_MODE.VIEW);
            }
        });
        blurToolBox.bottomBar.onDone(new ToolBoxViewAbstract.OnDone() {
            @Override
            public void onDone(int state) {
                viewLogic.GoToMode(ViewLogic.EDIT_MODE.VIEW);
            }
        });

        blurToolBox.seekBar.setMax(15);
        blurToolBox.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The label follows the bar while it is being dragged, but the image is only
                // rebuilt when the finger lifts.
                blurToolBox.bottomBar.setText("Background blur: "+String.valueOf(seekBar.getProgress()));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
            // Rebuilds on release. The back view's zoom and pan are captured on the UI thread, the
            // blur and composite are made on a worker thread, and then everything is applied back
            // on the UI thread.
            @Override public void onStopTrackingTouch(final SeekBar seekBar)
            {
                blurSpinner.setVisibility(View.VISIBLE);


                final float scaleFactor = backgroundDrawingView.getScaleFactor();
                final float translationX = backgroundDrawingView.getDrawingTranslationX();
                final float translationY = backgroundDrawingView.getDrawingTranslationY();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The source is blurred twice with the same radius; for example, a bar
                        // position of 8 gives two passes of radius 8, with the second pass working
                        // on the first pass's output.
                        blurredBitmap = FilterControl.blurImage(sourceBitmap, seekBar.getProgress());
                        blurredBitmap = FilterControl.blurImage(blurredBitmap, seekBar.getProgress());
                        // The mask is rebuilt from the current segmentedBitmap, so edits saved by
                        // closing the drawing toolbox carry over into the new composite.
                        maskedBitmap = FilterControl.applyMask(sourceBitmap, FilterControl.blurImage(segmentedBitmap, 2));
                        compositeBitmap = FilterControl.getFinalBitmap(blurredBitmap, maskedBitmap);

                        // Sets the new composite, hides the blur spinner, then restores the saved
                        // zoom and pan.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                backgroundDrawingView.setBackgroundImage(compositeBitmap);
                                blurSpinner.setVisibility(View.GONE);
                                backgroundDrawingView.setScaleFactor(scaleFactor);
                                backgroundDrawingView.setDrawingTranslationX(translationX);
                                backgroundDrawingView.setDrawingTranslationY(translationY);

                            }
                        });
                    }
                }).start();
            }
        });
    }

}
