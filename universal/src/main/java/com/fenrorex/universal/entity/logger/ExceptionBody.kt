package com.fenrorex.universal.entity.logger

/**
 * An error report: the module it comes from and what happened.
 */
class ExceptionBody(var modules: Int = 0, var detail: String? = null)
