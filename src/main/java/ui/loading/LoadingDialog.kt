/*
 * Shows a modal loading dialog that back and outside touches cannot dismiss, centred over a
 * half-dimmed backdrop, with the loading_dialog style unless a theme is given.
 */
package ui.loading

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import com.example.ad_lib.R

class LoadingDialog : Dialog {
    constructor(context: Activity) : this(context, R.style.loading_dialog)
    constructor(context: Activity, theme: Int) : super(context, theme) {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.wsdk_loading_dialog)
        window!!.attributes.gravity = Gravity.CENTER
        val lp = window!!.attributes
        lp.dimAmount = 0.5f
    }
}
