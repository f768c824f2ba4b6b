/*
 * Robolectric tests that work the editor as a user would: button clicks, synthetic touch strokes,
 * taps on the bars, and dialog buttons. They then check EditorActivityv2's mode, its layers and
 * what it saves. openEditor builds MainActivity and a single intent for a picked 200x200 photo
 * once per test, and reuses that intent for every editor it opens, so MainActivity can take a
 * result back. Tests that need content rows start the TestSupport content server into the server
 * field, which tearDown stops. Asynchronous steps are awaited either with idle for a fixed time or
 * with TestSupport.idleUntil on a condition.
 */
package com.prinebex.bgstudio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.adapters.BokehAdapter;
import com.prinebex.bgstudio.adapters.TabRecycleAdapter;
import com.prinebex.bgstudio.custom_views.sticker.Sticker;
import com.prinebex.bgstudio.utils.StorageUtils;
import com.raed.drawingview.DrawingView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.sun.net.httpserver.HttpServer;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's modes through its own buttons and toolboxes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorModesTest {

    /**
     * Kept across openEditor calls, so a second editor reuses the same MainActivity and pick
     * intent.
     */
    private ActivityController<MainActivity> main;
    /**
     * The latest editor's controller, so a test can drive its lifecycle, as the back test does
     * when it destroys it.
     */
    private ActivityController<EditorActivityv2> editorScreen;
    private Intent editIntent;
    /**
     * Set only by tests that need the content rows; tearDown stops it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** Main, a picked 200x200 photo, and the editor it opens with its two layers shown. */
    private EditorActivityv2 openEditor() throws Exception {
        // The first call in a test creates MainActivity and the pick intent; later calls only
        // start another editor from that intent, so MainActivity can receive the editor's result
        // for it.
        if (main == null) {
            main = TestSupport.main();
            editIntent = TestSupport.pickPhoto(main.get(), TestSupport.photo("modes.jpg", 200, 200, ExifInterface.ORIENTATION_NORMAL));
        }
        return (editorScreen = TestSupport.editor(editIntent)).get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger from (x0, y0) to (x1, y1) in view pixels. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Sends one DOWN, four MOVEs at quarter steps 10 ms apart and an UP at 50 ms straight to
        // the view, then gives 10 ms of main-looper time to posted work.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(10);
    }

    /** A horizontal stroke on the mask at height fy, from fx0 to fx1 (fractions of the fitted image). */
    private static void stroke(DrawingView view, Bitmap image, float fy, float fx0, float fx1) {
        // Assumes the image is drawn fit-centred: it is scaled by the tighter side and the rest is
        // centred. A 1080 x 1500 view and a 200 x 200 image give fit 5.4, left 0 and top 210, so
        // fy 0.1 lands at y 318.
        float fit = Math.min((float) view.getWidth() / image.getWidth(), (float) view.getHeight() / image.getHeight());
        float left = (view.getWidth() - image.getWidth() * fit) / 2, top = (view.getHeight() - image.getHeight() * fit) / 2;
        float w = image.getWidth() * fit, h = image.getHeight() * fit;
        drag(view, left + fx0 * w, top + fy * h, left + fx1 * w, top + fy * h);
    }

    /** Whether the mask is white (subject) at the fractions fx, fy. */
    private static boolean white(Bitmap mask, float fx, float fy) {
        // Fractions map to pixels by truncation, so they must stay below 1; on a black-and-white
        // mask, red above 128 counts as white.
        return Color.red(mask.getPixel((int) (fx * mask.getWidth()), (int) (fy * mask.getHeight()))) > 128;
    }

    /** Taps item `item` of page `page` of the tab toolbox. */
    private static void tapItem(View toolbox, int page, int item) {
        ViewPager pager = toolbox.findViewById(R.id.viewpager);
        // The page's RecyclerView must already have laid out the item; the tap goes to its
        // rlOverlay view, which takes the item's clicks.
        RecyclerPageFragment fragment = (RecyclerPageFragment) ((FragmentStatePagerItemAdapter) pager.getAdapter()).getPage(page);
        fragment.recyclerView.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.rlOverlay).performClick();
    }

    private static Sticker layer(EditorActivityv2 editor, String tag) {
        // Returns the first layer with the tag, or null; the tests poll on this to wait for a
        // layer to appear.
        for (Sticker sticker : editor.stickerView.stickers) {
            if (sticker.tag.equals(tag)) return sticker;
        }
        return null;
    }

    @Test
    public void maskModeDrawsErasesUndoesAndRebuildsTheLayers() throws Exception {
        EditorActivityv2 editor = openEditor();
        editor.btnPortrait.performClick();
        idle(300);
        assertEquals(ViewLogicV2.EDIT_MODE.DRAWING, editor.viewLogic.mode);
        DrawingView drawing = editor.viewLogic.drawingView;
        assertEquals(View.VISIBLE, drawing.getVisibility());
        Bitmap mask = editor.imageRenderer.bmMask, fg = editor.imageRenderer.bmFg;
        // Segmentation of the test photo leaves the centre white and the top strip at 0.1 black.
        assertTrue(white(mask, 0.5f, 0.5f));
        assertFalse(white(mask, 0.5f, 0.1f));

        editor.toolboxDraw.iv_eraser.performClick();
        // pan, then pan again, returns to the eraser; pan works again after that
        for (int i = 0; i < 3; i++) editor.toolboxDraw.iv_pan.performClick();
        assertTrue(drawing.isInZoomMode());
        editor.toolboxDraw.iv_pan.performClick();
        assertFalse(drawing.isInZoomMode());
        stroke(drawing, mask, 0.1f, 0.2f, 0.8f);
        // exportDrawing shows the stroke's effect: an eraser stroke across row 0.1 turns that row
        // white.
        assertTrue(white(drawing.exportDrawing(), 0.5f, 0.1f));
        editor.toolboxDraw.iv_eraser.performLongClick();  // clear
        assertFalse(white(drawing.exportDrawing(), 0.5f, 0.1f));
        stroke(drawing, mask, 0.1f, 0.2f, 0.8f);
        editor.toolboxDraw.iv_brush.performClick();
        stroke(drawing, mask, 0.5f, 0.4f, 0.6f);
        // A brush stroke over the centre turns it black; undo and redo then toggle only that last
        // stroke.
        assertFalse(white(drawing.exportDrawing(), 0.5f, 0.5f));
        editor.toolboxDraw.iv_undo.performClick();
        assertTrue(white(drawing.exportDrawing(), 0.5f, 0.5f));
        editor.toolboxDraw.iv_redo.performClick();
        assertFalse(white(drawing.exportDrawing(), 0.5f, 0.5f));

        editor.toolboxDraw.bottomBar.ivDone.performClick();
        // Done rebuilds fg asynchronously; the poll waits up to 30 s for a new fg bitmap object
        // and for the spinner to hide.
        TestSupport.idleUntil(() -> editor.imageRenderer.bmFg != fg && editor.rlSpinMain.getVisibility() == View.GONE, 30000);
        assertEquals(ViewLogicV2.EDIT_MODE.VIEW, editor.viewLogic.mode);
        assertTrue(white(editor.imageRenderer.bmMask, 0.5f, 0.1f));
        assertFalse(white(editor.imageRenderer.bmMask, 0.5f, 0.5f));
        Bitmap shown = ((BitmapDrawable) layer(editor, "fg").getDrawable()).getBitmap();
        // assertSame checks that the fg layer shows the renderer's own bitmap. Its alpha must
        // follow the edited mask: opaque at the top strip and clear in the centre.
        assertSame(editor.imageRenderer.bmFg, shown);
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 10)));
        assertEquals(0, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void contentModesShowTheirRowsAndAddTappedItems() throws Exception {
        server = TestSupport.contentServer();
        EditorActivityv2 editor = openEditor();
        assertFalse(ContentData.trial_period);
        String[] rows = {"background", "overlay", "sticker", "frame"};
        ImageView[] buttons = {editor.btnBg, editor.btnOverlay, editor.btnSticker, editor.btnFrame};
        int[] modes = {ViewLogicV2.EDIT_MODE.BG_CHANGER, ViewLogicV2.EDIT_MODE.OVERLAY, ViewLogicV2.EDIT_MODE.STICKER, ViewLogicV2.EDIT_MODE.FRAME};
        SmartTabLayout strip = editor.toolboxBackground.findViewById(R.id.viewpagertab);
        // The tabs must already carry thumbnail views before any mode is opened.
        assertNotNull(strip.getTabAt(0).findViewById(R.id.ivThumb));  // icon tabs from the start
        for (int i = 0; i < rows.length; i++) {
            // For each content row, its button switches the mode and slides in the shared
            // toolboxBackground, which shows one tab per group, titled as in the data. Tapping
            // item 0 of page 0 then adds a layer tagged with the row's name and holding that
            // item's id.
            buttons[i].performClick();
            idle(600);
            assertEquals(modes[i], editor.viewLogic.mode);
            assertEquals(0f, editor.toolboxBackground.getTranslationY(), 0.1f);
            ContentData.Group[] groups = ContentData.allStickerData.get(rows[i]);
            for (int g = 0; g < groups.length; g++) {
                assertEquals(groups[g].title, ((TextView) strip.getTabAt(g).findViewById(R.id.tvTitle)).getText().toString());
            }
            tapItem(editor.toolboxBackground, 0, 0);
            String tag = rows[i], id = groups[0].stickerItemData[0].id;
            // Layers appear asynchronously, so the test polls for up to 30 s.
            TestSupport.idleUntil(() -> layer(editor, tag) != null, 30000);
            assertEquals(id, layer(editor, tag).img_id);
        }

        // a second background replaces the first, over the blurred photo and under the subject
        editor.btnBg.performClick();
        idle(600);
        String second = ContentData.allStickerData.get("background")[0].stickerItemData[1].id;
        tapItem(editor.toolboxBackground, 0, 1);
        // Waits until the background layer holds the second item's id; there must still be a
        // single background layer, at index 1, right after bg.
        TestSupport.idleUntil(() -> second.equals(layer(editor, "background").img_id), 30000);
        int backgrounds = 0;
        for (Sticker sticker : editor.stickerView.stickers) if (sticker.tag.equals("background")) backgrounds++;
        assertEquals(1, backgrounds);
        assertEquals("background", editor.stickerView.stickers.get(1).tag);

        // a locked item for a free user adds nothing and opens the popup
        int layers = editor.stickerView.stickers.size();
        strip.getTabAt(1).performClick();
        idle(600);
        tapItem(editor.toolboxBackground, 1, 0);
        // pendingSticker being set shows the tap was handled; the layer count must not change
        // while the popup is visible.
        TestSupport.idleUntil(() -> editor.pendingSticker != null, 30000);
        idle(500);
        assertEquals(layers, editor.stickerView.stickers.size());
        assertEquals(View.VISIBLE, editor.rlPopup.getVisibility());
        // Drains any activity already started, so the next check sees only the premium button's
        // IAPActivity.
        shadowOf(editor).getNextStartedActivity();
        editor.popupAdView.btnPremium.performClick();
        assertEquals(IAPActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // a row of a single group takes taps too
        ContentData.allStickerData.put("frame", new ContentData.Group[]{ContentData.allStickerData.get("frame")[0]});
        EditorActivityv2 one = openEditor();
        one.btnFrame.performClick();
        idle(600);
        tapItem(one.toolboxBackground, 0, 0);
        TestSupport.idleUntil(() -> layer(one, "frame") != null, 30000);
    }

    @Test
    public void reboundItemsShowTheirOwnLockAndThumbnail() throws Exception {
        server = TestSupport.contentServer();
        MainActivity main = TestSupport.main().get();
        // st1's thumbnail is 96 x 96, bg1's 96 x 64; bg1 is locked
        ContentData.StickerItemData[] items = {new ContentData.StickerItemData("st1", "", false, false, ""),
                new ContentData.StickerItemData("bg1", "", true, true, "")};
        TabRecycleAdapter tabs = new TabRecycleAdapter(main, items, 100, 100, 0, null);
        // A single holder rebound to other positions imitates RecyclerView recycling it.
        TabRecycleAdapter.MyViewHolder item = tabs.onCreateViewHolder(new FrameLayout(main), 0);
        tabs.onBindViewHolder(item, 1);
        // Waits up to 10 s for bg1's thumbnail to land first.
        TestSupport.idleUntil(() -> item.imageView.getDrawable() != null, 10000);
        tabs.onBindViewHolder(item, 0);  // st1 starts downloading...
        assertEquals(0f, item.rlOverlay.getAlpha(), 0);
        // Rebinding must show bg1's lock overlay (alpha 0.8) at once, while st1's load may still
        // be in flight.
        tabs.onBindViewHolder(item, 1);  // ...and the holder shows bg1 again at once, from memory
        assertEquals(0.8f, item.rlOverlay.getAlpha(), 0.001f);
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of wall-clock time let the abandoned st1 load finish; the holder must still
        // show bg1's image, 64 px high, so a late load does not overwrite a rebound holder.
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end, 5000);
        assertEquals(64, ((BitmapDrawable) item.imageView.getDrawable()).getBitmap().getHeight());

        ContentData.bokehData.add(new ContentData.BokehItem(0, R.drawable.gray_circle, false, "open"));
        ContentData.bokehData.add(new ContentData.BokehItem(1, R.drawable.gray_circle, true, "locked"));
        try {
            BokehAdapter bokeh = new BokehAdapter(main, null);
            BokehAdapter.MyViewHolder holder = bokeh.onCreateViewHolder(new FrameLayout(main), 0);
            ImageView thumb = holder.itemView.findViewById(R.id.imageview);
            View overlay = holder.itemView.findViewById(R.id.rlOverlay);
            // Unlocked bokeh items get their drawable and no overlay; locked ones show an image
            // whose bitmap is null, under the 0.8 overlay.
            bokeh.onBindViewHolder(holder, 0);
            assertNotNull(thumb.getDrawable());
            assertEquals(0f, overlay.getAlpha(), 0);
            bokeh.onBindViewHolder(holder, 1);
            assertNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
            assertEquals(0.8f, overlay.getAlpha(), 0.001f);
        } finally {
            // bokehData is a static list; clearing it in finally keeps these two items out of
            // later tests.
            ContentData.bokehData.clear();
        }
    }

    /** Taps a colour bar at the fraction f of its width. */
    private static void tapBar(View bar, float f) {
        float x = bar.getWidth() * f, y = bar.getHeight() / 2f;
        // A zero-length drag at mid height acts as a tap at the fraction f of the width.
        drag(bar, x, y, x, y);
    }

    @Test
    public void adjustAndBokehModesChangeTheSelectedLayer() throws Exception {
        server = TestSupport.contentServer();
        EditorActivityv2 editor = openEditor();
        editor.btnOverlay.performClick();
        idle(600);
        tapItem(editor.toolboxBackground, 0, 0);
        TestSupport.idleUntil(() -> layer(editor, "overlay") != null, 30000);
        idle(300);
        Sticker overlay = editor.stickerView.getCurrentSticker();
        assertEquals("overlay", overlay.tag);
        // Adding an overlay selects it and switches to BOKEHEDIT, so the bokeh toolbox edits it
        // directly.
        assertEquals(ViewLogicV2.EDIT_MODE.BOKEHEDIT, editor.viewLogic.mode);

        View[] boxes = {editor.toolBoxBokeh, editor.findViewById(R.id.toolBoxAdjust)};
        // Each box gets taps on its colour, opacity and blur bars at these fractions. The two
        // boxes use different colour and blur fractions, so each pass must change the sticker's
        // values.
        float[][] at = {{0.5f, 0.5f, 0.5f}, {0.25f, 1f, 0.25f}};
        // Opacity is expected to read 127 at half the bar and 255 at the full bar.
        int[] alphas = {127, 255};
        int lastColor = overlay.color, lastBlur = overlay.blur;
        for (int i = 0; i < boxes.length; i++) {
            if (i == 1) {
                // The second pass reaches the adjust toolbox through the filter button; both
                // toolboxes write into the same selected sticker.
                editor.btnFilter.performClick();
                idle(300);
                assertEquals(ViewLogicV2.EDIT_MODE.FILTER, editor.viewLogic.mode);
            }
            ColorSeekBar color = boxes[i].findViewById(R.id.seekBarColor), opacity = boxes[i].findViewById(R.id.seekBarOpacity);
            IndicatorSeekBar blur = boxes[i].findViewById(R.id.seekBarBlur);
            tapBar(color, at[i][0]);
            tapBar(opacity, at[i][1]);
            tapBar(blur, at[i][2]);
            assertEquals(color.getColor(), overlay.color);
            assertNotEquals(lastColor, overlay.color);
            assertEquals(alphas[i], overlay.alpha);
            assertEquals(blur.getProgress(), overlay.blur);
            assertNotEquals(lastBlur, overlay.blur);
            lastColor = overlay.color;
            lastBlur = overlay.blur;
        }
    }

    private static void setAvailableMemory(Activity activity, long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        // The shadow ActivityManager hands this availMem back to any caller that reads memory
        // info, and the quality Go button is expected to consult it.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Save, crop Done, quality Go; returns the project handed back. */
    private ContentData.SessionData save(EditorActivityv2 editor, long memory, boolean lowMemoryDialog) {
        editor.btnSave.performClick();
        idle(300);
        assertEquals(View.VISIBLE, editor.cropView.getVisibility());
        // the screen's next frame: the overlay places its default crop region when it is drawn
        View screen = editor.getWindow().getDecorView();
        // Draws the decor view once into a throwaway bitmap, standing in for the frame in which
        // the crop overlay sets its default region.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(0f, editor.toolBoxCrop.getTranslationY(), 0.1f);
        editor.toolBoxCrop.ivDone.performClick();
        idle(500);
        assertEquals(View.VISIBLE, editor.popupQualityLayout.getVisibility());
        // Memory is set just before Go, the step that the low-memory check belongs to.
        setAvailableMemory(editor, memory);
        editor.popupQuality.ivButtonGo.performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (lowMemoryDialog) {
            assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
            assertEquals("Not enough memory ?", ((SweetAlertDialog) dialog).getTitleText());
            assertFalse(editor.isFinishing());
            // "Select other resolution" goes back to the quality popup; Go there asks again
            ((SweetAlertDialog) dialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            idle(500);
            assertFalse(dialog.isShowing());
            assertEquals(View.VISIBLE, editor.popupQualityLayout.getVisibility());
            editor.popupQuality.ivButtonGo.performClick();
            idle(100);
            // The dialog showing again proves the check runs on every Go; the neutral button then
            // proceeds with the save.
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ((SweetAlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        } else {
            // When memory is ample, no dialog may be showing; an earlier dialog that has been
            // closed is allowed.
            assertTrue(dialog == null || !dialog.isShowing());
        }
        // Saving ends the editor with RESULT_OK and the saved project as the "session" extra; its
        // file must exist in StorageUtils.dataFolder.
        TestSupport.idleUntil(editor::isFinishing, 60000);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ContentData.SessionData session = (ContentData.SessionData) shadowOf(editor).getResultIntent().getSerializableExtra("session");
        assertNotNull(session);
        assertTrue(new File(StorageUtils.dataFolder, session.sessionName).isFile());
        return session;
    }

    private static boolean isJpeg(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            // JPEG files begin with the bytes 0xFF 0xD8.
            return file.isFile() && in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    @Test
    public void saveCropsAsksQualityAndWritesPhotoAndProject() throws Exception {
        for (int i = 0; i < 2; i++) {
            EditorActivityv2 editor = openEditor();
            // enough memory saves at once; too little asks first, and "Still Continue" saves
            ContentData.SessionData session = save(editor, i == 0 ? 4L << 30 : 1 << 20, i == 1);
            assertTrue(isJpeg(new File(StorageUtils.imgFolder, session.img_name)));
            // Hands the editor's result to MainActivity as the answer to the pick intent; its
            // adapter must then list the new project first.
            shadowOf(main.get()).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
            assertEquals(session.sessionName, main.get().mAdapter.getItem(0).sessionData.sessionName);
        }
    }

    @Test
    public void backLeavesModesThenOffersToSaveTheProject() throws Exception {
        EditorActivityv2 editor = openEditor();
        editor.btnBg.performClick();
        idle(300);
        // The first back only leaves the open mode and shows no dialog.
        editor.onBackPressed();
        assertEquals(ViewLogicV2.EDIT_MODE.VIEW, editor.viewLogic.mode);
        assertNull(ShadowDialog.getLatestDialog());

        // A snapshot of the photo folder: saving the project on leave must add no photo file, and
        // img_name stays empty.
        String[] before = new File(StorageUtils.imgFolder).list();
        editor.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save current work?", dialog.getTitleText());
        // The positive button saves the project and finishes with RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ContentData.SessionData session = (ContentData.SessionData) shadowOf(editor).getResultIntent().getSerializableExtra("session");
        assertTrue(new File(StorageUtils.dataFolder, session.sessionName).isFile());
        assertEquals("", session.img_name);
        assertEquals(before.length, new File(StorageUtils.imgFolder).list().length);
        // the closed screen's indicator stops counting: nothing hides it any more
        editor.tvIndicator.setText2("Moved layer up");
        // After the screen is destroyed, 3 s of looper time pass and the indicator stays visible,
        // because its pending hide no longer runs.
        editorScreen.pause().stop().destroy();
        idle(3000);
        assertEquals(View.VISIBLE, editor.tvIndicator.getVisibility());

        EditorActivityv2 ignored = openEditor();
        // Leaving a fresh editor and choosing the neutral button closes it with RESULT_CANCELED
        // and no result intent.
        ignored.onBackPressed();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(ignored.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ignored).getResultCode());
        assertNull(shadowOf(ignored).getResultIntent());
    }
}
