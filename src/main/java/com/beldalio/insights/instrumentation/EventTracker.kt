package com.beldalio.insights.instrumentation

import androidx.annotation.Keep

import com.beldalio.scan.framework.time.ClockMark

/**
 * This object holds a [startedAt] field which tracks the time the user started the interaction.
 */
@Keep
interface EventTracker {
    /**
     * Read-only to callers; implementations decide when the interaction counts as started.
     */
    val startedAt: ClockMark
}
