package com.beldalio.insights.instrumentation

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.Keep
import androidx.core.view.children
import com.beldalio.insights.crypto.EncryptCleartext
import com.beldalio.insights.crypto.RsaEncryptor
import com.beldalio.insights.events.FormEventSender
import com.beldalio.insights.events2.BouncerFormEvent
import com.beldalio.insights.events2.BouncerFormEvents
import com.beldalio.insights.events3.FormEvent
import com.beldalio.scan.framework.Config
import com.beldalio.scan.framework.api.dto.AppInfo
import com.beldalio.scan.framework.api.dto.ClientDevice
import com.beldalio.scan.framework.util.AppDetails
import com.beldalio.scan.framework.util.Device
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Instrument a set of fields on an activity.
 */
@Keep
sealed class BouncerInstrumentedForm<FormType : FormFieldType>(
    internal val coroutineScope: CoroutineScope
) {

    /**
     * The type of this form.
     */
    abstract val formType: String

    /**
     * A mutex around the [eventList].
     */
    private val eventListMutex = Mutex()

    /**
     * A list of all the form events that have occurred on this screen.
     */
    private val eventList: MutableList<FormEvent<FormType>> = mutableListOf()

    /**
     * A mutex around the [formFields].
     */
    private val formFieldsMutex = Mutex()

    /**
     * A list of the form fields and their corresponding form types.
     */
    private val formFields = mutableMapOf<WeakReference<View>, FormType>()

    init {
        // The displayed event is queued when the form is constructed, ahead of any field events.
        coroutineScope.launch { trackEvent(FormEvent.FormDisplayedEvent()) }
    }

    /**
     * Add instrumentation to an [EditText]. If the [viewType] is not instrumented, this is a no-op. Otherwise, all
     * application defined listeners will be maintained. TextWatcher and FocusChangeListener will be overridden in
     * order to capture events.
     */
    fun instrument(view: EditText, viewType: FormType?) {
        coroutineScope.launch { instrumentEditText(view, viewType) }
    }

    /**
     * Add instrumentation to an [EditText]. If the [viewType] is not instrumented, this is a no-op. Otherwise, all
     * application defined listeners will be maintained. TextWatcher and FocusChangeListener will be overridden in
     * order to capture events.
     */
    suspend fun instrumentEditText(view: EditText, viewType: FormType?): Boolean {
        // A null type counts as success even though nothing is instrumented.
        if (viewType == null) {
            return true
        }

        // A view that is already tracked returns false here, so a second call never adds another
        // TextWatcher.
        if (!instrumentView(view, viewType)) {
            return false
        }

        view.addTextChangedListener(FormTextWatcher(viewType, view))

        return true
    }

    fun instrumentComposite(view: ViewGroup, subviewOrder: List<FormType?>) {
        val subviews = subviewOrder.iterator()
        // EditTexts are taken depth-first in child order. subviewOrder needs exactly one entry per
        // EditText, and null entries still use up a position.
        val editTexts = flattenViewGroup(view).filterIsInstance<EditText>()

        editTexts.forEach { subview ->
            if (subviews.hasNext()) {
                instrument(subview, subviews.next())
            } else {
                // If there are more EditTexts than types, this throws only after the earlier
                // fields have already been scheduled for instrumentation. For example, 3 EditTexts
                // with 2 types launches 2 fields, then throws IncorrectViewCount(3).
                throw IncorrectViewCount(editTexts.size)
            }
        }

        if (subviews.hasNext()) {
            throw IncorrectViewCount(editTexts.size)
        }
    }

    private fun flattenViewGroup(view: ViewGroup): List<View> =
        view.children.flatMap { if (it is ViewGroup) flattenViewGroup(it) else listOf(it) }.toList()

    /**
     * Clear all events that have been tracked by this [BouncerInstrumentedForm].
     */
    fun clearInstrumentation() {
        coroutineScope.launch {
            // Only events are cleared. Tracked fields stay registered.
            eventListMutex.withLock { eventList.clear() }
        }
    }

    /**
     * Call this function when the form is submitted. This will gather all the instrumentation data and then send it so
     * that the data can be analyzed. The data is encrypted before it is sent.
     */
    fun onFormSubmit(context: Context, userId: String) {
        coroutineScope.launch {
            // The submit event is recorded before the snapshot, so it appears in the payload.
            trackEvent(FormEvent.FormSubmitEvent())

            val formEvents = collectInstrumentation(
                context,
                eventList.toList(),
                getFormData()
            )

            // Serialize the events, encrypt them and encode the result as base64
            val clearText = Config.json.encodeToString(BouncerFormEvents.serializer(), formEvents)
            val instrumentationData = RsaEncryptor.encryptionTimer.measure {
                EncryptCleartext(clearText.toByteArray(Charsets.UTF_8))()
            }?.let { Base64.encodeToString(it, Base64.DEFAULT) } ?: ""

            // This runs in GlobalScope on the IO dispatcher, so cancelling coroutineScope does not
            // cancel the send.
            GlobalScope.launch(Dispatchers.IO) {
                FormEventSender(context, instrumentationData, userId).send()
            }
        }
    }

    /**
     * Collect the current instrumentation for this [BouncerInstrumentedForm].
     */
    private fun collectInstrumentation(
        context: Context,
        eventList: List<FormEvent<FormType>>,
        formData: Map<String, String?>
    ) =
        BouncerFormEvents(
            events = eventList.map {
                // Events without an element type get an empty elementType. Only add and delete
                // events carry data, which is their character count.
                BouncerFormEvent(
                    elementType = it.elementType?.typeName ?: "",
                    eventType = it.eventName,
                    occurredAtMs = it.startedAt.toMillisecondsSinceEpoch(),
                    data = when (it) {
                        is FormEvent.TextAddEvent -> "${it.charCount}"
                        is FormEvent.TextDeleteEvent -> "${it.charCount}"
                        else -> null
                    }
                )
            },
            formType = formType,
            formData = formData,
            device = ClientDevice.fromDevice(Device.fromContext(context)),
            app = AppInfo.fromAppDetails(AppDetails.fromContext(context))
        )

    /**
     * Add an event to tracked instrumentation.
     */
    suspend fun trackEvent(event: FormEvent<FormType>): Boolean =
        eventListMutex.withLock { eventList.add(event) }

    /**
     * Collect the form data of all tracked fields whose views still exist.
     */
    suspend fun getFormData(): Map<String, String?> = formFieldsMutex.withLock {
        // Every live tracked field contributes its own map, and they are merged with "+", so a key
        // produced by a later field replaces the same key from an earlier one. No live field gives an
        // empty map.
        formFields
            .mapNotNull { entry -> entry.key.get()?.let { it to entry.value } }
            .map { (view, formField) -> formField.getFormData(view) }
            .fold(emptyMap()) { accumulated, next -> accumulated + next }
    }

    /**
     * Add instrumentation to any [View]. If the [viewType] is not instrumented, this is a no-op. Otherwise, all
     * application defined listeners will be maintained. onFocusChangeListener will be overridden in order to capture
     * events.
     *
     * @return true if the view was instrumented successfully, and false if it was not instrumented.
     */
    suspend fun instrumentView(view: View, viewType: FormType): Boolean {
        if (!watchFormField(view, viewType)) {
            return false
        }

        // The existing listener is wrapped, not replaced. Because watchFormField rejects repeat
        // views, a view is never wrapped twice.
        view.onFocusChangeListener = FocusChangeWatcher(view.onFocusChangeListener, viewType)
        return true
    }

    /**
     * Capture a generic form field that may not be an [EditText] based on the field type. Fields whose [formType] is
     * not instrumented, or views that are already tracked, are not added again.
     *
     * @return true if the view is tracked and false if it is not tracked.
     */
    suspend fun watchFormField(view: View, formType: FormType): Boolean {
        if (!formType.instrumented) {
            return false
        }

        return formFieldsMutex.withLock {
            // Keys are copied first because entries are removed while iterating. Entries whose
            // view has been collected are pruned here so they cannot pile up.
            formFields.keys.toList().forEach { viewRef ->
                if (viewRef.get() == null) {
                    formFields.remove(viewRef)
                }
            }

            // WeakReference does not override equals, so a map lookup with a new reference would
            // never match. Duplicates are found by comparing the referents instead.
            val viewRefs = formFields.keys.map { it.get() }

            if (viewRefs.contains(view)) {
                false
            } else {
                // The weak key means this form never keeps a view alive on its own.
                formFields[WeakReference(view)] = formType
                true
            }
        }
    }

    /**
     * Watch the text typed in an [EditText]. Any [Editable.length] change triggers an update.
     *
     * Override [TextWatcher.afterTextChanged] to capture events.
     */
    private inner class FormTextWatcher(private val type: FormType, text: EditText) : TextWatcher {
        /**
         * Length of the text when it was last observed.
         */
        private var previousLength: Int = text.text.length

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(editable: Editable?) {
            coroutineScope.launch {
                when {
                    // The change is measured as a length delta. For example, going from 5 to 8
                    // characters records TextAddEvent with charCount 3. A replacement that keeps
                    // the same length records nothing.
                    editable != null && editable.length > previousLength ->
                        trackEvent(FormEvent.TextAddEvent(type, charCount = editable.length - previousLength))

                    editable != null && editable.length < previousLength ->
                        trackEvent(FormEvent.TextDeleteEvent(type, charCount = previousLength - editable.length))
                }

                // A null editable resets the baseline to 0.
                previousLength = editable?.length ?: 0
            }
        }
    }

    /**
     * Watch when an [EditText] has focus and when it loses its focus. Focus changes triggers an update.
     *
     * Override [View.OnFocusChangeListener.onFocusChange] to capture events, but wrap the original
     * [View.OnFocusChangeListener] in order to maintain any of the application's listeners.
     */
    private inner class FocusChangeWatcher(
        private val listener: View.OnFocusChangeListener?,
        private val type: FormType
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            // The application's listener runs first and synchronously. The event is only recorded
            // later, inside the launched coroutine.
            listener?.onFocusChange(view, hasFocus)

            coroutineScope.launch {
                when (hasFocus) {
                    true -> trackEvent(FormEvent.FocusGainedEvent(elementType = type))
                    false -> trackEvent(FormEvent.FocusLostEvent(elementType = type))
                }
            }
        }
    }
}
