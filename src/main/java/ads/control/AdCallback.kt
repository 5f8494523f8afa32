package ads.control

/** One ad's events, from the ad that loads and shows it up to the listener that reports them. */
interface AdCallback {
    /** The load request was sent. */
    fun onAdLoaded()

    /** The ad loaded; [amount] is the load time in seconds. */
    fun onBidUpdated(adRequest: AdRequest2, amount: Float?)

    /** The load failed; [retryDelay] is the load time in seconds. */
    fun onAdFailed(errCode: Int? = null, message: String = "", retryDelay: Float? = null)

    /** The show failed. */
    fun onAdCancelled(errCode: Int? = null, errMsg: String = "", placement: String = "")

    /** The ad is on screen. */
    fun showAd(s: String)

    fun onAdClicked(some: String)

    /** The ad closed; [success] tells whether it was watched to its reward. */
    fun onAdFinished(success: Boolean, placement: String)

    /** The ad made its impression, granted its reward or closed. */
    fun onAdDismissed(placement: String)
}
