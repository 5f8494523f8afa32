package ads.control

/** One ad's events, from the ad that loads and shows it up to the listener that reports them. */
interface AdCallback {
    /** The load request was sent. */
    fun onLoadRequested()

    /** The ad loaded; [loadSeconds] is the load time in seconds. */
    fun onAdLoaded(adRequest: AdRequest2, loadSeconds: Float?)

    /** The load failed; [loadSeconds] is the load time in seconds. */
    fun onLoadFailed(errCode: Int? = null, message: String = "", loadSeconds: Float? = null)

    /** The show failed. */
    fun onShowFailed(errCode: Int? = null, errMsg: String = "", placement: String = "")

    /** The ad is on screen. */
    fun onAdShown(placement: String)

    fun onAdClicked(placement: String)

    /** The ad closed; [success] tells whether it was watched to its reward. */
    fun onAdFinished(success: Boolean, placement: String)

    /** The ad made its impression, granted its reward or closed. */
    fun onAdDismissed(placement: String)
}
