/*
 * Robolectric tests that record user login and user creation through BouncerUserInstrumentation
 * and check what a local StubInsightsServer receives. receivedEvent waits for the one posted
 * request and checks its path. assertHas compares only the keys each test lists. The last test
 * aims at a port where nothing listens and waits for the error log, because the post runs off the
 * test thread.
 */
package com.beldalio.insights.instrumentation

import android.content.Context
import android.util.Log
import com.beldalio.insights.stubserver.StubInsightsServer
import com.beldalio.scan.framework.Config
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BouncerUserInstrumentationTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = StubInsightsServer(0)

    @Before
    fun pointAtServer() {
        Config.baseUrl = "http://127.0.0.1:${server.port}"
    }

    @After
    fun stopServer() = server.stop()

    private fun receivedEvent(): JsonObject {
        // Waits up to 10 seconds, because the event is posted in the background.
        val request = checkNotNull(server.requests.poll(10, TimeUnit.SECONDS)) { "nothing was posted" }
        assertEquals("/insight/v1/client/events/add", request.path)
        return Json.parseToJsonElement(request.body).jsonObject
    }

    /**
     * Each key of [expected], a JSON object, has the same value in [event].
     */
    private fun assertHas(event: JsonObject, expected: String) =
        Json.parseToJsonElement(expected).jsonObject.forEach { (key, value) -> assertEquals(key, value, event[key]) }

    @Test
    fun loginSuccessIsPostedWithTheTimeSinceTheTrackerStarted() {
        val tracker = BouncerUserInstrumentation.trackUserLogin("device-7")
        // The tracker starts before before is read, so occurred_at_ms can't exceed it. After the
        // 30 ms sleep, duration_ms must be at least 30.
        val before = System.currentTimeMillis()
        Thread.sleep(30)
        tracker.recordSuccess(context, "ann@example.com", "user-1", mapOf("plan" to "gold"))

        val event = receivedEvent()
        assertHas(event, """{"event_type": "user_login", "success": true, "user_id": "user-1",
            "login_identifier": "ann@example.com", "customer_device_id": "device-7", "meta_data": {"plan": "gold"}}""")
        assertTrue(event["duration_ms"]!!.jsonPrimitive.long >= 30)
        assertTrue(event["occurred_at_ms"]!!.jsonPrimitive.long <= before)
        assertEquals(context.packageName, event["app"]!!.jsonObject["package_name"]!!.jsonPrimitive.content)
        assertTrue("model" in event["device"]!!.jsonObject)
    }

    @Test
    fun loginFailureIsPostedWithoutAUser() {
        // No device id, user or metadata is given, and each must still appear as an explicit null.
        BouncerUserInstrumentation.trackUserLogin().recordFailure(context, "ann@example.com", null, null)

        assertHas(receivedEvent(), """{"event_type": "user_login", "success": false, "user_id": null,
            "customer_device_id": null, "meta_data": null}""")
    }

    @Test
    fun userCreationIsPostedWithItsProfile() {
        BouncerUserInstrumentation.trackUserCreate("device-7").recordSuccess(
            context, "user-2", "bo@example.com", "+15550100", "Bo", "Lee", "Bo Lee", "bo@example.com", null
        )

        assertHas(receivedEvent(), """{"event_type": "user_create", "user_id": "user-2", "customer_device_id": "device-7",
            "login_identifier": "bo@example.com", "phone_number": "+15550100", "first_name": "Bo", "last_name": "Lee",
            "full_name": "Bo Lee", "email": "bo@example.com", "meta_data": null}""")
    }

    @Test
    fun aPostToAServerThatIsNotThereIsLoggedNotThrown() {
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens there and
        // the connection fails.
        Config.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"

        BouncerUserInstrumentation.trackUserLogin().recordSuccess(context, "ann@example.com", "user-1", null)

        val deadline = System.currentTimeMillis() + 10_000
        // Polls the captured logs for up to 10 seconds until an error under the library's tag
        // shows up.
        while (ShadowLog.getLogsForTag(Config.logTag).none { it.type == Log.ERROR } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // The message must name the path, as Network's log line "Posting to $path failed" does.
        assertTrue(ShadowLog.getLogsForTag(Config.logTag).any { it.type == Log.ERROR && "/insight/v1/client/events/add" in it.msg })
    }
}
