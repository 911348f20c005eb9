// Stand-in for the insights server, which can't be had here; not part of the library.
// It takes JSON POSTs on the two paths the library posts to, keeps each one, prints it as a line
// (path and body) and answers 200; anything else gets 404.
// Start it: mvn -q test-compile exec:java -Dexec.args=PORT
package com.beldalio.insights.stubserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue

class StubInsightsServer(port: Int) {
    data class Request(val path: String, val body: String)

    /**
     * Every request taken, in the order it arrived.
     */
    val requests = LinkedBlockingQueue<Request>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val status = if (exchange.requestMethod == "POST" && path in PATHS) {
                requests.add(Request(path, body))
                println("$path $body")
                200
            } else {
                404
            }
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        start()
    }

    val port: Int get() = server.address.port

    fun stop() = server.stop(0)

    companion object {
        val PATHS = setOf("/insight/v1/client/events/add", "/insight/v1/form")
    }
}

fun main(args: Array<String>) {
    val server = StubInsightsServer(args.single().toInt())
    println("Stand-in insights server listening on http://127.0.0.1:${server.port}")
}
