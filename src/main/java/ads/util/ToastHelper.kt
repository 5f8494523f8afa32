/*
 * Shows a long toast, centred on screen, using a custom layout whose tv_toast TextView holds the
 * message. It uses AdSdkManager.application for both the toast and the layout inflation, so that
 * application must be set before calling.
 */
package ads.util

import ad.callback.AdSdkManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.example.ad_lib.R

object ToastHelper {
  fun showToast(message: String) {
    val toast: Toast = Toast.makeText(AdSdkManager.application, message, Toast.LENGTH_LONG)
    val inflate = LayoutInflater.from(AdSdkManager.application).inflate(R.layout.wsdk_layout_toast_custom, null, false)
    val textView: TextView = inflate.findViewById<View>(R.id.tv_toast) as TextView
    textView.text = message
    toast.view = inflate //setting the view of custom toast layout
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
  }
}
