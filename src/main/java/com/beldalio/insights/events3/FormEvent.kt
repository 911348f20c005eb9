package com.beldalio.insights.events3

import com.beldalio.insights.instrumentation.FormFieldType
import com.beldalio.scan.framework.time.Clock
import com.beldalio.scan.framework.time.ClockMark

/**
 * The base event type for all form events.
 */
sealed class FormEvent<FormType: FormFieldType>(
    val elementType: FormType?,
    val eventName: String
) {
    /**
     * Each event marks its own time when it is constructed, not when it is sent. Callers that
     * build an event after the interaction happened will get a later timestamp. Two events built
     * in sequence get separate marks, so their order and the gap between them can be derived from
     * these values.
     */
    val startedAt: ClockMark = Clock.markNow()

    /**
     * This class represents the event that a form is displayed to the user.
     */
    class FormDisplayedEvent<FormType: FormFieldType> :
        FormEvent<FormType>(elementType = null, eventName = "form_displayed")

    /**
     * This class represents the event that a form is submitted by the user.
     */
    class FormSubmitEvent<FormType: FormFieldType> :
        FormEvent<FormType>(elementType = null, eventName = "form_submit")

    /**
     * This class represents the event that a form element is focused by the user.
     */
    class FocusGainedEvent<FormType: FormFieldType>(elementType: FormType) :
        FormEvent<FormType>(elementType = elementType, eventName = "focus_gained")

    /**
     * This class represents the event that a form element is no longer focused by the user.
     */
    class FocusLostEvent<FormType: FormFieldType>(elementType: FormType) :
        FormEvent<FormType>(elementType = elementType, eventName = "focus_lost")

    /**
     * This class represents the event that text is added to a form element by the user.
     */
    class TextAddEvent<FormType: FormFieldType>(
        elementType: FormType,
        val charCount: Int
    ) : FormEvent<FormType>(elementType = elementType, eventName = "text_add")

    /**
     * This class represents the event that text is deleted from a form element by the user.
     */
    class TextDeleteEvent<FormType: FormFieldType>(
        elementType: FormType,
        val charCount: Int
    ) : FormEvent<FormType>(elementType = elementType, eventName = "text_del")
}
