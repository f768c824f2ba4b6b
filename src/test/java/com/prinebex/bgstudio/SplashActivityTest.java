/*
 * Robolectric tests of how SplashActivity's start ends. When permissions are granted, it makes the
 * data folder, loads the sticker data, starts MainActivity and finishes. When the permissions are
 * refused, the app is disabled or the data folder can't be made, it finishes without starting
 * MainActivity. Each test starts from TestSupport.reset, because ContentData keeps static state
 * that outlives a single test. Permission answers go to Dexter's own activity, which is built from
 * the intent the splash started. The main looper is then advanced 1100 ms so the splash's delayed
 * step runs before anything is asserted.
 */
package com.prinebex.bgstudio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Static ContentData fields and Glide persist across tests in one process, so an earlier
        // test's premium, trial or session values would otherwise leak in.
        TestSupport.reset();
    }

    @Test
    public void grantedPermissionsInitialiseStorageAndOpenMain() {
        // TestSupport.splash grants the permissions first and advances the looper 1100 ms, so the
        // folder and sticker data already exist when the asserts below run.
        ActivityController<SplashActivity> splash = TestSupport.splash();
        assertTrue(new File(StorageUtils.dataFolder).isDirectory());
        assertTrue(ContentData.allStickerData.get("background").length > 0);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void refusedPermissionsCloseTheSplash() {
        // No permissions are granted here, so the splash's first started intent is Dexter's
        // request activity rather than MainActivity.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Dexter asks through its own activity; the user refuses there.
        Intent ask = shadowOf(splash.get()).getNextStartedActivity();
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // The result array must match the requested permissions one for one; every entry is filled
        // as denied.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.get().isFinishing());
        // Drains every recorded start; an implicit intent with no component passes, but any start
        // aimed at MainActivity fails the test.
        for (Intent started; (started = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }

    @Test
    public void aDisabledAppOrFailedStorageClosesTheSplashWithoutOpeningMain() throws IOException {
        ContentData.isDisabled = true;  // as the content data reports it
        ActivityController<SplashActivity> disabled = TestSupport.splash();
        // reset() does not touch isDisabled, so it is cleared straight after the splash, before
        // the storage half of this test and before later tests.
        ContentData.isDisabled = false;
        assertTrue(disabled.get().isFinishing());
        // Null means no activity at all was started, not just that MainActivity wasn't.
        assertNull(shadowOf(disabled.get()).getNextStartedActivity());

        // a file where the app's folder goes: the data folder can't be made
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CutOut").createNewFile());
        ActivityController<SplashActivity> failed = TestSupport.splash();
        assertTrue(failed.get().isFinishing());
        assertNull(shadowOf(failed.get()).getNextStartedActivity());
    }

    @Test
    public void afterTheRationaleTheRequestGoesOnAndGrantingOpensMain() {
        // With the rationale flag on for READ_EXTERNAL_STORAGE, Dexter takes its rationale path;
        // the test checks that the request still reaches a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Granted on the shadow app before the result is delivered, so the app's own later
        // permission checks agree with the result array.
        TestSupport.grantPermissions();
        int[] granted = new int[request.requestedPermissions.length];  // PERMISSION_GRANTED is 0
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Only the first recorded start is read, since Dexter's start was already taken from the
        // queue on the line above.
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
