/*
 * Shows an adaptive IronSource banner on the current activity's content view and tracks its load
 * state through the inherited AdRequest2 fields. load creates a fresh banner layout, destroys any
 * previous one, attaches a listener and posts the SDK load to the main thread. When the listener
 * reports success it calls show, which posts addBannerView to attach the layout at the top or
 * bottom of the screen. clearBanner detaches and destroys shown banners and returns the state to
 * IDLE, while the listener methods keep the flag, timer, state and callback in step.
 */
package ads.interstitial

import decoder.StringDecoder
import ad.callback.AdManager
import ad.callback.AdSdkManager
import ads.control.AdCallback
import ads.control.AdRequest2
import ads.control.AdState
import ads.util.DebugLog
import ads.util.MainThread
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

class BannerAd : AdRequest2() {

    /**
     * Set to true only by the listener's load success and cleared on failure, on leaving the app
     * and on removal; isReady needs both this flag and a layout.
     */
    private var bannerLoaded = false

    /**
     * The one layout this ad holds; load replaces it, and removeExistingBanner sets it to null
     * after destroying it.
     */
    private var bannerLayout: IronSourceBannerLayout? = null

    override fun reload() {
        load(adId, callback);
    }


    /**
     * A true answer also sets state to READY, so calling this from load or show can change the
     * state.
     */
    override fun isReady(): Boolean {
        val ok = bannerLayout != null && bannerLoaded
        if (ok) state = AdState.READY
        return ok
    }

    /**
     * The removal is posted so it runs on the view's UI thread; with no current activity or
     * content view nothing happens.
     */
    fun clearBanner() {
        val activity = AdSdkManager.currentActivity.get()
        activity?.apply {
            val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            root.post { removeExistingBanner(root, this@BannerAd) }
        }
    }

    override fun load(
        adId: String?,
        callback: AdCallback?
    ) {

        // Stored before the early returns, so reload and the listener use the latest id and
        // callback even when no new request is made.
        this.adId = adId
        this.callback = callback

        // Both a loaded banner and a request already in flight end the call without touching the
        // timer or the state.
        if (isReady()) {
            DebugLog.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }

        if (state == AdState.LOADING) {
            DebugLog.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }

        scheduleStart()
        state = AdState.LOADING
        // Marks the request start so onAdLoaded can report the load time in seconds.
        duration = System.currentTimeMillis()

        // With no current activity the call ends here without any callback.
        val activity = AdSdkManager.currentActivity.get() ?: run {
            return
        }

        val size = ISBannerSize.BANNER.apply { setAdaptive(true) }

        val layout = IronSource.createBanner(activity, size) ?: run {
            callback?.onLoadFailed(
                message = StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }


        // The old layout is detached and destroyed before it is replaced, so the SDK holds one
        // banner from this ad at a time.
        bannerLayout?.let { (it.parent as ViewGroup?)?.removeView(it); IronSource.destroyBanner(it) }
        bannerLayout = layout

        layout.setLevelPlayBannerListener(object : LevelPlayBannerListener {

            override fun onAdLoaded(ad: AdInfo?) {
                bannerLoaded = true
                // The timer is cancelled and the state set before the callback runs, and duration
                // restarts so later timing counts from the load.
                cancelTimer()
                state = AdState.READY
                callback?.onAdLoaded(this@BannerAd, AdRequest2.toSeconds(System.currentTimeMillis() - duration))
                duration = System.currentTimeMillis()
                // A successful load leads straight to show, which still checks isBusy, readiness
                // and visibility before attaching.
                show(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )

            }

            override fun onAdLoadFailed(error: IronSourceError?) {
                bannerLoaded = false
                cancelTimer()
                state = AdState.IDLE
                // clearBanner removes only layouts that are shown, so a layout that was never
                // attached stays in bannerLayout.
                clearBanner()
                callback?.onLoadFailed(error?.errorCode, error?.errorMessage ?: "")
                duration = System.currentTimeMillis()
            }


            override fun onAdClicked(ad: AdInfo?) =
                callback?.onAdClicked(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                ) ?: Unit

            override fun onAdLeftApplication(ad: AdInfo?) {
                bannerLoaded = false
                state = AdState.IDLE
                callback?.onAdFinished(false, StringDecoder.decode(
                    "",
                    ""
                ))
            }

            override fun onAdScreenPresented(ad: AdInfo?) = callback?.onAdShown(
                StringDecoder.decode(
                    "",
                    ""
                )
            ) ?: Unit

            override fun onAdScreenDismissed(ad: AdInfo?) {}
        })

        // bannerLayout is read when the posted block runs, not when it is scheduled.
        MainThread.post { IronSource.loadBanner(bannerLayout) }
        callback?.apply {
            onLoadRequested()
            return
        }

        callback?.onLoadFailed(
            message = StringDecoder.decode(
                "",
                ""
            )
        )
    }


    override fun show(placement: String) {

        // Attaching goes ahead only while AdManager reports busy and a current activity exists.
        if (!AdManager.isBusy()) return
        val activity = AdSdkManager.currentActivity.get() ?: return

        if (!isReady()) return
        // Nothing to attach, or the banner is already on screen
        if (bannerLayout?.isShown != false) return

        val rootView = activity.findViewById<ViewGroup>(android.R.id.content) ?: return

        rootView.post { addBannerView(this, rootView) }
    }

    companion object {
        /**
         * Acts on every shown IronSourceBannerLayout in the root, not just this ad's layout, and
         * resets this ad once per removed view, so onAdFinished can fire more than once.
         */
        private fun removeExistingBanner(root: ViewGroup, ad: BannerAd) {
            root.children.filterIsInstance<IronSourceBannerLayout>()
                .filter { it.isShown }.forEach { layout ->
                    root.removeView(layout)
                    IronSource.destroyBanner(layout)
                    ad.bannerLoaded = false
                    ad.state = AdState.IDLE
                    ad.bannerLayout = null
                    ad.callback?.onAdFinished(false, StringDecoder.decode(
                        "",
                        ""
                    ))
                }

        }


        private fun addBannerView(ad: BannerAd, rootView: ViewGroup) {
            ad.bannerLayout?.apply {
                // Full width and its own height. Gravity is BOTTOM when AdManager.getRetryCount()
                // is 0 and TOP for any other count, so a count of 2 gives TOP.
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = if (AdManager.getRetryCount() == 0) Gravity.BOTTOM else Gravity.TOP }
                setBackgroundColor(Color.WHITE)
            }


            // A layout that already has a parent stays where it is and onAdShown is not repeated,
            // though the layout parameters above are still replaced.
            if (ad.bannerLayout?.parent == null) {
                ad.bannerLayout?.apply {
                    rootView.addView(this)
                    ad.callback?.onAdShown(StringDecoder.decode("", ""))
                }
            }


        }


    }


}
