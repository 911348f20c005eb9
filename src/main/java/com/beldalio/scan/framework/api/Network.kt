/*
 * Sends one JSON POST per call to the address in Config, encoding the body with the shared Json
 * that writes default values. Connection, write and read failures are logged under the library's
 * tag, and so is any status outside 2xx. Callers get nothing back.
 */
package com.beldalio.scan.framework.api

import android.content.Context
import android.util.Log
import com.beldalio.scan.framework.Config
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.SerializationStrategy

object Network {
    /**
     * POSTs [data] as JSON to [Config.baseUrl] + [path]. Callers run this in GlobalScope, so a failure is logged under
     * [Config.logTag] and never thrown.
     */
    @Suppress("UNUSED_PARAMETER")
    fun <T> postData(context: Context, path: String, data: T, serializer: SerializationStrategy<T>) {
        try {
            val connection = URL(Config.baseUrl + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // use closes the stream after the write, so the whole body is sent before
                // responseCode reads the answer.
                connection.outputStream.use {
                    it.write(Config.json.encodeToString(serializer, data).toByteArray(Charsets.UTF_8))
                }
                if (connection.responseCode !in 200..299) {
                    Log.e(Config.logTag, "Posting to $path failed with HTTP ${connection.responseCode}")
                }
            } finally {
                // Runs whether the write or the read succeeded or threw.
                connection.disconnect()
            }
        } catch (e: IOException) {
            // MalformedURLException and ConnectException are IOExceptions too, so a bad baseUrl or
            // a closed port also ends here.
            Log.e(Config.logTag, "Posting to $path failed", e)
        }
    }
}
