package com.beldalio.scan.framework.time

object Clock {
    fun markNow() = ClockMark(System.currentTimeMillis(), System.nanoTime())
}

/**
 * A moment, kept both on the wall clock and on the monotonic clock that measures what elapsed since.
 */
class ClockMark internal constructor(private val epochMillis: Long, private val nanoTime: Long) {
    fun toMillisecondsSinceEpoch() = epochMillis

    fun elapsedSince() = Duration((System.nanoTime() - nanoTime) / 1_000_000.0)
}

data class Duration(val inMilliseconds: Double)
