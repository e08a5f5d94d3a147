package de.wellabex.app;

/**
 * Interface: AdHandler
 *
 * This interface is used to show/hide advertisements and return focus to the original screen.
 *
 */
public interface AdHandler {
    // Show or hide the ad banner...
    public void showAds(boolean show);

    // Give the focus back to the game view...
    public void getFocus();
}
