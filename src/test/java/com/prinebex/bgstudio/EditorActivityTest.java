/*
 * Robolectric tests that drive MainActivity and EditorActivityv2 end to end: a photo that is
 * picked, shot or reopened reaches the editor as the "uri" extra. Assertions then read the bitmaps
 * in the editor's ImageRenderer and the sticker list of its StickerView. Slow rebuilds are awaited
 * with TestSupport.idleUntil, which polls until a layer's bitmap object changes or the splash
 * hides. Colour checks go through near, which snaps JPEG-shifted pixels to pure red, blue or
 * green, and edge softness is measured by sharpest along a single row.
 */
package com.prinebex.bgstudio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.Data.SerialBitmap;
import com.prinebex.bgstudio.custom_views.ToolBoxTwoSeekbar;
import com.prinebex.bgstudio.custom_views.sticker.Sticker;
import com.prinebex.bgstudio.utils.BitmapUtils;
import com.prinebex.bgstudio.utils.StorageUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's segmentation and layers: opening a photo from the gallery or the camera,
 * the bg / fg layers, the blur bars, reopening a saved project, and the EXIF and scaling rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Before
    public void setUp() {
        // Runs before each test; the tests read static holders such as
        // ContentData.sessionDataList, so none may depend on what an earlier test left.
        TestSupport.reset();
    }

    @Test
    public void galleryAndCameraResultsOpenTheEditorOnThePhoto() throws Exception {
        MainActivity main = TestSupport.main().get();
        File photo = TestSupport.photo("opened.jpg", 300, 200, ExifInterface.ORIENTATION_NORMAL);
        // pickPhoto yields the intent MainActivity starts for a picked photo; the editor is
        // expected to get the file's absolute path, not a content uri, in the "uri" extra.
        Intent picked = TestSupport.pickPhoto(main, photo);
        assertEquals(EditorActivityv2.class.getName(), picked.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), picked.getStringExtra("uri"));

        // A request-code-11 result carrying a file uri also opens the editor on that path; the
        // camera step below returns under the same code with no data.
        main.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent shot = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivityv2.class.getName(), shot.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), shot.getStringExtra("uri"));
        // Picked through the documents UI: a download's "raw:" id, a removable card's volume id.
        String[][] picks = {{"com.android.providers.downloads.documents", "raw:" + photo.getAbsolutePath(), photo.getAbsolutePath()},
                {"com.android.externalstorage.documents", "1234-ABCD:DCIM/a.jpg", "/storage/1234-ABCD/DCIM/a.jpg"}};
        for (String[] pick : picks) {
            // DocumentsContract.isDocumentUri accepts a uri only when its authority belongs to a
            // provider that answers DocumentsContract.PROVIDER_INTERFACE, so both the provider and
            // that intent filter are registered before each result.
            ProviderInfo provider = new ProviderInfo();
            provider.authority = provider.packageName = pick[0];
            provider.name = "Documents";
            shadowOf(main.getPackageManager()).addOrUpdateProvider(provider);
            shadowOf(main.getPackageManager()).addIntentFilterForProvider(new ComponentName(pick[0], "Documents"),
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
            main.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(pick[0], pick[1])));
            // The "raw:" id must come back as the bare path, and the volume id "1234-ABCD" with
            // "DCIM/a.jpg" must come back as /storage/1234-ABCD/DCIM/a.jpg.
            assertEquals(pick[2], shadowOf(main).getNextStartedActivity().getStringExtra("uri"));
        }

        // the camera button: the camera writes the photo to the file it is given and returns no uri
        main.findViewById(R.id.btnCamera).performClick();
        // The test plays the camera: it writes the photo's bytes to the EXTRA_OUTPUT uri the
        // button handed out. With null result data, the editor can only find the picture through
        // that uri.
        Uri output = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        main.onActivityResult(11, Activity.RESULT_OK, null);
        shot = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivityv2.class.getName(), shot.getComponent().getClassName());

        EditorActivityv2 editor = TestSupport.editor(shot).get();
        Bitmap opened = editor.imageRenderer.bmOriginal;
        // near absorbs JPEG error; a red centre and a blue corner show that the editor decoded the
        // written photo and not an empty bitmap.
        assertEquals(Color.RED, near(opened.getPixel(opened.getWidth() / 2, opened.getHeight() / 2)));
        assertEquals(Color.BLUE, near(opened.getPixel(5, 5)));
        assertEquals(View.GONE, editor.splashContainer.getVisibility());
    }

    @Test
    public void segmentationShowsBlurredBackgroundUnderLockedCutOut() throws Exception {
        File photo = TestSupport.photo("disc.jpg", 200, 200, ExifInterface.ORIENTATION_NORMAL);
        EditorActivityv2 editor = TestSupport.editor(TestSupport.pickPhoto(TestSupport.main().get(), photo)).get();
        List<Sticker> layers = editor.stickerView.stickers;
        assertEquals(2, layers.size());
        assertEquals("bg", layers.get(0).tag);
        assertEquals("fg", layers.get(1).tag);
        assertTrue(layers.get(1).is_locked);

        // fg is the cut-out: opaque red inside the disc, and fully transparent both at the corner
        // (5,5) and at (c,5), straight above the disc's centre.
        Bitmap fg = layer(editor, 1), bg = layer(editor, 0), original = editor.imageRenderer.bmOriginal;
        int c = fg.getWidth() / 2;
        assertEquals(255, Color.alpha(fg.getPixel(c, c)));
        assertEquals(Color.RED, near(fg.getPixel(c, c)));
        assertEquals(0, Color.alpha(fg.getPixel(5, 5)));
        assertEquals(0, Color.alpha(fg.getPixel(c, 5)));
        // Along the row through the centre the blurred background blends the disc's edge into the
        // ground: its steepest step is much gentler than the photo's.
        assertTrue(sharpest(bg, c) * 3 < sharpest(original, c) * 2);
        // Blurring softens the edge but leaves the middle of the disc red.
        assertEquals(Color.RED, near(bg.getPixel(c, c)));
    }

    @Test
    public void blurBarsRebuildTheLayers() throws Exception {
        File photo = TestSupport.photo("blur.jpg", 200, 200, ExifInterface.ORIENTATION_NORMAL);
        EditorActivityv2 editor = TestSupport.editor(TestSupport.pickPhoto(TestSupport.main().get(), photo)).get();
        editor.btnBlur.performClick();
        // Lets the toolbox slide-in finish; a translationY of 0 means it is fully shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(ViewLogicV2.EDIT_MODE.BLUR, editor.viewLogic.mode);
        ToolBoxTwoSeekbar bars = editor.toolboxSeekbar;
        assertEquals(0f, bars.getTranslationY(), 0.01f);
        assertEquals(3, bars.seekBarBg.getProgress());

        // Kept by reference: the rebuild installs a new bitmap, so the poll compares identity and
        // waits up to 60 s.
        Bitmap bg = layer(editor, 0);
        drag(bars.seekBarBg, 7);
        TestSupport.idleUntil(() -> layer(editor, 0) != bg, 60000);
        assertEquals(7, editor.imageRenderer.blurRadius);
        assertEquals("7", bars.tvBg.getText().toString());
        assertFalse(layer(editor, 0).sameAs(bg));
        // A larger radius must give a softer edge on the centre row than radius 3 did.
        assertTrue(sharpest(layer(editor, 0), bg.getWidth() / 2) < sharpest(bg, bg.getWidth() / 2));

        Bitmap fg = layer(editor, 1);
        drag(bars.seekBarMask, 4);
        // The mask bar's rebuild replaces the fg layer's bitmap; the spinner must be hidden once
        // it lands.
        TestSupport.idleUntil(() -> layer(editor, 1) != fg, 60000);
        assertEquals(4, editor.imageRenderer.maskBlurRadius);
        assertEquals("4", bars.tvMask.getText().toString());
        assertFalse(layer(editor, 1).sameAs(fg));
        assertEquals(View.GONE, editor.rlSpinMain.getVisibility());
    }

    @Test
    public void savedProjectReopensWithMaskBlurValuesAndLayers() throws Exception {
        // A local content server runs for the whole test and is stopped in finally even when an
        // assertion fails.
        HttpServer server = TestSupport.contentServer();
        try {
            File photo = TestSupport.photo("saved.jpg", 200, 200, ExifInterface.ORIENTATION_NORMAL);
            TestSupport.splash();
            // A project as SaveTmpCurrentWork writes it: the mask at the working copy's size
            // (200 x 200 scaled to about 2,000,000 px), the blur values and the layers.
            int size = (int) Math.round(200 * Math.sqrt(50));
            Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            new Canvas(mask).drawColor(Color.BLACK);
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            new Canvas(mask).drawCircle(size / 2f, size / 2f, size / 4f, white);
            ContentData.SessionData saved = new ContentData.SessionData();
            saved.sessionName = "reopen.dat";
            saved.img_path = photo.getAbsolutePath();
            saved.img_hash = "hash";
            saved.blur_bg = 0;
            saved.blur_mask = 2;
            saved.bmMask = new SerialBitmap(mask);
            // The thumbnail shrinks 1414 x 1414 to about 80000 px, which is 283 x 283.
            saved.bmThumb = new SerialBitmap(BitmapUtils.scaleToExact(mask, 80000));
            String[][] layers = {{"bg", ""}, {"fg", ""}, {"overlay", "ov1"}};
            for (int i = 0; i < layers.length; i++) {
                ContentData.StickerData sticker = new ContentData.StickerData();
                sticker.tag = layers[i][0];
                sticker.img_id = layers[i][1];
                // Row-major 3x3 values, as Matrix.getValues returns them: scale 0.25, x
                // translation 10 * i, y translation 20, so each layer's restored matrix can be
                // told apart.
                sticker.matrix_data = new float[]{0.25f, 0, 10 * i, 0, 0.25f, 20, 0, 0, 1};
                saved.stickers.add(sticker);
            }
            StorageUtils.saveSessionData(RuntimeEnvironment.getApplication(), saved, saved.sessionName);

            // MainActivity lists it from the file; a project without photo asks, then opens it.
            MainActivity main = TestSupport.main().get();
            ContentData.SessionData listed = null;
            // MainActivity is expected to have loaded the saved file into this static list; the
            // entry is matched by its name.
            for (ContentData.SessionData s : ContentData.sessionDataList) {
                if (s.sessionName.equals("reopen.dat")) listed = s;
            }
            // The project carries no rendered photo, so showImage asks first; confirming leads to
            // the editor start, and the 150 ms idle lets that run.
            main.showImage(listed);
            ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            Intent reopen = shadowOf(main).getNextStartedActivity();
            assertEquals(photo.getAbsolutePath(), reopen.getStringExtra("uri"));

            EditorActivityv2 editor = TestSupport.editor(reopen).get();
            // The splash covers the restore; once it is gone, the renderer's values and layers can
            // be checked.
            TestSupport.idleUntil(() -> editor.splashContainer.getVisibility() == View.GONE, 60000);
            ImageRenderer renderer = editor.imageRenderer;
            assertEquals(0, renderer.blurRadius);
            assertEquals(2, renderer.maskBlurRadius);
            // sameAs compares pixels, so the stored mask must come back unchanged and not resized.
            assertTrue(renderer.bmMask.sameAs(mask));
            // bg built with blur 0 is the photo itself; fg's alpha is the mask softened by 2.
            assertTrue(layer(editor, 0).sameAs(renderer.bmOriginal));
            Bitmap fg = layer(editor, 1);
            // x = size / 2 + size / 4 lies exactly on the disc's rim (radius size / 4); an alpha
            // strictly between 20 and 235 there shows the edge was softened and not cut hard.
            int alpha = Color.alpha(fg.getPixel(size / 2 + size / 4, size / 2));
            assertTrue(alpha > 20 && alpha < 235);
            assertEquals(255, Color.alpha(fg.getPixel(size / 2, size / 2)));

            List<Sticker> restored = editor.stickerView.stickers;
            assertEquals(3, restored.size());
            // Each layer must keep its place, its tag, and its matrix to within 0.001 of what was
            // saved.
            for (int i = 0; i < layers.length; i++) {
                assertEquals(layers[i][0], restored.get(i).tag);
                float[] values = new float[9];
                restored.get(i).getMatrix().getValues(values);
                assertArrayEquals(saved.stickers.get(i).matrix_data, values, 0.001f);
            }
            assertEquals("ov1", restored.get(2).img_id);
            // Only the overlay's id is checked; bg and fg were saved with empty ids and must come
            // back locked.
            assertTrue(restored.get(0).is_locked && restored.get(1).is_locked);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void exifOrientationRotatesThePhoto() throws Exception {
        MainActivity main = TestSupport.main().get();
        // 300 x 200 with a green mark in the top-left corner; where the mark ends up shows the turn
        int[][] cases = {{6, 1, 0}, {3, 1, 1}, {8, 0, 1}};  // orientation, mark right?, mark bottom?
        // Values are EXIF orientations: 6 turns a quarter clockwise and moves the top-left mark to
        // the top right, 3 half-turns it to the bottom right, and 8 turns a quarter anticlockwise
        // to the bottom left.
        for (int[] turn : cases) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            Canvas canvas = new Canvas(bitmap);
            // Clipping to 60 x 60 makes drawColor fill only the corner mark.
            canvas.clipRect(0, 0, 60, 60);
            canvas.drawColor(Color.GREEN);
            File file = new File(main.getCacheDir(), "turn" + turn[0] + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(turn[0]));
            // The tag is written into the saved JPEG, so only the metadata carries the turn, not
            // the pixels.
            exif.saveAttributes();

            EditorActivityv2 editor = TestSupport.editor(TestSupport.pickPhoto(main, file)).get();
            Bitmap turned = editor.imageRenderer.bmOriginal;
            boolean quarter = turn[0] != 3;
            // Quarter turns swap the sides, so 300 x 200 must load as portrait; the half turn
            // keeps it landscape.
            assertEquals(quarter, turned.getHeight() > turned.getWidth());
            // The probe sits 10 px in from the expected corner, well inside the 60 px mark.
            int x = turn[1] == 1 ? turned.getWidth() - 10 : 10, y = turn[2] == 1 ? turned.getHeight() - 10 : 10;
            assertEquals("orientation " + turn[0], Color.GREEN, near(turned.getPixel(x, y)));
        }
    }

    @Test
    public void scaleToExactKeepsTheAspectAtAboutThePixelCount() {
        int[][] cases = {{300, 200, 80000}, {200, 200, 2000000}, {4000, 1000, 2000000}, {1000, 3000, 80000}};
        // Worked cases: 4000 x 1000 at 2,000,000 gives the ratio sqrt(0.5) and 2828 x 707 =
        // 1,999,396 px; 1000 x 3000 at 80,000 gives 163 x 490 = 79,870 px; 200 x 200 is scaled up.
        for (int[] c : cases) {
            Bitmap scaled = BitmapUtils.scaleToExact(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888), c[2]);
            assertEquals((double) c[0] / c[1], (double) scaled.getWidth() / scaled.getHeight(), 0.01);
            assertEquals(c[2], scaled.getWidth() * scaled.getHeight(), c[2] * 0.01);
        }
        // Exact sizes: the ratio sqrt(80000 / 60000) = 1.1547, so 300 * 1.1547 = 346.4 rounds to
        // 346 and 200 * 1.1547 = 230.9 rounds to 231.
        Bitmap thumb = BitmapUtils.scaleToExact(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 80000);
        assertEquals(346, thumb.getWidth());
        assertEquals(231, thumb.getHeight());
    }

    private static Bitmap layer(EditorActivityv2 editor, int index) {
        // The cast expects every layer's drawable to be a BitmapDrawable; the tests compare the
        // returned bitmap by identity to detect a rebuild.
        return ((BitmapDrawable) editor.stickerView.stickers.get(index).getDrawable()).getBitmap();
    }

    /** The user drags the bar to the value and lets go. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone reports the change with fromUser false; wrapping it in start and stop
        // tracking reproduces the callbacks of a real drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** The steepest change of red between neighbouring pixels of row y: the disc's edge. */
    private static int sharpest(Bitmap bitmap, int y) {
        int steepest = 0;
        // Gives 0 on a flat row and up to 255 for a hard step between red and blue, whose red
        // channels are 255 and 0.
        for (int x = 1; x < bitmap.getWidth(); x++) {
            steepest = Math.max(steepest, Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x - 1, y))));
        }
        return steepest;
    }

    /** The pure colour a JPEG pixel stands for, or the pixel itself when it is none of them. */
    private static int near(int p) {
        // Each channel must be within 39 of the target, so a JPEG red such as (240, 12, 8) maps to
        // Color.RED; returning the raw pixel lets a failing assertEquals show what was seen.
        for (int colour : new int[]{Color.RED, Color.BLUE, Color.GREEN}) {
            if (Math.abs(Color.red(p) - Color.red(colour)) < 40 && Math.abs(Color.green(p) - Color.green(colour)) < 40
                    && Math.abs(Color.blue(p) - Color.blue(colour)) < 40) return colour;
        }
        return p;
    }
}
