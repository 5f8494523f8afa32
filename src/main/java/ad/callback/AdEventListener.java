/*
 * Turns ad events for one placement into dispatches on AdScheduler and, for recognised ad types,
 * into calls on the SDK callback held by AdSdkManager, often followed by a scheduled dismissal of
 * the loading dialog. The load, revenue and load-failure events pass placementId as both the first
 * and second dispatch arguments. The dismiss, show, show-failure, close and click events pass the
 * ad's point or type string first. AdSdkManager.sdkCallBack is read and null-checked on each
 * event, so the scheduler is still informed while no callback is registered.
 */
package ad.callback;

import ads.control.AdCallback;
import ads.control.AdRequest2;
import decoder.StringDecoder;
import ads.util.AdErrorCode;


import com.example.ad_lib.sdk.WCommercialSDKCallBack;

public final class AdEventListener implements AdCallback {
    /**
     * Fixed at construction, it is the second argument of every dispatch and, through
     * AdPlatform.toId, the id handed to the SDK callbacks that take one.
     */
    public final String placementId;

    public AdEventListener(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onLoadRequested() {
        AdScheduler.dispatchOption(
                placementId,
                placementId,
                AdErrorCode.EVENT_LOADED);
    }

    @Override
    public void onAdDismissed(String pointId) {
        // Dismissal is reported under the caller's pointId with EVENT_REQUEST, and no SDK callback
        // is involved.
        AdScheduler.dispatchOption(
                pointId,
                placementId,
                AdErrorCode.EVENT_REQUEST);
    }

    @Override
    public void onAdShown(String pointId) {
        // The null check must come before hashCode, which would throw; a null id reports nothing
        // at all.
        if (pointId == null) return;
        // The hash selects the ad type; equals confirms it.
        switch (pointId.hashCode()) {
            // For this type the SDK callback hears of the show first, then the scheduler, and the
            // loading dialog is dismissed last.
            case -2130463047 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                    if (cb != null) cb.onInterstitialShow(AdPlatform.toId(placementId));
                    AdScheduler.dispatchOption(
                            pointId,
                            placementId,
                            AdErrorCode.EVENT_SHOW);
                    AdSdkManager.scheduleLoadingDialogDismiss();
                }
            }

            // These two types reach the scheduler and close the dialog without any SDK callback.
            case -1999289321 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    AdScheduler.dispatchOption(
                            pointId,
                            placementId,
                            AdErrorCode.EVENT_SHOW);
                    AdSdkManager.scheduleLoadingDialogDismiss();
                }
            }

            case -1880997073 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                    if (cb != null) cb.onRewardVideoShow(AdPlatform.toId(placementId));
                    AdScheduler.dispatchOption(
                            pointId,
                            placementId,
                            AdErrorCode.EVENT_SHOW);
                    AdSdkManager.scheduleLoadingDialogDismiss();
                }
            }

            case -1842536857 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    AdScheduler.dispatchOption(
                            pointId,
                            placementId,
                            AdErrorCode.EVENT_SHOW);
                    AdSdkManager.scheduleLoadingDialogDismiss();
                }
            }

            // The banner show goes only to the SDK callback, without a placement id and without a
            // scheduler dispatch.
            case 1951953708 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                    if (cb != null) cb.onBannerShow();
                    AdSdkManager.scheduleLoadingDialogDismiss();
                }
            }

            // Unrecognised ids dispatch nothing, so their shows never reach AdScheduler.
            default -> {
            }
        }
    }

    @Override
    public void onAdLoaded(AdRequest2 adRequest, Float value) {
        // The value is forwarded as the extra argument of the revenue dispatch.
        AdScheduler.dispatchOption(
                placementId,
                placementId,
                AdErrorCode.EVENT_REVENUE,
                value);
    }

    @Override
    public void onLoadFailed(Integer errCode, String message, Float loadSeconds) {
        // The same payload of loadSeconds, errCode and message is sent twice, first under
        // EVENT_LOAD_PRICE and then under EVENT_PRICE.
        AdScheduler.dispatchOption(
                placementId,
                placementId,
                AdErrorCode.EVENT_LOAD_PRICE,
                loadSeconds, errCode, message);
        AdScheduler.dispatchOption(
                placementId,
                placementId,
                AdErrorCode.EVENT_PRICE,
                loadSeconds, errCode, message);
    }

    @Override
    public void onShowFailed(Integer index, String msg, String type) {
        // This dispatch runs before the null check, so a failure is reported even when type is
        // null; 0f fills the seconds slot that onLoadFailed fills with loadSeconds.
        AdScheduler.dispatchOption(
                type,
                placementId,
                AdErrorCode.EVENT_FAIL,
                0f, index, msg);
        if (type != null) {
            // Interstitial and reward failures notify the callback with msg and the converted id,
            // then dismiss the dialog. A banner failure passes only msg and leaves the dialog
            // alone. The remaining matched type only dismisses the dialog, and other types get
            // just the dispatch above.
            switch (type.hashCode()) {
                case -2130463047 -> {
                    if (type.equals(StringDecoder.decode("", ""))) {
                        WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                        if (cb != null) cb.onInterstitialShowFail(msg, AdPlatform.toId(placementId));
                        AdSdkManager.scheduleLoadingDialogDismiss();
                    }
                }

                case -1999289321 -> {
                    if (type.equals(StringDecoder.decode("", ""))) {
                        AdSdkManager.scheduleLoadingDialogDismiss();
                    }
                }

                case -1880997073 -> {
                    if (type.equals(StringDecoder.decode("", ""))) {
                        WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                        if (cb != null) cb.onRewardVideoShowFail(msg, AdPlatform.toId(placementId));
                        AdSdkManager.scheduleLoadingDialogDismiss();
                    }
                }

                case 1951953708 -> {
                    if (type.equals(StringDecoder.decode("", ""))) {
                        WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                        if (cb != null) cb.onBannerShowFail(msg);
                    }
                }

                default -> {
                }
            }
        }
    }

    @Override
    public void onAdFinished(boolean reward, String pointId) {
        // The close is dispatched before the null check, so even a null pointId is reported to the
        // scheduler.
        AdScheduler.dispatchOption(
                pointId,
                placementId,
                AdErrorCode.EVENT_CLOSE);
        if (pointId == null) return;

        switch (pointId.hashCode()) {
            case -2130463047 -> {
                if (!pointId.equals(StringDecoder.decode("", ""))) return;
                WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                if (cb != null) cb.onInterstitialClose(AdPlatform.toId(placementId));
                AdSdkManager.scheduleLoadingDialogDismiss();
            }

            // For this type and the two below it, only the close dispatch above takes effect.
            case -1999289321 -> {
                pointId.equals(StringDecoder.decode("", ""));
            }

            case -1880997073 -> {
                if (!pointId.equals(StringDecoder.decode("", ""))) return;
                // The reward flag chooses between the finish and the close callback, and the
                // dialog is dismissed in both cases.
                if (reward) {
                    WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                    if (cb != null) cb.onRewardVideoFinish(AdPlatform.toId(placementId));
                } else {
                    WCommercialSDKCallBack cb = AdSdkManager.sdkCallBack;
                    if (cb != null) cb.onRewardVideoClose(AdPlatform.toId(placementId));
                }
                AdSdkManager.scheduleLoadingDialogDismiss();
            }

            case -1842536857 -> {
                pointId.equals(StringDecoder.decode("", ""));
            }

            case 1951953708 -> {
                pointId.equals(StringDecoder.decode("", ""));
            }

            default -> {
            }
        }
    }

    @Override
    public void onAdClicked(String pointId) {
        // Clicks reach only the scheduler, for any pointId including null.
        AdScheduler.dispatchOption(
                pointId,
                placementId,
                AdErrorCode.EVENT_CLICK);
    }
}
