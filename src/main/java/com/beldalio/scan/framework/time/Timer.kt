package com.beldalio.scan.framework.time

import android.util.Log

/**
 * Logs under [tag] how long each measured block named [name] took.
 */
class Timer private constructor(private val tag: String, private val name: String) {
    fun <T> measure(block: () -> T): T {
        val start = Clock.markNow()
        return block().also { Log.d(tag, "$name took ${start.elapsedSince().inMilliseconds} ms") }
    }

    companion object {
        fun newInstance(tag: String, name: String) = Timer(tag, name)
    }
}
