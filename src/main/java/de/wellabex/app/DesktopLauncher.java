package de.wellabex.app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.UUID;

/**
 * Class: DesktopLauncher
 *
 * This is the launcher class for the desktop (no ads, the device ID is derived from this
 * computer's user account).
 *
 */
public class DesktopLauncher implements OSResolver, AdHandler {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(DoorGlobals.VirtualWidth, DoorGlobals.VirtualHeight);
        DesktopLauncher launcher = new DesktopLauncher();
        new Lwjgl3Application(new DoorChallenge(launcher, launcher), config);
    }

    @Override
    public String getDeviceID() {
        return UUID.nameUUIDFromBytes((System.getProperty("user.name") + System.getProperty("user.home")).getBytes()).toString();
    }

    @Override
    public void showAds(boolean show) {
    }

    @Override
    public void getFocus() {
    }
}
