package com.fenrorex.universal.logger

import android.util.Log
import com.fenrorex.universal.entity.logger.ExceptionBody

object ExceptionManage {

    const val TAG = "ExceptionManage"

    /**
     * Writes the report to the log.
     */
    fun putException(body: ExceptionBody) {
        Log.e(TAG, "module ${body.modules}: ${body.detail}")
    }
}
