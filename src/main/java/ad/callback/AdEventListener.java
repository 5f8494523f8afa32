package ad.callback;

import control.AdCallback;
import ads.control.AdRequest2;
import decoder.StringDecoder;
import ads.util.AdErrorCode;

import android.app.Application;

import com.example.ad_lib.sdk.WCommercialSDKCallBack;

public final class AdEventListener implements AdCallback {
    public final String placementId;

    public AdEventListener(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void reportLoaded() {
        AdReporter.report$default(
                placementId,
                placementId,
                AdErrorCode.EVENT_LOADED,
                null, null, null, 56);
    }

    @Override
    public void reportRequest(String pointId) {
        AdReporter.report$default(
                pointId,
                placementId,
                AdErrorCode.EVENT_REQUEST,
                null, null, null, 56);
    }

    @Override
    public void dispatchShowEvent(String pointId) {
        if (pointId == null) return;
        // The hash selects the ad type; equals confirms it.
        switch (pointId.hashCode()) {
            case -2130463047 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    Application application = AdContext.application;
                    WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                    if (cb != null) cb.onInterstitialShow(AdPlatform.toId(placementId));
                    AdReporter.report$default(
                            pointId,
                            placementId,
                            AdErrorCode.EVENT_SHOW,
                            null, null, null, 56);
                    AdContext.dismissLoading();
                }
            }

            case -1999289321 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    AdReporter.report$default(
                            pointId,
                            placementId,
                            AdErrorCode.EVENT_SHOW,
                            null, null, null, 56);
                    Application application = AdContext.application;
                    AdContext.dismissLoading();
                }
            }

            case -1880997073 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    Application application = AdContext.application;
                    WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                    if (cb != null) cb.onRewardVideoShow(AdPlatform.toId(placementId));
                    AdReporter.report$default(
                            pointId,
                            placementId,
                            AdErrorCode.EVENT_SHOW,
                            null, null, null, 56);
                    AdContext.dismissLoading();
                }
            }

            case -1842536857 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    AdReporter.report$default(
                            pointId,
                            placementId,
                            AdErrorCode.EVENT_SHOW,
                            null, null, null, 56);
                    Application application = AdContext.application;
                    AdContext.dismissLoading();
                }
            }

            case 1951953708 -> {
                if (pointId.equals(StringDecoder.decode("", ""))) {
                    Application application = AdContext.application;
                    WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                    if (cb != null) cb.onBannerShow();
                    AdContext.dismissLoading();
                }
            }

            default -> {
            }
        }
    }

    @Override
    public void reportRevenue(AdRequest2 adRequest2, Float value) {
        AdReporter.report$default(
                placementId,
                placementId,
                AdErrorCode.EVENT_REVENUE,
                value, null, null, 48);
    }

    @Override
    public void reportLoadPrice(Integer index, String name, Float price) {
        AdReporter.report(
                placementId,
                placementId,
                AdErrorCode.EVENT_LOAD_PRICE,
                price, index, name);
        AdReporter.report(
                placementId,
                placementId,
                AdErrorCode.EVENT_PRICE,
                price, index, name);
    }

    @Override
    public void dispatchFail(Integer index, String msg, String type) {
        AdReporter.report$default(
                type,
                placementId,
                AdErrorCode.EVENT_FAIL,
                null, index, msg,
                8);
        if (type != null) {
            switch (type.hashCode()) {
                case -2130463047 -> {
                    if (type.equals(StringDecoder.decode("", ""))) {
                        Application application = AdContext.application;
                        WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                        if (cb != null) cb.onInterstitialShowFail(msg, AdPlatform.toId(placementId));
                        AdContext.dismissLoading();
                    }
                }

                case -1999289321 -> {
                    if (type.equals(StringDecoder.decode("", ""))) {
                        Application application = AdContext.application;
                        AdContext.dismissLoading();
                    }
                }

                case -1880997073 -> {
                    if (type.equals(StringDecoder.decode("", ""))) {
                        Application application = AdContext.application;
                        WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                        if (cb != null) cb.onRewardVideoShowFail(msg, AdPlatform.toId(placementId));
                        AdContext.dismissLoading();
                    }
                }

                case 1951953708 -> {
                    if (type.equals(StringDecoder.decode("", ""))) {
                        WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                        if (cb != null) cb.onBannerShowFail(msg);
                    }
                }

                default -> {
                }
            }
        }
    }

    @Override
    public void dispatchClose(boolean reward, String pointId) {
        AdReporter.report$default(
                pointId,
                placementId,
                AdErrorCode.EVENT_CLOSE,
                null, null, null, 56);
        if (pointId == null) return;

        switch (pointId.hashCode()) {
            case -2130463047 -> {
                if (!pointId.equals(StringDecoder.decode("", ""))) return;
                Application application = AdContext.application;
                WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                if (cb != null) cb.onInterstitialClose(AdPlatform.toId(placementId));
                AdContext.dismissLoading();
            }

            case -1999289321 -> {
                pointId.equals(StringDecoder.decode("", ""));
            }

            case -1880997073 -> {
                if (!pointId.equals(StringDecoder.decode("", ""))) return;
                if (reward) {
                    WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                    if (cb != null) cb.onRewardVideoFinish(AdPlatform.toId(placementId));
                } else {
                    WCommercialSDKCallBack cb = AdContext.sdkCallBack;
                    if (cb != null) cb.onRewardVideoClose(AdPlatform.toId(placementId));
                }
                Application application = AdContext.application;
                AdContext.dismissLoading();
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
    public void reportClick(String pointId) {
        AdReporter.report$default(
                pointId,
                placementId,
                AdErrorCode.EVENT_CLICK,
                null, null, null, 56);
    }
}
