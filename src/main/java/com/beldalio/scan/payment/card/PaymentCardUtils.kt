package com.beldalio.scan.payment.card

object PaymentCardUtils {
    /**
     * The digits of [cardNumber], with spaces, dashes and anything else dropped.
     */
    fun normalizeCardNumber(cardNumber: String) = cardNumber.filter { it in '0'..'9' }

    fun iinFromPan(pan: String) = pan.take(6)

    fun lastFourFromPan(pan: String) = pan.takeLast(4)
}
