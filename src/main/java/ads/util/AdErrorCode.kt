/*
 * Maps each reported ad event code to one AdCallback branch. ThinkingTracker's when blocks switch
 * on type.callback, so many codes share one branch and one tracked event.
 */
package ads.util

/** The ad event branches of [ThinkingTracker]. */
enum class AdCallback {
    /**
     * This enum shares its name with ads.control.AdCallback, a different type. Inside ads.util,
     * this enum is the one the tracker's branches match.
     */
    ON_AD_LOADING,
    ON_AD_FAIL_LOAD,
    ON_AD_LOADED,
    ON_AD_DISPLAYED,
    ON_AD_SKIP,
    ON_AD_FAIL_TO_SHOW,
    ON_AD_DISMISSED,
    ON_AD_CLICKED,
    ON_AD_IMPRESSION,
    ON_AD_REWARD_EARNED
}

/** The ad events that callers report; each one reaches the tracker branch that fits it. */
enum class AdErrorCode(val callback: AdCallback) {
    /**
     * The mapping is many to one. For example, DISMISS and BANNER_REMOVED both reach
     * ON_AD_DISMISSED, so the tracker cannot tell them apart.
     */
    REQUEST(AdCallback.ON_AD_LOADING),
    EVENT_REQUEST(AdCallback.ON_AD_LOADING),
    FOREGROUND(AdCallback.ON_AD_LOADING),
    DONE(AdCallback.ON_AD_LOADING),
    EVENT_TYPE(AdCallback.ON_AD_FAIL_LOAD),
    EVENT_LOAD_PRICE(AdCallback.ON_AD_FAIL_LOAD),
    EVENT_PRICE(AdCallback.ON_AD_FAIL_LOAD),
    EVENT_LOADED(AdCallback.ON_AD_LOADED),
    LOAD_SUCCESS(AdCallback.ON_AD_LOADED),
    AD_REVENUE(AdCallback.ON_AD_LOADED),
    EVENT_SHOW(AdCallback.ON_AD_DISPLAYED),
    SHOW(AdCallback.ON_AD_DISPLAYED),
    SKIPPED(AdCallback.ON_AD_SKIP),
    SHOW_FAILED(AdCallback.ON_AD_FAIL_TO_SHOW),
    EVENT_FAIL(AdCallback.ON_AD_FAIL_TO_SHOW),
    FAILURE(AdCallback.ON_AD_FAIL_TO_SHOW),
    BANNER_REMOVED(AdCallback.ON_AD_DISMISSED),
    EVENT_CLOSE(AdCallback.ON_AD_DISMISSED),
    DISMISS(AdCallback.ON_AD_DISMISSED),
    CLOSE(AdCallback.ON_AD_DISMISSED),
    EVENT_CLICK(AdCallback.ON_AD_CLICKED),
    CLICK(AdCallback.ON_AD_CLICKED),
    EVENT_REVENUE(AdCallback.ON_AD_IMPRESSION),
    AD_START(AdCallback.ON_AD_IMPRESSION)
}
