package com.fenrorex.universal.entity.translate

/**
 * A translation: the translate API's reply, or one built by the client. error_code 0 is success.
 */
class TransResult(
        var session: Int = 0,
        val from: String = "",
        val to: String = "",
        var error_code: Int = 0,
        val trans_result: List<Line>? = null
) {

    /**
     * One line of the query and its translation.
     */
    class Line(val src: String?, val dst: String?)
}
