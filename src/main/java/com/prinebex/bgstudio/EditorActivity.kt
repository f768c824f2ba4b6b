/*
 * Runs a photo editor screen that separates the subject of a photo from its background and lets
 * the user paint where blur applies. In onCreate the photo named by the "uri" extra is decoded,
 * SegmentImage runs it through DeeplabModel to build a mask at the photo's own size, and a
 * Gaussian-blurred, screen-blended copy is kept as blurBitmap. The mask is painted over on the
 * semi-transparent drawingView, which sits above the original photo in backgroundDrawingView. Tool
 * buttons mark themselves selected through their view tag, and DrawStateManager uses that tag
 * together with drawState to choose between painting, erasing and move/zoom. Each tool change also
 * sets the brush color and the indicator text, and the bitmaps are recycled in onDestroy.
 */
package com.prinebex.bgstudio

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.gms.ads.AdView
import com.prinebex.bgstudio.Data.ContentData
import com.prinebex.bgstudio.custom_views.CustomTextView
import com.prinebex.bgstudio.draw.widget.CircleView
import com.prinebex.bgstudio.ml.DeeplabModel
import com.prinebex.bgstudio.ml.ImageUtils
import com.prinebex.bgstudio.utils.BitmapUtils
import com.raed.drawingview.DrawingView
import com.raed.drawingview.brushes.BrushSettings

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter

class EditorActivity : BaseProgramActivity(), View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Offset in dp at which the tool panel rests when moved down; the panel is only ever animated
     * to this offset or to 0, e.g. 50 dp becomes 100 px at density 2.0.
     */
    private val hiddenOffset = 50
    lateinit var brushSettings: BrushSettings
    /**
     * These bitmaps belong to the activity and are recycled in onDestroy; source, blur and mask
     * are all filled in onCreate.
     */
    var sourceBitmap: Bitmap? = null
    var blurBitmap: Bitmap? = null
    var maskBitmap: Bitmap? = null
    var resultBitmap: Bitmap? = null

    // Layouts
    lateinit var overlayLayout: RelativeLayout

    // Drawing canvas
    lateinit var drawingView: DrawingView
    lateinit var backgroundDrawingView: DrawingView
    lateinit var gpuImage: GPUImage

    // Buttons
    lateinit var portraitButton : ImageView
    lateinit var closeButton : ImageView
    lateinit var widthButton: ImageView
    lateinit var opacityButton: ImageView
    lateinit var undoButton: ImageView
    lateinit var redoButton: ImageView
    lateinit var eraserButton: ImageView
    lateinit var lockButton: ImageView

    lateinit var drawToolsLayout: ConstraintLayout
    lateinit var widthSeekBar: SeekBar
    lateinit var opacitySeekBar: SeekBar

    lateinit var circleView: CircleView

    /**
     * Nullable; onProgressChanged compares the incoming bar against them before dereferencing
     * their text views.
     */
    var previewSizeBar: SeekBar? = null
    var previewOpacityBar: SeekBar? = null
    var previewSizeText: TextView? = null
    var previewOpacityText: TextView? = null

    // Strings
    lateinit var indicatorText: CustomTextView

    // Logic variables

    var segmentReady = false;

    /**
     * Starts at -1, which is never a drawing state, so the first DrawStateManager call always
     * updates the indicator text.
     */
    private var previousState = -1;
    /**
     * Starts as DRAW, which matches the width button that onCreate marks as selected.
     */
    private var drawState = DRAW

    /**
     * Needs setContentView to have run first, since every lookup here goes through the inflated
     * layout; it also assigns the ad views that setUpAds uses afterwards.
     */
    private fun Init() {
        adView = findViewById(R.id.adView)
        adContainer = findViewById(R.id.rlAd)

        gpuImage = GPUImage(this)
        //-------------------------------BUTTONS----------------------------------------------//
        closeButton = findViewById(R.id.btn_Close)
        portraitButton = findViewById(R.id.btn_portrait)
        //---------------------------Paintmode----------------------------------------------//
        drawingView = findViewById(R.id.drawing_view)
        drawingView.setUndoAndRedoEnable(true);
        drawingView.setOnTouchListener(this)
        backgroundDrawingView = findViewById(R.id.drawing_viewBackground)
        drawToolsLayout = findViewById(com.prinebex.background.cutout.R.id.draw_tools)
        widthSeekBar = findViewById(com.prinebex.background.cutout.R.id.seekBar_width)
        opacitySeekBar = findViewById(com.prinebex.background.cutout.R.id.seekBar_opacity)

        circleView = findViewById(com.prinebex.background.cutout.R.id.circle_view_width)


        undoButton = findViewById(com.prinebex.background.cutout.R.id.image_draw_undo)
        redoButton = findViewById(com.prinebex.background.cutout.R.id.image_draw_redo)
        eraserButton = findViewById(com.prinebex.background.cutout.R.id.image_draw_eraser)
        lockButton = findViewById(R.id.image_lock_draw)

        eraserButton.setOnLongClickListener(this)

        widthButton = findViewById(com.prinebex.background.cutout.R.id.image_draw_width)
        opacityButton = findViewById(com.prinebex.background.cutout.R.id.image_draw_opacity)

        widthSeekBar.setOnSeekBarChangeListener(this)
        opacitySeekBar.setOnSeekBarChangeListener(this)

        indicatorText = findViewById(R.id.tv_Indicator)
        val typeface = Typeface.createFromAsset(applicationContext.getApplicationContext().assets, "fonts/OpenSans-Light.ttf")
        indicatorText.typeface = typeface
        indicatorText.wake()
    }

    /**
     * Converts dp to pixels with the system display density, so 50 dp at density 3.0 gives 150 px.
     */
    private fun getToPx(dp: Int) : Float{
        return dp * Resources.getSystem().displayMetrics.density;
    }

    /**
     * A value of true for shown moves the panel to translation 0, and false moves it down by
     * hiddenOffset, animated rather than set at once.
     */
    private fun toggleDrawTools(layout: ConstraintLayout, shown : Boolean) {
        if (shown)  layout.animate().translationY(getToPx(0))
        else layout.animate().translationY(getToPx(hiddenOffset))

    }

    /**
     * Handles a tool button press according to the current state. In ERASE, pressing the eraser
     * again toggles the seek bar panel, and any other tool becomes selected while the eraser is
     * cleared. In DRAW, pressing the width or opacity button that is already selected toggles the
     * panel, and pressing the other one moves the selection to it and swaps which seek bar shows.
     * Any other button leaves DRAW. In ZOOM, pressing the lock returns to DRAW with width
     * selected.
     */
    fun DrawStateManager(view : View)
    {
        when(drawState)
        {
            ERASE -> {
                if(view == eraserButton)
                {
                    toggleDrawingSeekBar()
                }
                else {
                    setButton(view, true)
                    setButton(eraserButton, false)
                    drawState = getState(view)

                }
            }
            DRAW -> {
                if(view == widthButton || view == opacityButton)
                {
                    if(isSelected(view)) toggleDrawingSeekBar()
                    else {setButton(widthButton,false);setButton(opacityButton,false); setButton(view,true);updateDrawingSeekbars() }

                }
                else{
                    setButton(view,true)
                    setButton(widthButton,false)
                    setButton(opacityButton,false)
                    drawState = getState(view)
                }

            }
            ZOOM -> {
                if(view == lockButton)
                {
                    setButton(widthButton,true)
                    setButton(lockButton,false)
                    drawState = DRAW

                }
                else{
                    setButton(view,true)
                    setButton(lockButton,false)
                    drawState = getState(view)
                }
            }
        }

        // The indicator text is only rewritten when the state actually changes, so repeated
        // presses of the same tool keep the current message.
        if(drawState != previousState) {
            if(drawState==DRAW)indicatorText.setText2("Add blur")
            if(drawState==ERASE)indicatorText.setText2("Erase blur")
            if(drawState==ZOOM)indicatorText.setText2("Move/Zoom")
        }
        // The brush color follows the selected tool and keeps the current opacity as its alpha.
        // The eraser paints white and the width and opacity tools paint black.
        if(isSelected(eraserButton))brushSettings.setColor(Color.argb(opacitySeekBar.progress, 255, 255, 255))
        if(isSelected(widthButton) || isSelected(opacityButton))brushSettings.setColor(Color.argb(opacitySeekBar.progress, 0, 0, 0))
        // Recorded after the color update so the next call can tell whether the state changed.
        previousState = drawState
    }

    /**
     * Produces a mask the same size as the input: the photo is shrunk to the model's input size,
     * segmented, and the result is scaled back to the original width and height.
     */
    fun SegmentImage(bitmap: Bitmap) : Bitmap
    {
        Log.d("Bitmap info", bitmap.width.toString())
        val outputWidth = bitmap.width
        val outputHeight = bitmap.height
        // Scale so the longer side fits the model's 513 px input
        val ratio = 513f / Math.max(bitmap.width,bitmap.height)
        // For example, a 1026x770 photo gives a ratio of 0.5 and a 513x385 model input, and
        // scaledBitmap returns to 1026x770.
        val cropBitmap = ImageUtils.tfResizeBilinear(bitmap, Math.round(ratio * outputWidth), Math.round(ratio * outputHeight))
        Log.d("Bitmap info", cropBitmap.width.toString())
        Log.d("Model info", MainActivity.modelOk.toString())
        val resultBitmap = DeeplabModel.segment(cropBitmap)
        Log.d("Bitmap info", resultBitmap.width.toString())
        val gpuImage = GPUImage(this)
        Log.d("Bitmap info", resultBitmap.width.toString())
        val scaledBitmap =  BitmapUtils.scaleBitmap(resultBitmap,outputWidth,outputHeight)
        Log.d("Bitmap info", scaledBitmap.width.toString())
        // The intermediate bitmaps are recycled here; only scaledBitmap goes back to the caller.
        cropBitmap.recycle()
        resultBitmap.recycle()
        return scaledBitmap

    }

    /**
     * Fades overlayLayout out when it is visible and in when it is not, over 200 ms.
     */
    fun toggleOverlay(index : Int){
        var alphaAnimation: AlphaAnimation = if(overlayLayout.visibility == View.VISIBLE) AlphaAnimation(1.0f,0.0f) else AlphaAnimation(0.0f, 1.0f)

        if(overlayLayout.visibility == View.VISIBLE)
        {
            alphaAnimation.duration = 200;
            alphaAnimation.startOffset = 0;
            alphaAnimation.fillAfter = false;
            alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The view only becomes GONE once the fade-out finishes, so the animation
                    // stays visible until then.
                    overlayLayout.visibility = View.GONE
                }
            })
            }else{
            // Must be visible before the fade-in starts, otherwise the animation would not show.
            overlayLayout.visibility = View.VISIBLE

            alphaAnimation.duration = 200;
            alphaAnimation.startOffset = 0;
            // fillAfter keeps the final full opacity once the fade-in ends.
            alphaAnimation.fillAfter = true;
        }
        overlayLayout.startAnimation(alphaAnimation);
    }

    /**
     * Renders bitmapOne through a screen blend filter that takes bitmapTwo as its second input,
     * and returns the filtered result as a new bitmap.
     */
    fun blendWithBokeh(bitmapOne: Bitmap, bitmapTwo: Bitmap?, radio: Float) : Bitmap {


        var textureOne = GPUImage(this)
        textureOne.setImage(bitmapOne)

        var textureTwo = GPUImageScreenBlendFilter()

        textureTwo.bitmap = bitmapTwo
        textureOne.setFilter(textureTwo)

        return textureOne.bitmapWithFilterApplied
    }

    /**
     * Maps a tool button to its drawing state; width and opacity both mean DRAW, and any other
     * view gives -1.
     */
    fun getState(view : View):Int
    {
        var state = -1

        if(view == eraserButton) state = ERASE
        if(view == widthButton) state = DRAW
        if(view == opacityButton) state = DRAW
        if(view == lockButton) state = ZOOM

        return state
    }

    /**
     * Moves the panel to translation 0 only when it currently rests exactly at the hidden offset,
     * then syncs which seek bar is visible.
     */
    fun hideDrawingSeekBar() {
        if(drawToolsLayout.translationY == getToPx(hiddenOffset)) drawToolsLayout.animate().translationY(getToPx(0))
        updateDrawingSeekbars()
    }

    /**
     * Selection lives in the tag that setButton writes; a view that was never passed to setButton
     * has a null tag and counts as unselected.
     */
    fun isSelected(view : View) : Boolean
    {
        if(view.tag == null) return false
        return (view.tag as Int) == R.color.icon_select
    }

    /**
     * Returns a Gaussian-blurred copy rendered by GPUImage and leaves the input bitmap unchanged.
     */
    fun makeBlurBackground(bitmap: Bitmap, blurSize: Int) : Bitmap {
        var tempFilteredBitmap = GPUImage(this)


        var filter = GPUImageGaussianBlurFilter()
        filter.setBlurSize(blurSize.toFloat())

        tempFilteredBitmap.setImage(bitmap)
        tempFilteredBitmap.setFilter(filter)

        return tempFilteredBitmap.bitmapWithFilterApplied
    }

    /**
     * Several checks can run for one press; each tool button ends in DrawStateManager, and undo
     * and redo also move the tool panel down.
     */
    override fun onClick(view: View) {

        if(view == portraitButton){
            if(isSelected(view)) setButton(view,false)
            else setButton(view,true)
            toggleOverlay(0) }

        if(view == closeButton)
        {
            finish()
        }
        if(view == redoButton) { drawingView.redo(); toggleDrawTools(drawToolsLayout,false) }
        if(view == undoButton) { drawingView.undo(); toggleDrawTools(drawToolsLayout,false) }
        if(view == widthButton || view == opacityButton|| view == eraserButton || view == lockButton) DrawStateManager(view)

    }


    /**
     * Order matters: Init binds views before ads are set up, and brushSettings must be taken from
     * drawingView before any tool press or seek bar change uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)

        Init()
        // Ads are set up after Init, which assigns adView and adContainer.
        setUpAds(ContentData.getBannerKey2(),false)




        brushSettings = drawingView.brushSettings
        brushSettings.setSelectedBrush(0);
        brushSettings.setSelectedBrushSize(0.1f);
        brushSettings.setColor(Color.BLACK)

        // sourceBitmap is the photo passed as the "uri" extra. The mask and the blurred background
        // are both built from it before any view shows them.
        sourceBitmap = BitmapFactory.decodeFile(intent.getStringExtra("uri"))
        // A missing or undecodable "uri" file leaves sourceBitmap null, and this non-null
        // assertion then throws.
        maskBitmap = SegmentImage(sourceBitmap!!)
        blurBitmap = makeBlurBackground(sourceBitmap!!,2)
        blurBitmap = blendWithBokeh(blurBitmap!!, null, 0.6f)

        // Half transparency lets the photo in backgroundDrawingView show through the mask painted
        // above it.
        drawingView.setAlpha(0.5f)

        drawingView.setBackgroundImage(maskBitmap);

        backgroundDrawingView.setBackgroundImage(sourceBitmap);

        // Marks width as selected so isSelected and DrawStateManager start in the DRAW tool.
        setButton(widthButton,true)
    }
    /**
     * The non-null assertions rely on onCreate having set source, blur and mask; resultBitmap is
     * optional and recycled only if present.
     */
    override fun onDestroy() {
        sourceBitmap!!.recycle()
        sourceBitmap = null
        blurBitmap!!.recycle()
        blurBitmap = null
        maskBitmap!!.recycle()
        maskBitmap = null
        resultBitmap?.recycle()
        resultBitmap = null
        super.onDestroy()
    }

    /**
     * A long press on the eraser wipes every stroke on drawingView.
     */
    override fun onLongClick(view: View?): Boolean {
        if(view == eraserButton) drawingView.clear()
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        if (intent!!.hasExtra("path")) {
            val pathString = intent.getStringExtra("path")
        }
    }

    /**
     * The preview bars only update their labels, while the width and opacity bars also change the
     * brush and the circle preview.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if(seekBar == previewSizeBar)
        {
            previewSizeText!!.text = previewSizeBar!!.progress.toString()
            indicatorText.setText2("Brush size: "+ previewSizeBar!!.progress.toString())

        }
        else if(seekBar == previewOpacityBar)
        {
            previewOpacityText!!.text = previewOpacityBar!!.progress.toString()
        }
        if(seekBar == widthSeekBar)
        {
            // Progress is divided by 100 for the brush size, so progress 25 gives 0.25, while the
            // circle preview takes the raw progress as its radius.
            brushSettings.setSelectedBrushSize(progress.toFloat()/100f)
            circleView.setCircleRadius(progress.toFloat())
            indicatorText.setText2("Brush size: "+ progress.toString())
        }
        if(seekBar == opacitySeekBar)
        {
            // Progress is used directly as the alpha channel, and the color is white while the
            // eraser is selected and black otherwise.
            brushSettings.setColor(Color.argb(progress,if(isSelected(eraserButton))255 else 0,if(isSelected(eraserButton))255 else 0,if(isSelected(eraserButton))255 else 0))
            circleView.setAlpha(progress.toFloat()/255f)
            // The percent label divides by 2.55, so progress 128 shows as 50%.
            indicatorText.setText2("Brush opacity: "+ (progress.toFloat()/2.55f).toInt().toString() + "%")


        }

    }


    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * While the lock button is selected, both drawing views are put into zoom mode and the same
     * touch event is forwarded to backgroundDrawingView so the photo pans and zooms with the mask;
     * otherwise drawingView leaves zoom mode.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {


        if(view == drawingView){
            if(isSelected(lockButton)){
                if(!drawingView.isInZoomMode)drawingView.enterZoomMode()
                if(!backgroundDrawingView.isInZoomMode)backgroundDrawingView.enterZoomMode()
                backgroundDrawingView.onTouchEvent(event)

            }
            else{
                if(drawingView.isInZoomMode)drawingView.exitZoomMode()

            }

        }
        // Returning false lets drawingView still handle the event itself, so painting and zooming
        // keep working.
        return false
    }

    /**
     * The view must be an ImageView or the cast throws; the tint and the tag are always set
     * together so the look and isSelected agree.
     */
    fun setButton(view : View, state : Boolean )
    {
        val button = view as ImageView
        // The tag keeps the color resource id so isSelected can compare against it
        val colorRes = if(state) R.color.icon_select else R.color.icon_color
        button.setColorFilter(resources.getColor(colorRes))
        button.tag = colorRes
    }
    fun showDrawingSeekBar() {
        if(drawToolsLayout.translationY == getToPx(0)) drawToolsLayout.animate().translationY(getToPx(hiddenOffset))
        updateDrawingSeekbars()
    }

    /**
     * ViewPropertyAnimator starts on a later frame, so translationY still holds its old value at
     * the second check and only one of the two moves runs. When the panel is mid-animation,
     * neither value matches and only the seek bars are updated.
     */
    fun toggleDrawingSeekBar() {
        if(drawToolsLayout.translationY == getToPx(0)) drawToolsLayout.animate().translationY(getToPx(hiddenOffset))
        if(drawToolsLayout.translationY == getToPx(hiddenOffset)) drawToolsLayout.animate().translationY(getToPx(0))
        updateDrawingSeekbars()
    }

    fun transparentDraw(){
        drawToolsLayout.alpha = 0.3f
    }
    /**
     * Exactly one seek bar shows: opacity when the opacity button is selected, and width in every
     * other case, including erase and zoom.
     */
    fun updateDrawingSeekbars(){
        if(isSelected(opacityButton))
        {
            widthSeekBar.visibility = View.GONE
            opacitySeekBar.visibility = View.VISIBLE

        }
        else
        {
            widthSeekBar.visibility = View.VISIBLE
            opacitySeekBar.visibility = View.GONE

        }

    }

    companion object {
        // Drawing states: erasing, drawing, moving/zooming
        private const val ERASE = 0
        private const val DRAW = 1
        private const val ZOOM = 2
    }

}
