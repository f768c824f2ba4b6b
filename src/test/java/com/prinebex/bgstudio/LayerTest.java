/*
 * Robolectric tests of the sticker layers: the editor's layer buttons (up, down, select, blend)
 * acting on the selected sticker, and StickerView's touch handling of locked stickers and of its
 * delete icon. Each test sticker is a blank 100x100 BitmapStickerIcon carrying a row tag, and the
 * last one added becomes handlingSticker, the sticker that the buttons and drags act on. The touch
 * tests use a bare StickerView laid out at 400x400, where a newly added sticker sits centred at
 * 150..250 on both axes. They send single-pointer MotionEvents straight into dispatchTouchEvent.
 */
package com.prinebex.bgstudio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.custom_views.sticker.BitmapStickerIcon;
import com.prinebex.bgstudio.custom_views.sticker.DeleteIconEvent;
import com.prinebex.bgstudio.custom_views.sticker.Sticker;
import com.prinebex.bgstudio.custom_views.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayerTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** A sticker as ViewLogicV2 adds a downloaded item: a BitmapStickerIcon with its row's tag. */
    private static BitmapStickerIcon sticker(Activity activity, String tag) {
        // A blank ARGB_8888 bitmap is enough, because these tests look only at list order,
        // selection, flags and matrices, never at pixels.
        BitmapStickerIcon icon = new BitmapStickerIcon(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), 0);
        // The tag groups stickers by row. Select layer cycles only among stickers with the same
        // tag, so every test sticker here uses the same one.
        icon.tag = tag;
        return icon;
    }

    private static void touch(StickerView view, int action, float x, float y) {
        // Down time and event time are both the current uptime, and meta state is 0. The event is
        // recycled after dispatch because obtain takes it from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A StickerView laid out at 400x400 in a plain activity. */
    private static StickerView canvas() {
        // A plain activity hosts the view, so no editor logic takes part in these touch tests.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerView view = new StickerView(activity);
        // The layout params fix the view at 400x400 so sticker positions are known in advance.
        // Idling runs the layout pass, which the width check confirms.
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 400));
        TestSupport.idle();
        assertEquals(400, view.getWidth());
        return view;
    }

    private static float[] values(Sticker sticker) {
        float[] values = new float[9];
        // Copies the sticker's 3x3 matrix into a row-major array, so translation can be read at
        // MTRANS_X and MTRANS_Y.
        sticker.getMatrix().getValues(values);
        return values;
    }

    @Test
    public void layerButtonsMoveSelectAndBlendTheSelectedSticker() throws Exception {
        MainActivity main = TestSupport.main().get();
        EditorActivityv2 editor = TestSupport.editor(TestSupport.pickPhoto(main,
                TestSupport.photo("layers.jpg", 200, 200, ExifInterface.ORIENTATION_NORMAL))).get();
        StickerView view = editor.stickerView;
        TextView indicator = editor.findViewById(R.id.tvIndicator);
        // The editor's canvas already holds two stickers, the background photo at index 0 and the
        // cut-out subject at 1, before the test adds any.
        Sticker bg = view.stickers.get(0), fg = view.stickers.get(1);

        // Nothing selected: the layer buttons warn.
        editor.findViewById(R.id.btnLayerUp).performClick();
        // The warning comes as a toast, while the results of a layer move are written to
        // tvIndicator.
        assertEquals(editor.getString(R.string.warning_add_sticker), ShadowToast.getTextOfLatestToast());

        Sticker first = sticker(editor, "sticker"), second = sticker(editor, "sticker");
        view.addSticker(first);
        view.addSticker(second);
        // Adding a sticker selects it, so second is both selected and last in the list.
        assertSame(second, view.handlingSticker);

        editor.findViewById(R.id.btnLayerUp).performClick();
        // The selected sticker is already last, so up is refused with a message and the order is
        // unchanged.
        assertEquals("Cannot move layer up", indicator.getText().toString());
        assertEquals(Arrays.asList(bg, fg, first, second), view.stickers);

        // Down stops above the subject: bg and fg stay at 0 and 1.
        editor.findViewById(R.id.btnLayerDown).performClick();
        assertEquals("Moved layer down", indicator.getText().toString());
        assertEquals(Arrays.asList(bg, fg, second, first), view.stickers);
        // second now sits at index 2, the lowest a sticker may reach above bg and fg, so another
        // down is refused.
        editor.findViewById(R.id.btnLayerDown).performClick();
        assertEquals("Cannot move layer down", indicator.getText().toString());
        assertEquals(Arrays.asList(bg, fg, second, first), view.stickers);

        editor.findViewById(R.id.btnLayerUp).performClick();
        assertEquals("Moved layer up", indicator.getText().toString());
        assertEquals(Arrays.asList(bg, fg, first, second), view.stickers);

        // Select layer goes back, wrapping round, to the next sticker of the same row and locks the other.
        editor.findViewById(R.id.btnSelectLayer).performClick();
        // The selected sticker becomes first, while second is locked so touches pass through it.
        assertSame(first, view.handlingSticker);
        assertTrue(second.is_locked);
        assertFalse(first.is_locked);
        // From first it wraps back to second. With two stickers in the row, each press swaps which
        // one is selected and which is locked.
        editor.findViewById(R.id.btnSelectLayer).performClick();
        assertSame(second, view.handlingSticker);
        assertTrue(first.is_locked);
        assertFalse(second.is_locked);

        // Blend toggles only the selected sticker between NORMAL and SCREEN and names the new mode
        // in the indicator. first keeps NORMAL.
        editor.findViewById(R.id.btnBlend).performClick();
        assertEquals(ContentData.BLEND_MODE.SCREEN, second.blend_mode);
        assertEquals(ContentData.BLEND_MODE.NORMAL, first.blend_mode);
        assertEquals("Blending mode: screen", indicator.getText().toString());
        editor.findViewById(R.id.btnBlend).performClick();
        assertEquals(ContentData.BLEND_MODE.NORMAL, second.blend_mode);
        assertEquals("Blending mode: normal", indicator.getText().toString());

        view.handlingSticker = null;
        // ShadowToast is reset, so the toast checked next can only come from this click. With
        // nothing selected, blend shows the same warning and changes no sticker.
        ShadowToast.reset();
        editor.findViewById(R.id.btnBlend).performClick();
        assertEquals(editor.getString(R.string.warning_add_sticker), ShadowToast.getTextOfLatestToast());
        assertEquals(ContentData.BLEND_MODE.NORMAL, second.blend_mode);
    }

    @Test
    public void touchSkipsLockedStickersAndDragsTheSelectedOne() {
        StickerView view = canvas();
        Activity activity = (Activity) view.getContext();
        Sticker under = sticker(activity, "sticker"), locked = sticker(activity, "sticker");
        view.addSticker(under);
        view.addSticker(locked);
        // locked is on top and would normally take the touch. Clearing handlingSticker makes the
        // next down choose by hit test alone.
        locked.is_locked = true;
        view.handlingSticker = null;
        float[] lockedBefore = values(locked);

        // Both sit centred at 150..250; the touch passes the locked one on top.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        // The down at the shared centre skips the locked top sticker and selects under. Moving the
        // pointer by (50, 30) drags under from translation (150, 150) to (200, 180), while
        // locked's matrix stays equal value for value.
        assertSame(under, view.handlingSticker);
        touch(view, MotionEvent.ACTION_MOVE, 250, 230);
        touch(view, MotionEvent.ACTION_UP, 250, 230);
        assertEquals(200f, values(under)[Matrix.MTRANS_X], 0.01f);
        assertEquals(180f, values(under)[Matrix.MTRANS_Y], 0.01f);
        assertTrue(Arrays.equals(lockedBefore, values(locked)));

        // A touch only on the locked sticker selects nothing.
        touch(view, MotionEvent.ACTION_DOWN, 160, 160);
        // under now covers 200..300 by 180..280, so (160, 160) hits only the locked sticker, and
        // the tap leaves nothing selected.
        touch(view, MotionEvent.ACTION_UP, 160, 160);
        assertNull(view.handlingSticker);
    }

    @Test
    public void deleteIconRemovesTheSelectedSticker() {
        StickerView view = canvas();
        Activity activity = (Activity) view.getContext();
        // The delete icon is one more 100x100 bitmap given a DeleteIconEvent. setIcons makes it
        // the only icon drawn on the selected sticker.
        BitmapStickerIcon delete = sticker(activity, "");
        delete.setIconEvent(new DeleteIconEvent());
        view.setIcons(Collections.singletonList(delete));
        Sticker kept = sticker(activity, "sticker"), deleted = sticker(activity, "sticker");
        view.addSticker(kept);
        view.addSticker(deleted);

        // The delete icon sits on the selected sticker's left-top corner, (150, 150).
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        // The tap at (150, 150) lands on the corner icon of deleted, the selected sticker. The
        // icon event removes that sticker, leaves kept alone and clears the selection.
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        assertEquals(Collections.singletonList(kept), view.stickers);
        assertNull(view.handlingSticker);
    }
}
