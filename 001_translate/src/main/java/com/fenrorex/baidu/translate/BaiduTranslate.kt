/*
 * Translates text through a signed HTTP GET translation API behind ITranslate. translate turns
 * numeric language ids into names from config, then translateWithRetry calls requestTranslation,
 * which signs the query with buildSignedParams, sends it via HttpGet and parses the JSON into a
 * TransResult, turning local failures into codes 59000 to 59002. retryCount must be called before
 * translate for any retry to happen, since maxRetries starts at 0.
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
import com.google.gson.Gson

class BaiduTranslate(private val context: Context) : ITranslate {

    /**
     * api
     */
    private val apiUrl = "https://fanyi-api.baidu.com/api/trans/vip/translate"

    /**
     * app id
     */
    private val appId = ConfigUtils.getKey(context, 3)?.translate?.appid
            ?: KeyImpl.getBaiduTranslateId()

    /**
     * app key
     */
    private val appKey = ConfigUtils.getKey(context, 3)?.translate?.key
            ?: KeyImpl.getBaiduTranslateKey()

    /**
     * http client
     */
    private val httpGet = HttpGet(apiUrl)

    /**
     * json to bean
     */
    private val gson: Gson = GsonFactory.getGson()

    /**
     * 可重试次数
     */
    private var maxRetries = 0

    override fun onDestroy() {

    }

    /**
     * Sets how many extra requests may follow a failed first one; zero or a negative count
     * disables retries.
     */
    override fun retryCount(count: Int) {
        this.maxRetries = count
    }

    /**
     * iso code to language name
     */
    private fun getLanguageName(code: Int) = ConfigUtils.getTranslateISO(context, 3, code)?.language

    /**
     * A missing language name for either id returns 58001 without any request; both paths copy
     * session onto the result before returning it.
     */
    override fun translate(session: Int, query: String, fromId: Int, toId: Int): TransResult {
        val fromLanguage = getLanguageName(fromId)
        val toLanguage = getLanguageName(toId)
        val result = if (TextUtils.isEmpty(fromLanguage) || TextUtils.isEmpty(toLanguage)) {
            // 58001: language not configured
            TransResult(session, fromLanguage ?: "", toLanguage ?: "", 58001)
        } else {
            translateWithRetry(query, fromLanguage!!, toLanguage!!)
        }
        result.session = session
        return result
    }

    private fun translateWithRetry(q: String, from: String, to: String): TransResult {
        var result = requestTranslation(q, from, to)
        // Retries only on a nonzero code that shouldRetry accepts; with maxRetries 2 and repeated
        // 59001 there are three requests in all, the loop ending at index 1. Evaluating
        // shouldRetry may sleep first, 10 ms for 54003 or 3000 ms for 54005.
        if (result.error_code != 0 && maxRetries > 0 && shouldRetry(result.error_code)) {
            for (i in 0..(maxRetries - 1)) {
                Logger.w("retry translate, $q")
                result = requestTranslation(q, from, to)
                if (!shouldRetry(result.error_code) || i == maxRetries - 1) break
            }
        }
        return result
    }

    /**
     * Blocks on the network call; 59002 means signing failed, 59001 an empty body or null parse,
     * 59000 a Gson exception, and a TransResult with that code is built when nothing was parsed.
     */
    private fun requestTranslation(q: String, from: String, to: String): TransResult {
        var result: TransResult? = null
        var error = 0
        val params = buildSignedParams(q, from, to)
        if (params != null) {
            val response = httpGet.getResult(params)
            try {
                if (!TextUtils.isEmpty(response)) {
                    result = gson.fromJson(response, TransResult::class.java)
                }
                if (result == null) error = 59001
            } catch (err: Exception) {
                err.printStackTrace()
                error = 59000
            }
        } else {
            // no signature could be built
            error = 59002
        }

        if (result == null) {
            result = TransResult(error_code = error)
        } else {
            // api code 52000 is reported as 0
            if (result.error_code == 52000)
                result.error_code = 0
        }
        return result
    }

    /**
     * attach sign for api
     */
    private fun buildSignedParams(q: String, from: String, to: String): Map<String, String>? {
        val params = HashMap<String, String>()
        params.put("q", q)
        params.put("from", from)
        params.put("to", to)
        params.put("appid", appId)
        // The millisecond salt changes the signature between requests; the sign is MD5 of appId +
        // q + salt + appKey over the raw, not yet URL-encoded query.
        val salt = System.currentTimeMillis().toString()
        params.put("salt", salt)
        val src = appId + q + salt + appKey
        val sign = MD5.md5(src)
        if (sign != null) {
            params.put("sign", sign)
        } else return null
        return params
    }

    /**
     * 决定是否继续请求翻译结果
     */
    private fun shouldRetry(error_code: Int): Boolean {
        // Unlisted codes end retries, and 52001 retries only while NetworkUtils reports a network.
        return when (error_code) {
            52001 -> NetworkUtils.hasNetwork(context)
            52002 -> true
            52003 -> false
            54000 -> false
            54001 -> false
            54003 -> {
                pause(10)
                true
            }
            54004 -> false
            54005 -> {
                pause(3000)
                true
            }
            58000 -> false
            58001 -> false
            59000, 59001 -> true
            else -> false
        }
    }

    /**
     * 等待
     */
    private fun pause(time: Long) {
        try {
            Thread.sleep(time)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
