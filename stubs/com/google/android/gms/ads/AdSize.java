// Stand-in for the Google Mobile Ads SDK class of this name, which no registry here serves.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
