package com.fenrorex.universal.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5 {

    /**
     * The 32 lowercase hex digits of the MD5 of [text]'s UTF-8 bytes, or null without MD5.
     */
    fun md5(text: String): String? = try {
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    } catch (e: NoSuchAlgorithmException) {
        null
    }
}
