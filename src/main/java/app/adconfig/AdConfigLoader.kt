/*
 * Loads ad configuration from a remote endpoint, falling back to a bundled asset file, and keeps
 * the parsed results in this singleton's mutable fields. fetchConfig is gated by a requesting flag
 * and a 30-minute interval since the last successful response. It builds a GET URL whose query
 * carries the app version and the configured app name. On a 200 response it extracts one nested
 * object as the config JSON and passes it, in a fixed order, to the parsers that fill the retry
 * settings and the rule, remote, splash, native, local, asset and promotion lists. Failed requests
 * schedule another fetch with exponential backoff, and the local and asset lists can also be
 * filled lazily from the asset on first read.
 */
package app.adconfig

import ad.callback.AdSdkManager
import ads.util.DebugLog
import ads.util.JsonParser
import ads.util.MainThread
import ads.util.ThinkingTracker
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.NativeIdList
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.PromotionWeightList
import com.example.ad_lib.sdk.bean.SplashIdBean
import com.example.ad_lib.sdk.bean.SplashIdList
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import decoder.StringDecoder

object AdConfigLoader {

    /**
     * Latest config JSON: either the nested object from the response or the asset text. Every
     * parser call in onResponse reads it back through getConfigJson.
     */
    private var configJson: String? = null
    /**
     * Cached asset text. Once it is set, readAssetContent never opens the file again, even when
     * the read failed partway and only the lines read before the error were kept.
     */
    private var assetContent: String? = null
    private var maxRetry: Int = 1
    private var tryCount: Int = 0
    /**
     * Time of the last 200 response, in milliseconds. It starts at 0, so the first fetchConfig
     * call passes the 30-minute check.
     */
    private var lastRequestTime: Long = 0L
    /**
     * True from the start of a fetch until an early exit or a callback clears it, so overlapping
     * fetchConfig calls return immediately.
     */
    private var requesting: Boolean = false
    /**
     * Number of consecutive network failures, kept as a Double so it can feed pow directly. It is
     * reset to 0 on a 200.
     */
    private var failureCount = 0.0
    /**
     * The list fields stay null until a parse succeeds. A later failed parse keeps the previous
     * value.
     */
    private var assetIds: ArrayList<Int>? = null
    var interstitialRules: ArrayList<Int>? = null
    private var localIds: ArrayList<Int>? = null
    private var remoteIds: ArrayList<Int>? = null
    private var splashIds: ArrayList<SplashIdBean>? = null
    var nativeIds: ArrayList<NativeIdBean>? = null
        private set
    var promotions: ArrayList<PromotionBean>? = null
        private set

    /**
     * Each connect, write and read phase may take up to 5 s, and a whole call is capped at 10 s.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * The two ints are read in separate try blocks, so a bad first key does not block the second.
     * Each falls back to its default, 1 or 0, on any exception, including invalid JSON. Null or
     * empty input returns before tracker logging is enabled.
     */
    fun loadRetryConfig(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            maxRetry = JSONObject(json).getInt(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            maxRetry = 1
            e.printStackTrace()
        }
        try {
            tryCount = JSONObject(json).getInt(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            tryCount = 0
            e.printStackTrace()
        }
        ThinkingTracker.enableLog()
    }

    /**
     * interstitialRules is replaced only when every element casts to Int. A string or fractional
     * element throws, and the exception is swallowed without logging, so the partial list is
     * dropped and the old value stays.
     */
    fun parseInterstitialRules(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val arr = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val ids = ArrayList<Int>()
            for (i in 0 until arr.length()) ids.add(arr.get(i) as Int)
            this.interstitialRules = ids
        } catch (e: Exception) {
            // Ignored
        }
    }

    /**
     * Same all-or-nothing parse as the interstitial rules, except that failures print a stack
     * trace.
     */
    fun parseAssetIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val arr = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val ids = ArrayList<Int>()
            for (i in 0 until arr.length()) ids.add(arr.get(i) as Int)
            this.assetIds = ids
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun parseLocalIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val arr = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val ids = ArrayList<Int>()
            for (i in 0 until arr.length()) ids.add(arr.get(i) as Int)
            this.localIds = ids
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the asset file line by line and concatenates the lines without separators, so line
     * breaks are dropped. This is harmless for JSON unless a string value spans lines.
     */
    fun readAssetContent(): String? {
        if (assetContent == null) {
            val sb = StringBuilder()
            try {
                val app = AdSdkManager.application
                val inputStream = app.resources.assets.open(StringDecoder.decode("", ""))
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
                bufferedReader.close()
                inputStreamReader.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            assetContent = sb.toString()
        }
        return assetContent
    }

    /**
     * Lazily parses from the asset on first access. If the asset lacks the array, localIds stays
     * null and every call parses the cached text again.
     */
    fun getLocalIds(): ArrayList<Int>? {
        if (localIds == null) parseLocalIds(readAssetContent())
        return localIds
    }

    fun getAssetIds(): ArrayList<Int>? {
        if (assetIds == null) parseAssetIds(readAssetContent())
        return assetIds
    }

    /**
     * There is no asset fallback here, so this stays null until a successful fetch parses the
     * remote array.
     */
    fun getRemoteIds(): ArrayList<Int>? {
        return remoteIds
    }

    /**
     * Called on every exit path of fetchConfig and at the start of both HTTP callbacks.
     */
    fun resetRequesting() {
        requesting = false
    }

    fun parseRemoteIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val arr = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val out = ArrayList<Int>()
            for (i in 0 until arr.length()) {
                out.add(arr.get(i) as Int)
            }
            remoteIds = out
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ======= Splash 列表解析（id + 权重） =======
    fun loadSplashIds(json: String?) {
        // Each entry must be a two-element array of weight and id strings, for example
        // [["0.7","a"],["0.3","b"]], which gives two beans. Entries of any other size are skipped.
        // A non-string or unparseable weight throws and abandons the whole list, keeping the old
        // one.
        if (json.isNullOrEmpty()) return
        try {
            val root = JSONObject(json)
            val arr = root.getJSONArray(StringDecoder.decode("", ""))
            val raw = JsonParser.parse(arr.toString(), SplashIdList::class.java)
            if (raw.isNullOrEmpty()) return
            val list = ArrayList<SplashIdBean>()
            for (item in raw) {
                if (item.size == 2) {
                    val weight = (item[0] as String).toFloat()
                    val id = item[1] as String
                    list.add(SplashIdBean(weight, id))
                }
            }
            // The final order is whatever SplashIdComparator defines. An empty parse result
            // returns earlier and leaves splashIds unchanged.
            list.sortWith(SplashIdComparator())
            splashIds = list
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 读取 splash 列表
    fun getSplashIds(): ArrayList<SplashIdBean>? = splashIds

    /**
     * Same two-element weight and id format as the splash list, producing NativeIdBean entries
     * sorted by NativeIdComparator.
     */
    fun parseNativeIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val root = JSONObject(json)
            val arr = root.getJSONArray(StringDecoder.decode("", ""))
            val nativeIdList = JsonParser.parse(arr.toString(), NativeIdList::class.java)
            if (nativeIdList.isNullOrEmpty()) return

            val list = ArrayList<NativeIdBean>()
            for (item in nativeIdList) {
                if (item.size == 2) {
                    val weight = (item[0] as String).toFloat()
                    val id = item[1] as String
                    list.add(NativeIdBean(weight, id))
                }
            }
            list.sortWith(NativeIdComparator())
            nativeIds = list
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same entry format as the splash and native lists, but the weight is parsed as a Double for
     * PromotionBean.
     */
    fun parsePromotionList(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val root = JSONObject(json)
            val arr = root.getJSONArray(StringDecoder.decode("", ""))
            val pbList = JsonParser.parse(arr.toString(), PromotionWeightList::class.java)
            if (pbList.isNullOrEmpty()) return

            val list = ArrayList<PromotionBean>()
            for (item in pbList) {
                if (item.size == 2) {
                    val weight = (item[0] as String).toDouble()
                    val id = item[1] as String
                    list.add(PromotionBean(weight, id))
                }
            }
            list.sortWith(PromotionComparator())
            promotions = list
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun parseValidIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val root = JSONObject(json)
            val arr = root.getJSONArray(StringDecoder.decode("", ""))

            val list = ArrayList<Int>()
            for (i in 0 until arr.length()) {
                list.add(arr.get(i) as Int)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 拉取最新配置
    fun fetchConfig() {
        if (requesting) return
        requesting = true

        val now = System.currentTimeMillis()
        // The window is 30 × 60 × 1000 = 1,800,000 ms. lastRequestTime moves only on a 200, so
        // failed or non-200 attempts do not start this wait.
        if (now - lastRequestTime < 30 * 60 * 1000) {
            resetRequesting()
            return
        }

        // 获取SDK配置
        val config = AdSdkManager.loadConfig()
        // Without a request config, no request is made and the flag is cleared in the else branch.
        val requestConfig = config?.requestConfig
        if (requestConfig != null) {

            val baseUrl = StringDecoder.decode("", "")
            // Despite its name, this map becomes query parameters in the URL, not HTTP headers.
            val headers = HashMap<String, String>()
            val versionKey = StringDecoder.decode("", "")

            // 获取当前版本号
            var version: String
            val application = AdSdkManager.application
            val pm = application.packageManager
            // The version falls back to an empty value when the package lookup fails.
            try {
                val packInfo = pm.getPackageInfo(application.packageName, 0)
                version = packInfo.versionName ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                version = ""
            }
            headers[versionKey] = version
            headers[StringDecoder.decode("", "")] = requestConfig.app_name.trim()

            val tagPrefix = StringDecoder.decode("", "")
            val packageManager = AdSdkManager.application.packageManager
            var appVersionName = ""
            try {
                val packInfo =
                    packageManager.getPackageInfo(AdSdkManager.application.packageName, 0)
                appVersionName = packInfo.versionName ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The tag and message are used only for the debug log line.
            val tag = tagPrefix + appVersionName
            val message = StringDecoder.decode("", "")
            DebugLog.log(tag + message + requestConfig.app_name.trim())

            // The map gets two puts above, so the loop always appends at least one pair. HashMap
            // iteration order is unspecified, so the parameter order is not fixed.
            var url = baseUrl + "?"
            if (!headers.isEmpty()) {
                for (key in headers.keys) {
                    url += key + StringDecoder.decode("", "") + headers[key] + StringDecoder.decode("", "")
                }
            }
            // Drops the final character, which is the separator appended after the last pair when
            // that separator is one character long.
            url = url.substring(0, url.length - 1)

            val req: Request = Request.Builder()
                .url(url)
                .get()
                .build()

            // Both callbacks run on an OkHttp background thread. This is why the splash retry and
            // the delayed refetch are posted to the main-thread handler.
            httpClient.newCall(req).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    DebugLog.log(StringDecoder.decode("", "") + e.message)
                    resetRequesting()
                    setFailureCount(getFailureCount() + 1)
                    // The delay is 2^failures seconds: the first failure waits 2 s and the third
                    // waits 8 s. From the sixth failure on it is capped at 2^6 = 64 s.
                    val delayMs =
                        TimeUnit.SECONDS.toMillis(2.0.pow(minOf(6.0, getFailureCount())).toLong())
                    // The retried fetchConfig still passes the 30-minute check because a failure
                    // leaves lastRequestTime unchanged.
                    MainThread.handler.postDelayed({ fetchConfig() }, delayMs)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The flag is cleared before parsing, so a new fetch may start while this
                    // response is still being processed.
                    resetRequesting()
                    if (response.code == 200) {
                        // The success time and backoff reset are recorded even if the body later
                        // fails to yield the nested object.
                        setLastRequestTime(System.currentTimeMillis())
                        setFailureCount(0.0)
                        val byteData = response.body?.bytes()
                        if (byteData != null) {
                            val json = String(byteData, Charsets.UTF_8)
                            var data: String? = null
                            try {
                                // If the body is not JSON or lacks the nested object, data stays
                                // null and the asset text is used instead.
                                data = JSONObject(json).getJSONObject(StringDecoder.decode("", "")).toString()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            setConfigJson(data)
                            if (getConfigJson().isNullOrEmpty()) {
                                setConfigJson(readAssetContent())
                            }

                            DebugLog.log(StringDecoder.decode("", "") + getConfigJson())

                            // The splash list is parsed before the main-thread post below, so a
                            // retried splash request sees the new IDs.
                            loadRetryConfig(getConfigJson())
                            loadInterstitialRules(getConfigJson())
                            parseRemoteIds(getConfigJson())
                            loadSplashIds(getConfigJson())

                            MainThread.post {
                                // Re-requests a splash only if SplashManager is still waiting and
                                // its last request was under 3 s ago. A longer wait is only
                                // logged.
                                if (SplashManager.awaitingList && System.currentTimeMillis() - SplashManager.lastRequestTime < 3 * 1000) {
                                    DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
                                    SplashManager.requestSplash()
                                } else if (SplashManager.awaitingList) {
                                    DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
                                }
                            }
                            parseNativeIds(getConfigJson())
                            loadLocalIds(getConfigJson())
                            loadAssetIds(getConfigJson())
                            parsePromotionList(getConfigJson())
                            parseValidIds(getConfigJson())
                            validateIds(getConfigJson())
                        }
                    } else {
                        // A non-200 response schedules no retry and leaves lastRequestTime
                        // unchanged, so the next fetchConfig call proceeds at once.
                        response.close()
                    }
                }
            })
        } else {
            resetRequesting()
        }
    }

    // ================== Getter & Setter ==================
    fun getFailureCount(): Double {
        return failureCount
    }

    fun getTryCount(): Int {
        return tryCount
    }

    fun setFailureCount(failureCount: Double) {
        this.failureCount = failureCount
    }

    fun setLastRequestTime(lastRequestTime: Long) {
        this.lastRequestTime = lastRequestTime
    }

    /**
     * Thin wrapper over parseInterstitialRules, used from onResponse like the other load methods.
     */
    fun loadInterstitialRules(configJson: String?) {
        parseInterstitialRules(configJson)
    }

    fun getMaxRetry(): Int {
        return maxRetry
    }

    fun setConfigJson(configJson: String?) {
        this.configJson = configJson
    }

    fun loadLocalIds(configJson: String?) {
        parseLocalIds(configJson)
    }

    fun loadAssetIds(configJson: String?) {
        parseAssetIds(configJson)
    }

    fun validateIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val root = JSONObject(configJson)
            val arr = root.getJSONArray(StringDecoder.decode("", ""))

            val list = ArrayList<Int>()
            for (i in 0 until arr.length()) {
                list.add(arr.get(i) as Int)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getConfigJson(): String? {
        return configJson
    }
}
