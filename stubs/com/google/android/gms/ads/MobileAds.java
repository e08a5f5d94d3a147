// Stand-in for the Google Mobile Ads SDK class of this name, which no registry here serves.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
