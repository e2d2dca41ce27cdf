package com.fenrorex.universal.entity.config

/**
 * One provider's entry in the settings file: its translate account and its language table.
 */
class ProviderConfig(val translate: TranslateKey?, val iso: List<TranslateISO>?)

class TranslateKey(val appid: String?, val key: String?)

/**
 * The provider's language code for one of the app's language ids.
 */
class TranslateISO(val id: Int, val language: String?)
