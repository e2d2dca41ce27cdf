package com.fenrorex.baidu.translate

import com.fenrorex.universal.logger.ExceptionManage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * Runs in both parts, each against its own BaiduTranslate and HttpGet. All but the first and last
 * test need the stand-in of the translate API running (bash stubs/standin.sh start); it refuses a
 * request within 1 s of the one before, so those tests wait that long first.
 */
@RunWith(RobolectricTestRunner::class)
class BaiduTranslateTest {

    // language ids of universal's translate_config.json
    private val zh = 1
    private val en = 2

    private val translate = BaiduTranslate(RuntimeEnvironment.getApplication())

    @Test
    fun languageMissingFromTheSettingsAnswers58001() {
        val result = translate.translate(9, "hello", 99, zh)
        assertEquals(58001, result.error_code)
        assertEquals(9, result.session)
    }

    @Test
    fun translatesEachLineOfTheQuery() {
        Thread.sleep(1100)
        val result = translate.translate(5, "hello world\ngood morning", en, zh)
        assertEquals(0, result.error_code)
        assertEquals(5, result.session)
        assertEquals(listOf("你好世界", "早上好"), result.trans_result!!.map { it.dst })
    }

    @Test
    fun longQueryRefusedAsTooFrequentIsSentAgainAfterTheWait() {
        val long = "hello world ".repeat(10)
        Thread.sleep(1100)
        assertEquals(0, translate.translate(1, "hello", en, zh).error_code)
        assertEquals(54005, translate.translate(2, long, en, zh).error_code)
        translate.retryCount(1)
        val result = translate.translate(3, long, en, zh)
        assertEquals(0, result.error_code)
        assertEquals("你好世界".repeat(10), result.trans_result!!.single().dst)
    }

    @Test
    fun unreachableServerGivesNullAndAReport() {
        assertNull(HttpGet("https://127.0.0.1:1/api").getResult(mapOf("q" to "hello")))
        assertTrue(ShadowLog.getLogsForTag(ExceptionManage.TAG).single().msg.contains("translate failure"))
    }
}
