/*
 * Watches connectivity so the ad config is fetched again when a suitable network appears.
 * registerNetworkMonitor gets the ConnectivityManager from the application and logs once if no
 * active network is connected. It then registers a callback for networks that have internet
 * capability. The manager and callback are kept in this singleton's fields so that
 * unregisterNetworkMonitor removes the same callback. Unregistering does nothing if registration
 * never ran.
 */
package net.ixrino

import app.adconfig.AdConfigLoader
import decoder.StringDecoder
import ad.callback.AdSdkManager
import ads.util.DebugLog
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

object NetworkMonitor {

    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun registerNetworkMonitor() {
        connectivityManager =
            AdSdkManager.application.getSystemService(StringDecoder.decode("", "")) as ConnectivityManager

        // Initial check
        val activeInfo = connectivityManager?.activeNetworkInfo
        // A missing, disconnected or unavailable network is only logged, and registration
        // continues regardless.
        if (activeInfo == null || !activeInfo.isConnected || !activeInfo.isAvailable) {
            DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
        }

        // Transport types in one request are alternatives, so either Wi-Fi or cellular with
        // internet matches.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // This can fire for each matching network, so fetchConfig may run more than once.
            override fun onAvailable(network: Network) {
                onNetworkAvailable()
            }

            override fun onLost(network: Network) {
                onNetworkLost()
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            }
        }

        connectivityManager?.registerNetworkCallback(request, networkCallback!!)
    }

    fun unregisterNetworkMonitor() {
        networkCallback?.let {
            connectivityManager?.unregisterNetworkCallback(it)
        }
    }

    private fun onNetworkAvailable() {
        DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
        AdConfigLoader.fetchConfig()
    }

    private fun onNetworkLost() {
        DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
    }
}
