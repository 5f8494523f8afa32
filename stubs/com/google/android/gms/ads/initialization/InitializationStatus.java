// Stand-in for Google Mobile Ads (not served here): the status that MobileAds.initialize hands back.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
