/*
 * Translates text through the Baidu translation HTTP API. translate maps numeric language ids to
 * provider codes, then translateWithRetry calls requestTranslation, which signs the parameters in
 * buildParams and sends them through HttpGet. The error code in the parsed reply decides, via
 * shouldRetry, whether another request is made. The retry count set by retryCount is shared
 * mutable state, read on every translate call.
 */
package com.fenrorex.baidu.translate

import android.content.Context
import android.text.TextUtils
import com.fenrorex.device.KeyImpl
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.translate.ITranslate
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.NetworkUtils

/**
 * description : 百度翻译
 */
class BaiduTranslate(private val context: Context) : ITranslate {
    private val gson = GsonFactory.getGson()
    private val apiUrl = "https://fanyi-api.baidu.com/api/trans/vip/translate"
    /**
     * Credentials are read once, at construction, from provider 3's config. When the config or its
     * translate entry is null, they fall back to KeyImpl.
     */
    private val appId = ConfigUtils.getKey(context, 3)?.translate?.appid ?: KeyImpl.getBaiduTranslateId()
    private val appKey = ConfigUtils.getKey(context, 3)?.translate?.key ?: KeyImpl.getBaiduTranslateKey()
    private val httpGet = HttpGet(apiUrl)
    private var retries = 0

    override fun onDestroy() {

    }

    override fun retryCount(count: Int) {
        retries = count
    }

    override fun translate(session: Int, query: String, fromId: Int, toId: Int): TransResult {
        val from = getLanguageCode(fromId)
        val to = getLanguageCode(toId)
        val result = if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            // A missing language code returns 58001 right away, so no request is sent. The session
            // is filled in below for both branches.
            TransResult(session, from ?: "", to ?: "", 58001)
        } else {
            translateWithRetry(query, from!!, to!!)
        }
        result.session = session
        return result
    }

    private fun getLanguageCode(iso: Int): String? {
        return ConfigUtils.getTranslateISO(context, 3, iso)?.language
    }

    private fun translateWithRetry(query: String, from: String, to: String): TransResult {
        var result: TransResult = requestTranslation(query, from, to)
        if (result.error_code != 0) {// 1. 能够不重试则不重试 2. 证明第一次翻译是失败的
            if (retries > 0) {// 可以重试
                if (shouldRetry(result.error_code)) {// 真正的需要重试
                    // At most `retries` extra requests are made, so retries = 2 gives up to three
                    // requests in total. The loop stops early when shouldRetry rejects the new
                    // code, including 0, which falls to its else branch.
                    for (i in 0 until retries) {
                        Logger.w("retry translate, $query")
                        result = requestTranslation(query, from, to)
                        if (!shouldRetry(result.error_code)) {// 不重试的错误，如余额不足，直接中断
                            break
                        }
                    }
                }
            }
        }
        return result
    }

    private fun requestTranslation(query: String, from: String, to: String): TransResult {
        var errorCode = 0
        var result: TransResult? = null
        val params = buildParams(query, from, to)
        if (params != null) {
            val response = httpGet.getResult(params)
            try {
                // An empty or null body leaves result null and yields 59001. A JSON parse
                // exception yields 59000 instead.
                if (!TextUtils.isEmpty(response)) {
                    result = gson.fromJson(response, TransResult::class.java)
                }

                if (result == null) {
                    errorCode = 59001
                }
            } catch (e: Exception) {
                e.printStackTrace()
                errorCode = 59000
            }

        } else {
            errorCode = 59002
        }

        if (result == null) {
            return TransResult(error_code = errorCode)
        }
        // The API's 52000 is changed to 0, the value translateWithRetry treats as success.
        if (result.error_code == 52000) {
            result.error_code = 0
        }
        return result
    }

    /**
     * 构造对接的请求参数
     */
    private fun buildParams(query: String, from: String, to: String): Map<String, String>? {
        val params = HashMap<String, String>()
        params["q"] = query
        params["from"] = from
        params["to"] = to
        params["appid"] = appId

        // The millisecond salt changes on each call, so every retry carries a fresh signature.
        val salt = System.currentTimeMillis().toString()
        params["salt"] = salt

        // The signature covers the raw, unencoded query, because HttpGet URL-encodes values only
        // later when it builds the URL. A null MD5 result makes the caller report 59002.
        val src = appId + query + salt + appKey
        val sign = MD5.md5(src)
        if (sign != null) {
            params["sign"] = sign
        } else {
            return null
        }
        return params
    }

    // 是否需要进行重试
    private fun shouldRetry(errorCode: Int): Boolean {
        // This method has side effects as well as deciding. Codes 54005 and 54003 sleep 3000 ms
        // and 10 ms before returning true, so each check of them delays the calling thread. Code
        // 52001 is retried only while the device reports a network.
        when (errorCode) {
            52001 -> {// 百度接口超时
                return NetworkUtils.hasNetwork(context)
            }
            52003 -> return false// 百度请求参数错误
            54005 -> {
                sleep(3000)
                return true
            }
            54004 -> return false// 百度余额不足
            54003 -> {
                sleep(10)
                return true
            }
            54000 -> return false// 百度必填参数为空
            54001 -> return false// 百度签名错误
            58000 -> return false// 百度客户端IP非法
            58001 -> return false// 百度译文语言方向不支持
            59000 -> return true// unknown error
            59001 -> return true// 服务端返回数据错误
            59002 -> return false// APP KEY 获取失败
            52002 -> return true// 百度系统错误
            else -> {// 成功翻译或未知错误
                return false
            }
        }
    }

    // 休眠，异常忽略
    private fun sleep(time: Long) {
        try {
            // An interrupt is printed and swallowed, so the retry goes ahead without the full
            // delay.
            Thread.sleep(time)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }
}
