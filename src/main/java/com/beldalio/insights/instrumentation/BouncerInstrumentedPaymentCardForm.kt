package com.beldalio.insights.instrumentation

import androidx.annotation.Keep

import kotlinx.coroutines.CoroutineScope

/**
 * An instrumented form for adding a payment card.
 */
@Keep
class BouncerInstrumentedPaymentCardForm(
    coroutineScope: CoroutineScope
) : BouncerInstrumentedForm<PaymentCardFormFieldType>(coroutineScope) {
    /**
     * Fixed for every instance; marks this form as one that adds a payment card.
     */
    override val formType: String
        get() = "payment_add"
}
