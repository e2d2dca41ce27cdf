/*
 * Performs blocking HTTP GET requests against a fixed base URL with OkHttp and returns the
 * response body as a string. The constructor builds the client once, with 6 second connect and
 * read timeouts and a TLS socket factory backed by SystemTrustManager. SystemTrustManager hands
 * every certificate check to the platform's default trust manager. getResult assembles the URL
 * with buildUrl and urlEncode, and reports I/O failures to ExceptionManage instead of throwing.
 */
package com.fenrorex.baidu.translate

import android.text.TextUtils
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.logger.ExceptionManage
import com.fenrorex.universal.network.Network
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class HttpGet(private val baseUrl: String) {
    private lateinit var client: OkHttpClient
    private val trustManager = SystemTrustManager()

    init {
        // TLS，使用系统默认的证书校验
        try {
            val sslContext = SSLContext.getInstance("TLS")
            // The same SystemTrustManager instance goes to both the SSLContext and OkHttp's
            // sslSocketFactory, so the two agree on certificate checks.
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())

            client = OkHttpClient.Builder()
                .readTimeout(6_000, TimeUnit.MILLISECONDS)
                .connectTimeout(6_000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslContext.socketFactory, trustManager)
                .build()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        }
    }

    private fun buildUrl(params: Map<String, String>?): String {
        if (params == null) {
            return baseUrl
        }
        val sb = StringBuilder(baseUrl)
        // A base URL that already holds a query string gets & instead of ?, so the params are
        // appended to the existing query.
        if (baseUrl.contains("?")) {
            sb.append("&")
        } else {
            sb.append("?")
        }

        var paramsAppendCount = 0
        for (key in params.keys) {
            val value = params[key]
            // Entries with null values are skipped. Key order follows the map's own iteration, and
            // keys are not encoded.
            if (value == null) {
                continue
            }

            if (paramsAppendCount != 0) {
                sb.append('&')
            }
            sb.append(key)
            sb.append('=')
            // For the value "a b", URLEncoder produces "a+b", giving for example q=a+b&from=en.
            sb.append(urlEncode(value))
            paramsAppendCount++
        }

        return sb.toString()
    }

    private fun urlEncode(str: String): String {
        var str = str
        // Empty strings pass through untouched. If the charset is rejected, the raw string is
        // kept.
        if (!TextUtils.isEmpty(str)) {
            try {
                str = URLEncoder.encode(str, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        }
        return str
    }

    fun getResult(params: Map<String, String>): String? {
        try {
            val request = Request.Builder().url(buildUrl(params)).build()
            // execute() blocks the calling thread until the reply arrives or a 6 second timeout
            // passes. A null body gives null.
            return client.newCall(request).execute().body()?.string()
        } catch (e: IOException) {
            e.printStackTrace()
            // An IOException is logged with module and provider 3 plus the current network
            // description. The method then returns null, which BaiduTranslate turns into 59001.
            val body = ExceptionBody()
            body.modules = 3
            body.detail = "translate failure, exception : ${e.message}, provider : 3,network info : ${Network.description} "
            ExceptionManage.putException(body)
        }

        return null
    }

    // 委托给系统默认的 X509TrustManager
    private class SystemTrustManager : X509TrustManager {
        /**
         * A TrustManagerFactory initialized with a null KeyStore uses the platform's default trust
         * store. The call to first throws NoSuchElementException if no X509TrustManager is
         * offered.
         */
        private val delegate: X509TrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
            init(null as KeyStore?)
            trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

        override fun checkClientTrusted(x509Certificates: Array<X509Certificate>?, authType: String?) {
            delegate.checkClientTrusted(x509Certificates, authType)
        }

        override fun checkServerTrusted(x509Certificates: Array<X509Certificate>?, authType: String?) {
            delegate.checkServerTrusted(x509Certificates, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return delegate.acceptedIssuers
        }
    }
}
