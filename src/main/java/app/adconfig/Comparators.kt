/*
 * Sorts ad unit beans by floor price and promotions by weight, in descending order. Each
 * comparator does this by comparing its second argument to its first.
 */
package app.adconfig

import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.SplashIdBean

/** Highest floor price first. */
class SplashIdComparator : Comparator<SplashIdBean> {
    /**
     * Comparing b to a reverses the natural order. For floor prices 3 and 5 the result is
     * positive, so 5 sorts first.
     */
    override fun compare(a: SplashIdBean, b: SplashIdBean): Int = b.floorPrice.compareTo(a.floorPrice)
}

/** Highest floor price first. */
class NativeIdComparator : Comparator<NativeIdBean> {
    override fun compare(a: NativeIdBean, b: NativeIdBean): Int = b.floorPrice.compareTo(a.floorPrice)
}

/** Highest weight first. */
class PromotionComparator : Comparator<PromotionBean> {
    override fun compare(a: PromotionBean, b: PromotionBean): Int = b.weight.compareTo(a.weight)
}
