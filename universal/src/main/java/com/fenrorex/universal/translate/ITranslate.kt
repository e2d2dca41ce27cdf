package com.fenrorex.universal.translate

import com.fenrorex.universal.entity.translate.TransResult

/**
 * A translation provider.
 */
interface ITranslate {

    fun onDestroy()

    /**
     * How many times a failed request may be sent again.
     */
    fun retryCount(count: Int)

    /**
     * Translates [query] between the app's language ids [fromId] and [toId]; the result carries [session].
     */
    fun translate(session: Int, query: String, fromId: Int, toId: Int): TransResult
}
