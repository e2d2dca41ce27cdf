package com.fenrorex.universal.utils

import android.content.Context
import com.fenrorex.universal.entity.config.ProviderConfig
import com.fenrorex.universal.entity.config.TranslateISO
import com.fenrorex.universal.gson.GsonFactory
import com.google.gson.reflect.TypeToken

/**
 * Reads the settings file translate_config.json, which maps each provider id to its entry.
 */
object ConfigUtils {

    private val providers: Map<String, ProviderConfig> by lazy {
        ConfigUtils::class.java.getResourceAsStream("/translate_config.json")!!.reader().use {
            GsonFactory.getGson().fromJson(it, object : TypeToken<Map<String, ProviderConfig>>() {}.type)
        }
    }

    fun getKey(context: Context, provider: Int): ProviderConfig? = providers[provider.toString()]

    /**
     * The provider's language for the app's [languageId], or null when its table lacks the id.
     */
    fun getTranslateISO(context: Context, provider: Int, languageId: Int): TranslateISO? =
            getKey(context, provider)?.iso?.firstOrNull { it.id == languageId }
}
