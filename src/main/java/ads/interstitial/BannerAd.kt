package ads.interstitial

import decoder.StringDecoder
import ad.callback.AdManager
import ad.callback.AdSdkManager
import ads.control.AdCallback
import ads.control.AdContainer
import ads.control.AdState
import ads.control.AdTime
import ads.util.AdLog
import ads.util.MainThread
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class BannerAd : AdContainer() {

    private var bannerLoaded = false

    private var bannerLayout: IronSourceBannerLayout? = null

    override fun reloadAd() {
        requestAd(adId, callback);
    }


    override fun isAdReady(): Boolean {
        val ok = bannerLayout != null && bannerLoaded
        if (ok) setState(AdState.READY)
        return ok
    }

    override fun clearBanner() {
        val context = AdSdkManager.currentActivity.get()

        val activity = context as Activity?
        activity?.apply {
            val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            root.post { removeExistingBanner(root, this@BannerAd) }
        }
    }

    override fun requestAd(
        adUnit: String,
        callback2: AdCallback?
    ) {

        adId = adUnit
        callback = callback2

        if (isAdReady()) {
            AdLog.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }

        if (state == AdState.LOADING) {
            AdLog.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }

        scheduleStart()
        setState(AdState.LOADING)
        updateRequestTime(System.currentTimeMillis())

        val context = AdSdkManager.currentActivity.get()

        val activity = context as Activity? ?: run {
            return
        }

        val size = ISBannerSize.BANNER.apply { setAdaptive(true) }

        val layout = IronSource.createBanner(activity, size) ?: run {
            callback2?.onFailed(
                message = StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }


        bannerLayout = layout

        layout.setLevelPlayBannerListener(object : LevelPlayBannerListener {

            override fun onAdLoaded(ad: AdInfo?) {
                bannerLoaded = true
                cancelTimer()
                setState(AdState.READY)
                callback2?.onLoaded(this@BannerAd, AdTime.toSeconds(System.currentTimeMillis() - duration))
                duration = System.currentTimeMillis()
                showAd(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )

            }

            override fun onAdLoadFailed(error: IronSourceError?) {
                bannerLoaded = false
                cancelTimer()
                setState(AdState.IDLE)
                clearBanner()
                callback2?.onFailed(error?.errorCode, error?.errorMessage)
                updateRequestTime(System.currentTimeMillis())
            }


            override fun onAdClicked(ad: AdInfo?) =
                callback2?.onClick(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                ) ?: Unit

            override fun onAdLeftApplication(ad: AdInfo?) {
                bannerLoaded = false
                setState(AdState.IDLE)
                callback2?.onResult(false, StringDecoder.decode(
                    "",
                    ""
                ))
            }

            override fun onAdScreenPresented(ad: AdInfo?) = callback2?.onShown(
                StringDecoder.decode(
                    "",
                    ""
                )
            ) ?: Unit

            override fun onAdScreenDismissed(ad: AdInfo?) {}
        })

        MainThread.post { IronSource.loadBanner(bannerLayout) }
        callback2?.apply {
            onReady()
            return
        }

        callback2?.onFailed(
            message = StringDecoder.decode(
                "",
                ""
            )
        )
    }


    override fun showAd(placement: String) {

        if (!AdManager.isBusy()) return
        val context = AdSdkManager.currentActivity.get()

        val activity = context as Activity? ?: return

        if (!isAdReady()) return
        // Nothing to attach, or the banner is already on screen
        if (bannerLayout?.isShown != false) return

        val rootView = activity.findViewById<ViewGroup>(android.R.id.content) ?: return

        rootView.post { addBannerView(this, rootView) }
    }

    companion object {
        private fun removeExistingBanner(root: ViewGroup, ad: BannerAd) {
            root.children.filterIsInstance<IronSourceBannerLayout>()
                .filter { it.isShown }.forEach { layout ->
                    root.removeView(layout)
                    IronSource.destroyBanner(layout)
                    ad.bannerLoaded = false
                    ad.setState(AdState.IDLE)
                    ad.bannerLayout = null
                    ad.callback?.onResult(false, StringDecoder.decode(
                        "",
                        ""
                    ))
                }

        }


        private fun addBannerView(ad: BannerAd, rootView: ViewGroup) {
            ad.bannerLayout?.apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = if (AdManager.getRetryCount() == 0) Gravity.BOTTOM else Gravity.TOP }
                setBackgroundColor(Color.WHITE)
            }


            if (ad.bannerLayout?.parent == null) {
                ad.bannerLayout?.apply {
                    rootView.addView(this)
                    ad.callback?.onAdded()
                }
            }


        }


    }


}
