package com.beldalio.scan.framework

import kotlinx.serialization.json.Json

object Config {
    /**
     * The tag of everything this library logs.
     */
    const val logTag = "Insights"

    /**
     * Defaults are encoded: the client events tell their kind by their default `event_type`.
     */
    val json = Json { encodeDefaults = true }

    /**
     * The insights server's address, without a trailing slash; the app sets it before any event is sent.
     */
    @JvmStatic
    var baseUrl = "http://localhost:8080"
}
