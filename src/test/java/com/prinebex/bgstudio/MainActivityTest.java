/*
 * Robolectric tests of the home screen cover the grid of saved projects read from the data folder,
 * the photo viewer with sharing and re-editing, select-and-delete, and the settings panel. They
 * also cover quality preferences, remote config with the content download, the minimum-version
 * disable and the rate panel. Projects are written to disk through StorageUtils.saveSessionData,
 * and their modification times fix the listing order. firstStart runs the splash beforehand so the
 * folders exist. Editor results are delivered by calling onActivityResult directly, and most UI
 * steps are followed by settle, which lets posted slides and updates finish before the assertions.
 */
package com.prinebex.bgstudio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.Data.SerialBitmap;
import com.prinebex.bgstudio.adapters.MainGridAdapter;
import com.prinebex.bgstudio.utils.StorageUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One timestamp per test. Projects are dated relative to it, so a larger offset means an older
     * project.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Both statics are changed by tests here (the disable check and the quality popup), so
        // they are put back after every test to an enabled app at 2 MP.
        ContentData.isDisabled = false;
        ContentData.preferred_quality = 2;
    }

    /** The splash's first start creates the app's folders, so projects can be saved before main() loads them. */
    private static void firstStart() {
        // The splash starts the next screen itself; that start is cleared so later checks only see
        // starts made by the test.
        shadowOf(TestSupport.splash().get()).clearNextStartedActivities();
    }

    /** MainActivity as the app starts it, with what it started on its own (the photo picker) cleared. */
    private static MainActivity main() {
        MainActivity main = TestSupport.main().get();
        // main also opens the photo picker when no projects exist. Clearing it leaves only the
        // test's own starts in the queue.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** A project as the editor hands it back: name, source photo, green 40x30 thumbnail. */
    private static ContentData.SessionData session(String name) throws IOException {
        // The name with .dat added is both the file name in dataFolder and the sessionName the
        // tests look up.
        ContentData.SessionData session = new ContentData.SessionData();
        session.sessionName = name + ".dat";
        session.img_path = TestSupport.photo(name + ".jpg", 200, 200, ExifInterface.ORIENTATION_NORMAL).getAbsolutePath();
        Bitmap thumb = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.GREEN);
        // SerialBitmap wraps the thumbnail so it travels with the Serializable session. The solid
        // green 40x30 bitmap lets the grid test recognise it.
        session.bmThumb = new SerialBitmap(thumb);
        return session;
    }

    /** A saved project written as the editor writes it, with its saved 120x90 photo in Pictures if withPhoto. */
    private static File project(String name, boolean withPhoto, long modified) throws IOException {
        // Every project also gets a 200x200 source photo as img_path, even without a saved result.
        ContentData.SessionData session = session(name);
        if (withPhoto) {
            // img_name is the saved photo's path inside imgFolder. Moving the 120x90 photo there
            // gives the viewer a file whose width differs from the 200x200 source, so the test can
            // tell which one is shown.
            session.img_name = "//BgStudio_" + name + ".jpg";
            File saved = TestSupport.photo("saved_" + name + ".jpg", 120, 90, ExifInterface.ORIENTATION_NORMAL);
            assertTrue(saved.renameTo(new File(StorageUtils.imgFolder + File.separator + session.img_name)));
        }
        StorageUtils.saveSessionData(RuntimeEnvironment.getApplication(), session, session.sessionName);
        File file = new File(StorageUtils.dataFolder, session.sessionName);
        // The file's modified time places it in the grid. For example, a at now, c at now minus 30
        // s and b at now minus 60 s are listed as a, c, b.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** The editor's result for a saved project (EDIT_DONE). */
    private static void edited(MainActivity main, ContentData.SessionData session) {
        // 12 is the request code the editor is started with, as the reopening test asserts. The
        // session extra carries the project back.
        main.onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("session", session));
        settle();
    }

    private static void settle() {
        // Advances the main looper by 400 ms, long enough here for the panel slides and posted UI
        // updates the tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    private static void confirm(String title) {
        // Checks the latest SweetAlertDialog's title before pressing confirm, so an unexpected
        // dialog fails the test instead of being confirmed.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleText());
        dialog.findViewById(R.id.confirm_button).performClick();
        settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The intent inside the chooser that the activity started last. */
    private static Intent chosen(Activity activity) {
        // getNextStartedActivity consumes the start. The chooser carries the real intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertStarted(ShadowActivity.IntentForResult started, Class<?> activity, int requestCode) {
        assertEquals(activity.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void savedProjectsAreListedNewestFirstWithTheirThumbnails() throws IOException {
        firstStart();
        project("a", true, now);
        project("b", false, now - 60000);
        project("c", false, now - 30000);
        // A plain Java-serialized Date in the same folder. The count of three below shows the
        // listing skips it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(StorageUtils.dataFolder, "other.dat")))) {
            out.writeObject(new java.util.Date());  // another app's file in the shared folder: not read
        }
        MainActivity main = TestSupport.main().get();
        // Newest first: a, then c (30 s older), then b (60 s older).
        assertEquals(3, main.mAdapter.getCount());
        assertEquals("a.dat", main.mAdapter.getItem(0).sessionData.sessionName);
        assertEquals("c.dat", main.mAdapter.getItem(1).sessionData.sessionName);
        assertEquals("b.dat", main.mAdapter.getItem(2).sessionData.sessionName);
        // The first row shows the session's 40x30 green thumbnail, not either photo.
        Bitmap shown = ((BitmapDrawable) main.gridView.getChildAt(0).<android.widget.ImageView>findViewById(R.id.iv).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(5, 5));
        // With projects present tvNoPhoto is empty, and no picker is started.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.tvNoPhoto));
        assertNull(shadowOf(main).getNextStartedActivity());
        // a row that showed a saved photo, rebound to a project without one, labels it again
        View row = main.mAdapter.getView(0, null, main.gridView);
        assertEquals(View.GONE, row.findViewById(R.id.tvUnsaved).getVisibility());
        assertEquals(View.VISIBLE, main.mAdapter.getView(1, row, main.gridView).findViewById(R.id.tvUnsaved).getVisibility());
    }

    @Test
    public void mainGridAdapterLongPressSelectsWithoutOpeningAndARecycledRowStartsUnselected() throws IOException {
        firstStart();
        project("a", true, now);
        project("b", true, now - 60000);
        MainActivity main = main();
        // A fresh adapter over the same list gives rows that can be attached and touched directly,
        // apart from the grid's own rows.
        MainGridAdapter grid = new MainGridAdapter(main, ContentData.sessionDataList);
        View row = grid.getView(0, null, main.gridView);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(row, 300, 300);
        // Settling after the row was added at 300x300 to the content frame lays it out so it can
        // receive touches.
        settle();
        View image = row.findViewById(R.id.iv);
        long t = SystemClock.uptimeMillis();
        // Down, then idling 300 ms past the long-press timeout, then up at the same point. The
        // long press fires before the up, and the up must not also count as a click that opens the
        // project.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        image.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlOverlay).getVisibility());
        assertTrue(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        assertNull(main.currentSession);  // the long press did not open the project too

        grid.getView(1, row, main.gridView);  // scrolled: the row now shows the other project
        // Rebinding the row clears the overlay and the checkbox left by the long press.
        assertEquals(View.GONE, row.findViewById(R.id.rlOverlay).getVisibility());
        assertFalse(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void withNoProjectsMainSaysNoPhotoAndOpensThePicker() {
        MainActivity main = TestSupport.main().get();

        assertEquals("No photo", text(main.getWindow().getDecorView(), R.id.tvNoPhoto));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(10, picker.requestCode);
    }

    @Test
    public void viewerShowsASavedPhotoAndSharesItThroughTheFileProvider() throws IOException {
        firstStart();
        project("a", true, now);
        MainActivity main = main();
        // Tapping a project that has a saved photo slides the viewer in to translationY 0, showing
        // the 120x90 saved photo rather than the source.
        click(main.gridView.getChildAt(0), R.id.iv);
        assertEquals(0f, main.rlImageView.getTranslationY(), 0);
        assertEquals(120, ((BitmapDrawable) main.pictureView.getDrawable()).getBitmap().getWidth());
        // The fitted scale is recorded first. A pinch from span 180 to 300 must then raise it by
        // more than a fifth.
        float fitted = scale(main.pictureView);
        pinch(main.pictureView, 180, 300);
        assertTrue(scale(main.pictureView) > fitted * 1.2f);

        click(main.rlImageView, R.id.btnShareImg);
        // Sharing goes through a chooser and sends a content URI under the app's file-provider
        // authority. Reading that URI yields exactly the saved photo's bytes.
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(main.getString(R.string.file_provider_authority), uri.getAuthority());
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(StorageUtils.imgFolder, main.currentSession.img_name).toPath()), in.readAllBytes());
        }
        // The next app button sends the same URI through a chooser in an intent limited to one
        // package.
        click(main.rlImageView, R.id.btn_instagram);
        Intent instagram = chosen(main);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(uri, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        // The last app is absent here, so a toast is shown and no activity starts.
        click(main.rlImageView, R.id.btn_facebook);
        assertEquals("Facebook has not been installed !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back slides the viewer down, and reopening it resets the zoom to the fitted scale.
        main.onBackPressed();
        settle();
        assertTrue(main.rlImageView.getTranslationY() > 0);
        click(main.gridView.getChildAt(0), R.id.iv);  // the viewer opens fitted again
        assertEquals(fitted, scale(main.pictureView), 0.001f);
    }

    private static float scale(ImageView view) {
        // MSCALE_X of the image matrix, which the tests use as the current zoom.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart from span `from` to span `to` across the view's centre. */
    private static void pinch(View view, float from, float to) {
        // Both pointers are kept on the view's horizontal centre line, one on each side of its
        // centre at half the span.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        // The second pointer's index is shifted into the action bits, so its down and up events
        // refer to pointer 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, steps = 6;
        for (int step = 0; step <= steps + 2; step++) {
            // Steps 0 and 1 use span from. Steps 2 to 7 grow it linearly, for example 200, 220 and
            // so on up to 300 for 180 to 300. Step 8 would reach 320, so the cap keeps it at to.
            float span = step < 2 ? from : Math.min(to, from + (to - from) * (step - 1) / steps);
            // Step 0 puts down pointer 0, step 1 adds pointer 1, the middle steps move both, and
            // step 8 lifts pointer 1.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == steps + 2 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = cx + (i == 0 ? -span : span) / 2;
                coords[i].y = cy;
            }
            // The first event carries only pointer 0, and every later one carries both. Events are
            // spaced 20 ms apart from the same down time.
            int count = step == 0 ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void reopeningAProjectStartsTheEditorWithItsSession() throws IOException {
        firstStart();
        project("a", true, now);
        project("b", false, now - 60000);
        MainActivity main = main();
        click(main.gridView.getChildAt(0), R.id.iv);
        // Re-edit starts the editor with request code 12, the source image path as the uri extra
        // and the project's session.
        click(main.rlImageView, R.id.btnReedit);
        ShadowActivity.IntentForResult reedit = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(reedit, EditorActivityv2.class, 12);
        assertEquals(ContentData.sessionDataList.get(0).img_path, reedit.intent.getStringExtra("uri"));
        assertEquals("a.dat", ((ContentData.SessionData) reedit.intent.getSerializableExtra("session")).sessionName);

        click(main.gridView.getChildAt(1), R.id.iv);  // no saved photo: asks first
        // Once the dialog is confirmed, the editor starts with the same kind of extras as re-edit,
        // taken from the second project.
        confirm("Open this project ?");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(open, EditorActivityv2.class, 12);
        assertEquals(ContentData.sessionDataList.get(1).img_path, open.intent.getStringExtra("uri"));
        assertEquals("b.dat", ((ContentData.SessionData) open.intent.getSerializableExtra("session")).sessionName);
    }

    @Test
    public void selectModeCountsAndDeletesTheSelectedProjects() throws IOException {
        firstStart();
        File a = project("a", true, now), b = project("b", false, now - 60000), c = project("c", false, now - 120000);
        MainActivity main = main();
        // Select mode slides the bottom bar in. Check all counts 3, check none counts 0, and
        // tapping one row's overlay selects just that project.
        main.selectButton.performClick();
        settle();
        assertEquals(0f, main.bottomLayout.getTranslationY(), 0);
        main.toolBoxSelectTopBar.btnCheckAll.performClick();
        settle();
        assertEquals("3", main.toolBoxSelectTopBar.tvNumber.getText().toString());
        main.toolBoxSelectTopBar.btnCheckNone.performClick();
        settle();
        assertEquals("0", main.toolBoxSelectTopBar.tvNumber.getText().toString());
        // Row 1 is b, the middle project by date.
        click(main.gridView.getChildAt(1), R.id.rlOverlay);
        assertEquals("1", main.toolBoxSelectTopBar.tvNumber.getText().toString());

        main.deleteButton.performClick();
        confirm("Delete selected project(s) ?");
        // Only b's file is deleted after the confirm. c moves up to index 1, select mode ends with
        // the bottom bar slid away, and no item is left selecting.
        assertTrue(a.exists() && c.exists());
        assertFalse(b.exists());
        assertEquals(2, main.mAdapter.getCount());
        assertEquals("c.dat", main.mAdapter.getItem(1).sessionData.sessionName);
        assertTrue(main.bottomLayout.getTranslationY() > 0);  // select mode left
        assertFalse(main.mAdapter.getItem(0).isSelecting);
    }

    @Test
    public void deletingAProjectSavedInThisRunRemovesItsFile() throws IOException {
        firstStart();
        project("a", false, now - 60000);
        MainActivity main = main();
        // A project saved during this run enters the list at the top through the editor result,
        // ahead of a, which is 60 s old.
        ContentData.SessionData saved = session("new");
        StorageUtils.saveSessionData(main, saved, saved.sessionName);
        edited(main, saved);
        assertEquals("new.dat", main.mAdapter.getItem(0).sessionData.sessionName);
        main.selectButton.performClick();
        settle();
        click(main.gridView.getChildAt(0), R.id.rlOverlay);
        main.deleteButton.performClick();
        confirm("Delete selected project(s) ?");
        // Deleting it removes its file in dataFolder as well as the list entry.
        assertFalse(new File(StorageUtils.dataFolder, "new.dat").exists());
        assertEquals("a.dat", main.mAdapter.getItem(0).sessionData.sessionName);
    }

    @Test
    public void settingsShowVersionAndCacheAndSendTheirIntents() throws IOException {
        // A 3 MB file in Glide's default disk-cache folder makes settings report 3MB.
        File glideCache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        assertTrue(glideCache.mkdirs());
        Files.write(new File(glideCache, "sticker").toPath(), new byte[3 * 1024 * 1024]);
        MainActivity main = main();
        main.settingButton.performClick();
        settle();
        // The settings panel slides in to translationY 0.
        assertEquals(0f, main.panelSetting.getTranslationY(), 0);
        assertEquals("App Version: 1.0", text(main.panelSetting, R.id.tvAppVersion));
        assertEquals("Clear App Cache (Current Size: 3MB )", text(main.panelSetting, R.id.tvAppCache));
        main.panelSetting.btnClearCache.performClick();
        confirm("Clear current cache ?");
        // Clearing finishes asynchronously, so the test waits up to 10 s for the label to show
        // 0MB.
        TestSupport.idleUntil(() -> text(main.panelSetting, R.id.tvAppCache).contains(" 0MB"), 10000);

        String store = "https://play.google.com/store/apps/details?id=com.prinebex.bgstudio";
        // Share sends text ending with the store page. Rate opens that page with ACTION_VIEW, and
        // contact sends a mailto address through a chooser.
        main.panelSetting.btnShare.performClick();
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        main.panelSetting.btnRate.performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());
        main.panelSetting.btnContact.performClick();
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }

    @Test
    public void defaultQualityIsSavedAndAFreeUsersIsCappedAtTheNextStart() {
        MainActivity main = main();
        // Quality choices persist in the data preferences under preferred_quality.
        SharedPreferences prefs = main.getSharedPreferences("data", 0);
        int[] buttons = {R.id.ivButton1, R.id.ivButton2};
        // Options 1 and 2 are free. Each Go closes the popup, stores i+1 and updates the settings
        // label, for example 2MP on the second pass.
        for (int i = 0; i < 2; i++) {
            main.panelSetting.btnChangeQuality.performClick();
            assertEquals(View.VISIBLE, main.popupQualityLayout.getVisibility());
            main.popupSelectQuality.findViewById(buttons[i]).performClick();
            main.popupSelectQuality.ivButtonGo.performClick();
            assertEquals(View.GONE, main.popupQualityLayout.getVisibility());
            assertEquals(i + 1, prefs.getInt("preferred_quality", 0));
            assertEquals("Default image quality: " + (i + 1) + "MP", text(main.panelSetting, R.id.tvQuality));
        }
        // At the next start the splash puts a free user's 2 MP back to 1 MP.
        main = TestSupport.main().get();
        // The capped value is both set in ContentData and written back to the preferences.
        assertEquals(1, ContentData.preferred_quality);
        assertEquals(1, prefs.getInt("preferred_quality", 0));
    }

    @Test
    public void premiumQualitiesAndBuyAskAFreeUserToPay() {
        MainActivity main = main();
        assertFalse(ContentData.trial_period);  // remote config: no trial
        // For a free user outside the trial, option 3 (4 MP) opens the purchase screen with
        // request code 3. Go then keeps the earlier 2.
        main.panelSetting.btnChangeQuality.performClick();
        main.popupSelectQuality.ivButton3.performClick();  // 4 MP
        assertStarted(shadowOf(main).getNextStartedActivityForResult(), IAPActivity.class, 3);
        main.popupSelectQuality.ivButtonGo.performClick();
        assertEquals(2, ContentData.preferred_quality);
        main.panelSetting.btnBuy.performClick();
        assertStarted(shadowOf(main).getNextStartedActivityForResult(), IAPActivity.class, 3);

        ContentData.trial_period = true;  // in the trial the lifetime item is bought at once: unpaid here
        main.panelSetting.btnBuy.performClick();
        main.popupSelectQuality.ivButton4.performClick();  // 8 MP
        settle();
        // In the trial, neither buy nor the 8 MP option starts the purchase screen. The user is
        // still not premium, and the buy row stays visible.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(ContentData.is_premium);
        assertEquals(View.VISIBLE, main.panelSetting.findViewById(R.id.rlBuy).getVisibility());
    }

    @Test
    public void remoteConfigAppliesItsDefaultsAndANewerDataVersionDownloadsData() throws Exception {
        HttpServer server = TestSupport.contentServer();
        try {
            MainActivity main = main();
            // Remote config defaults are applied on start: the content base URL on the local
            // server, the lifetime product id, and show_rateapp of 2.
            assertEquals("http://127.0.0.1:8765/bg", ContentData.base_url);
            assertEquals("premium_lifetime", ContentData.iap_lifetime_id);
            assertEquals(2, ContentData.show_rateapp, 0);
            SharedPreferences prefs = main.getSharedPreferences("data", 0);
            // The content download runs in the background. It is done when data_version reaches 2,
            // after which the third background entry is titled Earth and the cached data.json
            // holds the new items.
            TestSupport.idleUntil(() -> prefs.getInt("data_version", 0) == 2, 20000);
            assertEquals("Earth", ContentData.allStickerData.get("background")[2].title);
            assertTrue(StorageUtils.readTextFileFromCache(main, "data.json").contains("bg10"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailingDataDownloadKeepsTheBundledData() throws Exception {
        HttpServer server = TestSupport.contentServer();
        // Replacing the root context makes every request get a 404 with no body.
        server.removeContext("/");
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        try {
            MainActivity main = main();
            // Waits for DataManager to log the failure. data_version then stays 0, the bundled
            // background list keeps its 2 entries, and the cached json lacks the new item.
            TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("DataManager").stream()
                    .anyMatch(log -> log.msg.startsWith("Couldn't get json")), 20000);
            assertEquals(0, main.getSharedPreferences("data", 0).getInt("data_version", -1));
            assertEquals(2, ContentData.allStickerData.get("background").length);
            assertFalse(StorageUtils.readTextFileFromCache(main, "data.json").contains("bg10"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aMinAppVersionAboveTheAppsDisablesIt() throws InterruptedException {
        TestSupport.main();
        TestSupport.idleUntil(() -> fetches() > 0, 10000);  // the first start fetches the newer data
        // Logs are cleared, so fetches counts only what the second start does.
        ShadowLog.clear();
        ContentData.versionCode = 0;  // the remote min_app_version (1) is above this install's version
        // A second MainActivity is built directly, so its start-up check runs with versionCode 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // The check sets isDisabled, finishes the activity, shows a toast and opens the store page
        // through a market URI.
        assertTrue(ContentData.isDisabled);
        assertTrue(main.isFinishing());
        assertEquals("Please update to the latest CutOut version ", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.prinebex.bgstudio", shadowOf(main).getNextStartedActivity().getDataString());
        // The sleep gives any background fetch time to log before the count is checked.
        Thread.sleep(300);
        assertEquals(0, fetches());  // a disabled app fetches no data
    }

    private static long fetches() {
        // Counts MainActivity log lines that begin a data fetch.
        return ShadowLog.getLogsForTag("MainActivity").stream().filter(log -> log.msg.startsWith("Fetching new data")).count();
    }

    @Test
    public void ratePanelShowsOnceAtTheConfiguredNumberOfProjects() throws IOException {
        MainActivity main = main();  // remote show_rateapp: 2
        View panel = main.panelRateApp.findViewById(R.id.rlBackground);
        edited(main, session("a"));
        // After one edited project the rate panel stays slid down. The second reaches show_rateapp
        // and slides it to 0, and after Later a third project does not bring it back.
        assertTrue(panel.getTranslationY() > 0);
        edited(main, session("b"));
        assertEquals(0f, panel.getTranslationY(), 0);
        main.panelRateApp.tvLater.performClick();
        settle();
        edited(main, session("c"));
        assertTrue(panel.getTranslationY() > 0);
    }
}
