/*
 * Robolectric builds the AndroidLauncher activity through its full start before each test, and the
 * tests then look at the layout it puts into the content view: the game view first, the banner
 * second. A shadow makes the libGDX backend's GL check pass, so the game view can be built without
 * a GL context. The tests drive the banner through showAds, send Back through the layout's pre-IME
 * key dispatch and read the device ID through the launcher's OS resolver. Where the launcher posts
 * work to the main thread, the check follows only after the main looper has been idled.
 */
package de.wellabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Android start under Robolectric, which has no EGL: the GL view is built but never draws. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    private AndroidLauncher launcher;
    private ViewGroup layout;

    @Before
    public void start() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // The content view's first child is the launcher's own layout, which holds both the game
        // view and the banner.
        layout = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsTheGameViewWithTheBannerHidden() {
        assertSame(launcher.gameView, layout.getChildAt(0));
        assertSame(launcher.adView, layout.getChildAt(1));
        assertEquals(View.GONE, launcher.adView.getVisibility());
        assertTrue(launcher.getApplicationListener() instanceof DoorChallenge);
        assertEquals("Door Challenge", launcher.getString(R.string.app_name));
    }

    @Test
    public void showAdsShowsAndHidesTheBanner() {
        launcher.showAds(true);
        // The visibility is checked only after the main looper has run its queued work, so a
        // change that showAds posts to the UI thread is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.adView.getVisibility());
        launcher.showAds(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, launcher.adView.getVisibility());
    }

    @Test
    public void backDownReachesTheKeyHandlerOnceAndFocusesTheGame() {
        KeyHandler handler = mock(KeyHandler.class);
        ((DoorChallenge) launcher.getApplicationListener()).setKeyHandler(handler);
        // Both the down and the up event are sent, and verify without a count expects exactly one
        // call, so only one of the two may reach the handler.
        layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        verify(handler).onBackKeyPreIme();
        assertTrue(launcher.gameView.isFocused());
    }

    @Test
    public void deviceIdIsTheAndroidId() {
        // Robolectric's settings store can be written, so the resolver's answer can be fixed to a
        // known ID.
        Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", launcher.androidOSResolver.getDeviceID());
    }
}
