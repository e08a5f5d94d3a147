package de.wellabex.app;

import android.content.Context;
import android.provider.Settings;

/**
 * Class: AndroidOSResolver
 *
 * Tells the DOOR core side the ANDROID DEVICE ID (ANDROID ONLY)
 *
 */
public class AndroidOSResolver implements OSResolver
{
    private Context context;

    // Constructor
    public AndroidOSResolver (Context context) {
        this.context = context;
    }

    // Function from interface OSResolver: get the ANDROID device ID (on the device OR emulation)
    @Override
    public String getDeviceID()
    {
        // Read from secure settings through the constructor's context on every call, not cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
