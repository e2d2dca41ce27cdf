package com.fenrorex.logger

import android.util.Log

object Logger {

    private const val TAG = "fenrorex"

    fun w(message: String) {
        Log.w(TAG, message)
    }
}
