/*
 * Robolectric tests reach the purchase screen (IAPActivity) from three callers: the settings buy
 * button, the fourth option of the main quality popup, and the premium button of the editor's
 * locked-sticker popup. They also check what a purchase changes afterwards. Each test builds
 * IAPActivity from the exact intent its caller started and calls onProductPurchased itself,
 * because no store answers. It then hands the screen's result code and result intent back to the
 * caller through the caller's shadow, so the caller's result handling runs as it would after a
 * real purchase.
 */
package com.prinebex.bgstudio;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prinebex.bgstudio.Data.ContentData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase screen from its three callers, and what premium changes in the app. */
@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

    /**
     * Holds ContentData.preferred_quality for the length of one test. The second test stores 8 in
     * that shared static, and without the restore in tearDown later tests would start with it.
     */
    int quality;

    @Before
    public void setUp() {
        // Reset runs both before and after each test, so static ContentData flags such as
        // is_premium set by one test cannot leak into the next.
        TestSupport.reset();
        quality = ContentData.preferred_quality;
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        ContentData.preferred_quality = quality;
    }

    /** The caller's last started activity: the purchase screen, for request code 3. */
    private static Intent purchaseScreenStarted(Activity caller) {
        // getNextStartedActivityForResult consumes the entry it returns, so two calls in a row
        // check two separate starts, as the editor test does.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(IAPActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);
        return started.intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsBuyShowsTheOffersAndPurchaseAttemptsStayUnpaid() {
        MainActivity main = TestSupport.main().get();
        assertFalse(ContentData.trial_period);  // remote config's default
        main.panelSetting.btnBuy.performClick();
        // The screen is built from the very intent the caller started, so whatever extras the
        // caller put there reach IAPActivity unchanged.
        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class, purchaseScreenStarted(main)).setup().get();
        TestSupport.idle();

        // No store answers here: every offer keeps its placeholder.
        assertEquals("___", text(iap, R.id.tvPriceWeekly));
        // Quarterly, the struck-through old quarterly price, the savings line and lifetime all
        // stay at the placeholder too.
        assertEquals("___", text(iap, R.id.tvPriceQuarterly));
        assertEquals("___", text(iap, R.id.tvPriceQuarterlyOld));
        assertEquals("Save ___", text(iap, R.id.tvPriceSave));
        assertEquals("___", text(iap, R.id.tvPriceLifetime));

        // Each buy button is clicked with the looper idled between clicks. With no store
        // connection none of them may grant premium or close the screen.
        for (int id : new int[]{R.id.btnWeekly, R.id.btnQuarterly, R.id.btnLifetime}) {
            iap.findViewById(id).performClick();
            TestSupport.idle();
        }
        assertFalse(ContentData.is_premium);
        assertFalse(iap.isFinishing());

        iap.findViewById(R.id.btnClose).performClick();
        assertTrue(iap.isFinishing());
        // Closing without buying finishes with RESULT_CANCELED and leaves is_premium false.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(iap).getResultCode());
        assertFalse(ContentData.is_premium);
    }

    @Test
    public void aPurchaseFromTheQualityPopupMakesTheUserPremium() {
        MainActivity main = TestSupport.main().get();
        main.findViewById(R.id.rlAd).setVisibility(View.VISIBLE);  // as a banner that had loaded
        main.panelSetting.btnChangeQuality.performClick();
        int selected = main.popupSelectQuality.selected_idx;
        main.popupSelectQuality.ivButton4.performClick();
        Intent intent = purchaseScreenStarted(main);
        assertEquals(selected, main.popupSelectQuality.selected_idx);  // a free user can't choose it

        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class, intent).setup().get();
        iap.onProductPurchased(ContentData.iap_lifetime_id, null);  // the store's answer, made here
        assertTrue(ContentData.is_premium);
        assertTrue(iap.isFinishing());
        // A successful purchase both sets the static is_premium flag and finishes the screen with
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(iap).getResultCode());

        // Robolectric does not pass results between activities by itself, so the code and intent
        // are handed to the caller by hand. Idling then runs any work queued by its handler.
        shadowOf(main).receiveResult(intent, shadowOf(iap).getResultCode(), shadowOf(iap).getResultIntent());
        TestSupport.idle();
        // After the purchase the banner area is hidden, and in settings the buy row rlBuy gives
        // way to rlBuy2.
        assertEquals(View.GONE, main.findViewById(R.id.rlAd).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlBuy).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlBuy2).getVisibility());
        // The fourth option is now accepted instead of opening the purchase screen, and confirming
        // it with Go stores 8 in preferred_quality.
        main.popupSelectQuality.ivButton4.performClick();
        main.popupSelectQuality.ivButtonGo.performClick();
        assertEquals(8, ContentData.preferred_quality);
    }

    @Test
    public void editorPopupPremiumThenALockedStickerAddsDirectly() throws Exception {
        // The editor's sticker content is served by a local HTTP server, stopped in finally so a
        // failing assertion cannot leave it holding its port for the next test.
        HttpServer server = TestSupport.contentServer();
        try {
            MainActivity main = TestSupport.main().get();
            EditorActivityv2 editor = TestSupport.editor(TestSupport.pickPhoto(main,
                    TestSupport.photo("iap.jpg", 200, 200, ExifInterface.ORIENTATION_NORMAL))).get();
            editor.findViewById(R.id.btnSticker).performClick();
            TestSupport.idle();
            ((ViewPager) editor.toolboxBackground.findViewById(R.id.viewpager)).setCurrentItem(1);  // "Stars", locked
            TestSupport.idle();
            RecyclerPageFragment page = null;
            // Searches all attached fragments for the RecyclerPageFragment whose data title is
            // Stars. If none matches, page stays null and the next line fails.
            for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
                if (f instanceof RecyclerPageFragment && ((RecyclerPageFragment) f).recyclerData.title.equals("Stars")) {
                    page = (RecyclerPageFragment) f;
                }
            }
            assertTrue(page.recyclerData.stickerItemData[0].locked);

            // A free user gets the popup; its premium button opens the purchase screen.
            final View item = page.recyclerView.getChildAt(0).findViewById(R.id.rlOverlay);
            item.performClick();
            // The click loads the item asynchronously. The test waits up to 60 seconds for the
            // editor to hold it as pendingSticker, and then the free-user popup is visible.
            TestSupport.idleUntil(() -> editor.pendingSticker != null, 60000);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.rlPopup).getVisibility());
            editor.popupAdView.btnPremium.performClick();
            // Both the popup's premium button and the fourth option of the editor's own quality
            // popup start the purchase screen with request code 3. Only the first intent is used
            // afterwards.
            Intent intent = purchaseScreenStarted(editor);
            editor.popupQuality.ivButton4.performClick();
            purchaseScreenStarted(editor);

            IAPActivity iap = Robolectric.buildActivity(IAPActivity.class, intent).setup().get();
            iap.onProductPurchased(ContentData.iap_weekly_id, null);  // the store's answer, made here
            editor.adContainer.setVisibility(View.VISIBLE);  // as a banner that had loaded
            shadowOf(editor).receiveResult(intent, shadowOf(iap).getResultCode(), shadowOf(iap).getResultIntent());
            // Returning the weekly purchase result to the editor hides its ad container.
            assertEquals(View.GONE, editor.adContainer.getVisibility());

            // With premium the same locked item is added straight to the canvas: the sticker count
            // grows by one, and the new last sticker has img_id st5.
            int layers = editor.stickerView.stickers.size();
            item.performClick();
            TestSupport.idleUntil(() -> editor.stickerView.stickers.size() == layers + 1, 60000);
            assertEquals("st5", editor.stickerView.stickers.get(layers).img_id);
            editor.popupQuality.ivButton4.performClick();
            // The editor's quality popup now accepts index 3 instead of opening the purchase
            // screen.
            assertEquals(3, editor.popupQuality.selected_idx);
        } finally {
            server.stop(0);
        }
    }
}
