/*
 * Builds GET URLs from a parameter map and fetches their bodies as strings with one OkHttp client;
 * getResult returns null after reporting an IOException to ExceptionManage.
 */
package com.fenrorex.baidu.translate

import android.text.TextUtils
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.logger.ExceptionManage
import com.fenrorex.universal.network.Network
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class HttpGet(private val url: String) {

    /**
     * Connect and read each time out after 6000 ms, bounding how long one attempt can block.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(6000, TimeUnit.MILLISECONDS)
            .connectTimeout(6000, TimeUnit.MILLISECONDS)
            .build()

    private fun buildUrl(params: Map<String, String>?): String {
        if (params == null) return url
        val urlBuilder = StringBuilder(url)
        // Uses ? unless the base URL already has a query; i counts only appended pairs, so a
        // skipped null value leaves no doubled &. Keys go in unencoded, in map iteration order.
        if (url.contains("?")) urlBuilder.append("&") else urlBuilder.append("?")
        var i = 0
        params.keys.forEach {
            val value = params.get(it)
            if (null != value) {
                if (i != 0) {
                    urlBuilder.append('&')
                }
                urlBuilder.append(it)
                urlBuilder.append('=')
                urlBuilder.append(urlEncode(value))
                i++
            }
        }

        return urlBuilder.toString()
    }

    /**
     * utf-8 encode
     */
    private fun urlEncode(value: String): String {
        var result = value
        // Empty values are returned unchanged, and an unsupported charset leaves the value
        // unencoded.
        if (!TextUtils.isEmpty(value)) {
            try {
                result = URLEncoder.encode(value, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        return result
    }

    fun getResult(params: Map<String, String>): String? {
        return try {
            val request = Request.Builder().url(buildUrl(params)).build()
            // execute() blocks the calling thread, and a non-success HTTP status still returns its
            // body.
            client.newCall(request).execute().body()?.string()
        } catch (e: IOException) {
            e.printStackTrace()
            ExceptionManage.putException(ExceptionBody().apply {
                this.modules = 3
                this.detail = "translate failure, exception : ${e.message}, provider : 3,network info : ${Network.description} "
            })
            null
        }
    }
}
