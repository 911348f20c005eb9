/*
 * Robolectric tests that drive BouncerInstrumentedPaymentCardForm against a local
 * StubInsightsServer. Each test instruments fields, then types into them or moves focus. It then
 * calls submit, which wraps RsaEncryptor to catch the cleartext handed to encryption and still
 * encrypts for real, and then reads the posted request from the server's queue. So one run checks
 * both the encrypted wire body and the decoded events and form data. Before each test, baseUrl is
 * pointed at this instance's server, and afterwards mocks are undone and the server is stopped.
 */
package com.beldalio.insights.instrumentation

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.beldalio.insights.crypto.RsaEncryptor
import com.beldalio.insights.instrumentation.PaymentCardFormFieldType.CardNumber
import com.beldalio.insights.instrumentation.PaymentCardFormFieldType.Cvc
import com.beldalio.insights.instrumentation.PaymentCardFormFieldType.Expiry
import com.beldalio.insights.instrumentation.PaymentCardFormFieldType.PostalCode
import com.beldalio.insights.stubserver.StubInsightsServer
import com.beldalio.scan.framework.Config
import io.mockk.every
import io.mockk.mockkObject
import io.mockk.unmockkAll
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BouncerInstrumentedPaymentCardFormTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Port 0 lets the system pick a free port; pointAtServer reads it back through server.port.
     */
    private val server = StubInsightsServer(0)

    // Unconfined runs each of the form's coroutines at once, in the order the app's calls come.
    private val form = BouncerInstrumentedPaymentCardForm(CoroutineScope(Dispatchers.Unconfined))
    private val fields = List(4) { EditText(activity) }
    /**
     * The tree is fields[0], then an inner layout holding fields[1] and fields[2], then fields[3].
     * A composite must therefore find EditTexts inside nested groups: four in this order, matched
     * to CardNumber, Expiry, Cvc, PostalCode.
     */
    private val cardForm = LinearLayout(activity).apply {
        addView(fields[0])
        addView(LinearLayout(activity).apply { addView(fields[1]); addView(fields[2]) })
        addView(fields[3])
        // Attaching the layout to the activity puts the fields in a window, so requestFocus can
        // move focus between them.
        activity.setContentView(this)
    }

    @Before
    fun pointAtServer() {
        // baseUrl is global state in Config, so every test resets it to the port of its own new
        // server.
        Config.baseUrl = "http://127.0.0.1:${server.port}"
    }

    @After
    fun stop() {
        // Restores RsaEncryptor after mockkObject in submit, so the real object is back for the
        // next test.
        unmockkAll()
        server.stop()
    }

    /**
     * Submits the form and returns the cleartext that was encrypted and the JSON that the server received.
     */
    private fun submit(userId: String): Pair<JsonObject, JsonObject> {
        val cleartexts = mutableListOf<String>()
        // callOriginal keeps the posted ciphertext real. The captured list lets single() below
        // require exactly one encrypt call per submit.
        mockkObject(RsaEncryptor)
        every { RsaEncryptor.encrypt(any()) } answers {
            cleartexts += firstArg<ByteArray>().toString(Charsets.UTF_8)
            callOriginal()
        }
        form.onFormSubmit(activity, userId)
        // Waits up to 10 seconds, because posting may happen off the test thread. A null result
        // means nothing arrived.
        val request = checkNotNull(server.requests.poll(10, TimeUnit.SECONDS)) { "nothing was posted" }
        assertEquals("/insight/v1/form", request.path)
        return Json.parseToJsonElement(cleartexts.single()).jsonObject to Json.parseToJsonElement(request.body).jsonObject
    }

    /**
     * Renders each event as "e t d". A form-level event has an empty e, hence the leading space,
     * and a null d prints as "null", for example " form_submit null".
     */
    private fun JsonObject.events() = getValue("events").jsonArray.map { event ->
        listOf("e", "t", "d").joinToString(" ") { event.jsonObject.getValue(it).jsonPrimitive.content }
    }

    @Test
    fun aSubmittedFormPostsItsEventsAndDataEncrypted() {
        form.instrumentComposite(cardForm, listOf(CardNumber, Expiry, Cvc, PostalCode))
        fields[0].requestFocus()
        // The text is 20 characters long, so this gives text_add 20. Deleting the final 9 gives
        // text_del 1 and leaves the digits 4000056655665556, so iin is 400005 and last4 is 5556.
        fields[0].append("4000 0566 5566 55569")
        fields[0].text.delete(19, 20)
        // Moving focus gives pan focus_lost, then zip focus_gained. The postal field gets no text,
        // so zip stays null.
        fields[3].requestFocus()

        val (cleartext, posted) = submit("user-1")

        assertEquals("user-1", posted.getValue("user_id").jsonPrimitive.content)
        val encrypted = java.util.Base64.getMimeDecoder().decode(posted.getValue("encrypted_form_events").jsonPrimitive.content)
        // The MIME decoder accepts Base64 split over lines. Only the shape is checked: non-empty,
        // and a whole number of 256-byte units.
        assertTrue(encrypted.isNotEmpty() && encrypted.size % 256 == 0)

        assertEquals(
            listOf(" form_displayed null", "pan focus_gained null", "pan text_add 20", "pan text_del 1",
                "pan focus_lost null", "zip focus_gained null", " form_submit null"),
            cleartext.events()
        )
        assertEquals("payment_add", cleartext.getValue("form_type").jsonPrimitive.content)
        assertEquals(Json.parseToJsonElement("""{"iin": "400005", "last4": "5556", "zip": null}"""), cleartext["form_data"])
        assertEquals(activity.packageName, cleartext.getValue("app").jsonObject.getValue("package_name").jsonPrimitive.content)
    }

    @Test
    fun aFormWithNoTrackedFieldIsStillSent() {
        // With a null type no field is tracked, so only the form's own events are sent and
        // form_data is empty.
        form.instrument(fields[0], null)
        val (cleartext, _) = submit("user-1")
        assertEquals(listOf(" form_displayed null", " form_submit null"), cleartext.events())
        assertEquals(JsonObject(emptyMap()), cleartext["form_data"])
    }

    @Test
    fun aCompositeNeedsOneTypePerEditText() {
        val tooFew = assertThrows(IncorrectViewCount::class.java) {
            form.instrumentComposite(cardForm, listOf(CardNumber, Expiry, Cvc))
        }
        val tooMany = assertThrows(IncorrectViewCount::class.java) {
            form.instrumentComposite(cardForm, listOf(CardNumber, Expiry, Cvc, PostalCode, PostalCode))
        }
        // Three types and five types both fail, and each reports the four EditTexts found in the
        // tree.
        assertEquals(listOf(4, 4), listOf(tooFew.expectedViewCount, tooMany.expectedViewCount))
    }

    @Test
    fun aTrackedViewIsInstrumentedOnceAndClearedEventsAreNotSent() = runBlocking {
        assertTrue(form.instrumentEditText(fields[0], CardNumber))
        // The second call on the same view returns false. The single text_add 2 below shows no
        // second listener was added.
        assertFalse(form.instrumentEditText(fields[0], CardNumber))
        fields[0].append("42")
        assertEquals(listOf(" form_displayed null", "pan text_add 2", " form_submit null"), submit("user-1").first.events())

        // This drops the recorded events, including form_displayed, yet fields[0] stays tracked,
        // so the next submit holds only text_add 1.
        form.clearInstrumentation()
        fields[0].append("4")
        assertEquals(listOf("pan text_add 1", " form_submit null"), submit("user-1").first.events())
    }

    @Test
    fun theAppsOwnFocusListenerStillRuns() {
        val seen = mutableListOf<Boolean>()
        // The app's listener is set before instrument, and it still sees exactly one true while
        // the form records focus_gained.
        fields[0].onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> seen += hasFocus }
        form.instrument(fields[0], CardNumber)

        fields[0].requestFocus()

        assertEquals(listOf(true), seen)
        assertEquals(listOf(" form_displayed null", "pan focus_gained null", " form_submit null"), submit("user-1").first.events())
    }
}
