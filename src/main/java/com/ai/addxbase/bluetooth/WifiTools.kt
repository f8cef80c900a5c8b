/*
 * Joins a specific Wi-Fi network and routes this process's traffic through it, choosing one of two
 * paths by Android version. Before Android 10 (Q), requestNetwork writes a WifiConfiguration, adds
 * and enables it, and remembers its id so removeOldNetworkId can delete it later. From Q on, it
 * issues a NetworkRequest with a WifiNetworkSpecifier and binds the process to the granted network
 * from the callback. The shared networkCallback field holds the latest Q+ callback, and
 * releaseNetworkIfCan runs before each new request so the old callback is unregistered and the
 * process binding is cleared. Results reach the caller through onStateChange as 1 for success and
 * 2 for failure.
 */
package com.ai.addxbase.bluetooth

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.LinkProperties
import android.net.MacAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.PatternMatcher
import android.text.TextUtils
import com.belvovia.common.utils.Logger
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbind.devicebind.bluetooth.WifiCapability
import kotlin.LazyThreadSafetyMode

@SuppressLint("MissingPermission")
class WifiTools {

    /**
     * Read once when the singleton is built; both system services below are taken from its
     * application context.
     */
    private val context: Context = MyApp.instance
    private val wifiManager by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }
    val connectivityManager by lazy {
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    /**
     * Id returned by addNetwork on the pre-Q path, kept only after enableNetwork succeeds; the Q+
     * path never sets it.
     */
    private var mNetworkId: Int? = null

    /**
     * The latest Q+ request callback; each new request replaces it after releaseNetworkIfCan has
     * unregistered the previous one.
     */
    var networkCallback: NetworkCallback? = null

    var listCallback = arrayListOf<ConnectivityManager.NetworkCallback>()




    companion object {
        // SYNCHRONIZED means concurrent first calls to instance still construct only one
        // WifiTools.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {  WifiTools() }
        val instance by instanceLazy
    }


    /**
     * Undoes whichever path the last request took, so it can be called on any version.
     */
    fun releaseNetworkIfCan() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            try {
                networkCallback?.let {
                    connectivityManager.unregisterNetworkCallback(it)
                }
            } catch (e: Exception) {
            }
            // Runs even when no callback was registered, so any process binding is cleared and
            // sockets go back to the system default network.
            connectivityManager.bindProcessToNetwork(null)
        }else{
            // Pre-Q there is no request to release, so the current association is dropped and the
            // system is left to rejoin its chosen network.
            wifiManager.disconnect()
            wifiManager.reconnect()
        }
    }


    /**
     * Pre-Q cleanup for the configuration added by requestNetwork; if mNetworkId is null, nothing
     * is removed and only a reconnect is issued.
     */
    fun removeOldNetworkId() {
        mNetworkId?.let { wifiManager.removeNetwork(it) }
        wifiManager.reconnect()
    }


    /**
     * Q+ only: asks for any Wi-Fi whose SSID starts with "addx", binding the process when one is
     * granted; no result is reported to a caller, and below Q nothing happens.
     */
    fun requestOldNetwork() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            val specifier = WifiNetworkSpecifier.Builder()
                .setSsidPattern(PatternMatcher("addx", PatternMatcher.PATTERN_PREFIX))
                .build()

            // Internet capability is removed so a local network with no internet access can still
            // satisfy the request.
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build()

            // The previous request is dropped first, and this callback is kept in networkCallback
            // so releaseNetworkIfCan unregisters it.
            releaseNetworkIfCan()
            networkCallback = object : NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    Logger.d(
                        "WifiTools",
                        "bindProcessToNetwork ${connectivityManager.bindProcessToNetwork(network)} " +
                                " Thead = ${Thread.currentThread().name}"
                    )
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    Logger.d("WifiTools", "onLost")
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    Logger.d("WifiTools", "onUnavailable")
                }
            }
            // The cast only turns the nullable field into a non-null argument; it was assigned on
            // the line above.
            connectivityManager.requestNetwork(request, networkCallback as NetworkCallback)
        }
    }

    /**
     * needMacAddress allows pinning a stored BSSID on Q+, and an empty pwd means an open network
     * on both paths.
     */
    fun requestNetwork(
        needMacAddress: Boolean,
        ssid: String,
        pwd: String,
        onStateChange: (Int) -> Unit
    ) {
        // Cleared first so a failed attempt leaves no earlier id for removeOldNetworkId to delete.
        mNetworkId = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val type = if (TextUtils.isEmpty(pwd))
                WifiCapability.WIFI_CIPHER_NO_PASS
            else
                WifiCapability.WIFI_CIPHER_WPA
            //create wifiConfiguration.
            val wifiConfiguration = WifiConfiguration()
            wifiConfiguration.allowedAuthAlgorithms.clear()
            wifiConfiguration.allowedGroupCiphers.clear()
            wifiConfiguration.allowedKeyManagement.clear()
            wifiConfiguration.allowedPairwiseCiphers.clear()
            wifiConfiguration.allowedProtocols.clear()
            // WifiConfiguration expects a plain-text SSID wrapped in quotes, e.g. ssid Cam becomes
            // "Cam" with the quotes included.
            wifiConfiguration.SSID = "\"$ssid\""
            // only a single saved configuration with this SSID is removed
            val conConfigurationRemove = wifiManager.configuredNetworks.filter {
                it.SSID == "\"$ssid\""
            }.let {
                // With zero matches or two or more matches, the result is null and no saved
                // network is removed.
                if (it.size == 1) it[0] else null
            }
            if (null != conConfigurationRemove) {
                wifiManager.removeNetwork(conConfigurationRemove.networkId)
                wifiManager.saveConfiguration()
            }
            // The type comes only from pwd: for example, pwd "" gives NONE key management, and any
            // other value takes the WPA_PSK branch.
            if (type == WifiCapability.WIFI_CIPHER_NO_PASS) {
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            } else if (type == WifiCapability.WIFI_CIPHER_WEP) {
                wifiConfiguration.hiddenSSID = true
                wifiConfiguration.wepKeys[0] = "\"" + pwd + "\""
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                wifiConfiguration.wepTxKeyIndex = 0
            } else if (type == WifiCapability.WIFI_CIPHER_WPA) {
                // Quoting marks the key as an ASCII passphrase rather than a hex key.
                wifiConfiguration.preSharedKey = "\"" + pwd + "\""
                wifiConfiguration.hiddenSSID = true
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                // Both TKIP and CCMP are allowed for group and pairwise ciphers, so either cipher
                // suite configured on the access point is accepted.
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)

                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                wifiConfiguration.status = WifiConfiguration.Status.ENABLED
            }
            // addNetwork returns -1 on failure; the id is passed on unchecked, so enableNetwork
            // decides whether 1 or 2 is reported.
            val netId = wifiManager.addNetwork(wifiConfiguration)
            // Passing true asks the system to connect to this network in preference to the others.
            if (wifiManager.enableNetwork(netId, true)) {
                Logger.d("WifiTools", "requestNetworkAfter 2")
                onStateChange(1)
                mNetworkId = netId
            } else {
                Logger.d("WifiTools", "requestNetworkAfter 3")
                onStateChange(2)
            }
        } else {

            val builder = WifiNetworkSpecifier.Builder()
            builder.setSsid(ssid)

            // The BSSID saved for this SSID is used only when it is non-empty and the caller asked
            // for it, which restricts the match to that one access point.
            val macAddress = BindSharePrefrence.INSTANCE.getWifiBssid(ssid)
            if (macAddress.isNotEmpty() && needMacAddress) {
                Logger.d("WifiTools", "match macaddress success");
                builder.setBssid(MacAddress.fromString(macAddress))
            }

            // With no passphrase set, the specifier describes an open network.
            if (!TextUtils.isEmpty(pwd)) {
                builder.setWpa2Passphrase(pwd)
            }


            val specifier = builder.build()

            // Built the same way as in requestOldNetwork, so a granted network is not required to
            // have internet access.
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build()

             releaseNetworkIfCan()

            networkCallback =  object : NetworkCallback() {
                // Binding the process sends its sockets over this network before success (1) is
                // reported to the caller.
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    Logger.d(
                        "WifiTools",
                        "bindProcessToNetwork ${connectivityManager.bindProcessToNetwork(network)} " +
                                " Thead = ${Thread.currentThread().name}"
                    )
                    onStateChange(1)
                }
                override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                    super.onBlockedStatusChanged(network, blocked)
                    Logger.d(
                        "WifiTools",
                        "onBlockedStatusChanged blocked $blocked"
                    )
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    Logger.d(
                        "WifiTools",
                        "onCapabilitiesChanged networkCapabilities $networkCapabilities"
                    )
                }

                override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties)
                    Logger.d("WifiTools", "onLinkPropertiesChanged linkProperties $linkProperties")
                }

                override fun onLosing(network: Network, maxMsToLive: Int) {
                    super.onLosing(network, maxMsToLive)
                    Logger.d("WifiTools", "onLosing maxMsToLive $maxMsToLive")
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    Logger.d("WifiTools", "onLost")
                    // On loss the callback unbinds the process and unregisters itself;
                    // networkCallback still refers to it, so a later releaseNetworkIfCan would
                    // unregister it again, and the resulting exception is swallowed there.
                    connectivityManager.bindProcessToNetwork(null)
                    connectivityManager.unregisterNetworkCallback(this)
                }

                // No matching network was granted: the binding is cleared, the callback removes
                // itself and failure (2) is reported.
                override fun onUnavailable() {
                    super.onUnavailable()
                    connectivityManager.bindProcessToNetwork(null)
                    connectivityManager.unregisterNetworkCallback(this)
                    onStateChange(2)
                    Logger.d("WifiTools", "onUnavailable")
                }

            }

            (networkCallback as NetworkCallback).let {
                connectivityManager.requestNetwork(request,it)
            }
        }
    }
}
