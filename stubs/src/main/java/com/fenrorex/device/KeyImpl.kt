/*
 * Stand-in for the device's built-in translate keys, which can't be had here: both are empty.
 * The keys that BaiduTranslate uses come from universal's settings file (translate_config.json).
 */
package com.fenrorex.device

object KeyImpl {

    fun getBaiduTranslateId(): String = ""

    fun getBaiduTranslateKey(): String = ""
}
