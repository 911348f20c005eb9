/*
 * Defines the payment card form fields as a closed set of singletons, each with a type name and
 * its own way of pulling data from a view.
 */
package com.beldalio.insights.instrumentation

import android.view.View
import android.widget.EditText

import androidx.annotation.Keep

import com.beldalio.scan.payment.card.PaymentCardUtils

@Keep
sealed class PaymentCardFormFieldType(typeName: String) : FormFieldType(typeName) {
    @Keep
    object CardNumber : PaymentCardFormFieldType("pan") {
        private const val IIN = "iin"
        private const val LAST_FOUR = "last4"

        /**
         * Only the issuer prefix and the last four digits of the normalised number are kept, and
         * an empty result is stored as null rather than an empty string.
         */
        override fun getFormData(view: View): Map<String, String?> = if (view is EditText) {
            val cardNumber = PaymentCardUtils.normalizeCardNumber(view.text.toString())
            mapOf(
                IIN to PaymentCardUtils.iinFromPan(cardNumber).takeIf { it.isNotEmpty() },
                LAST_FOUR to PaymentCardUtils.lastFourFromPan(cardNumber).takeIf { it.isNotEmpty() }
            )
        } else {
            // Views that are not text fields yield no data.
            emptyMap()
        }
    }

    @Keep
    object Expiry : PaymentCardFormFieldType("expiry") {
        /**
         * Nothing is read from the view for this field, whatever its type.
         */
        override fun getFormData(view: View): Map<String, String?> = emptyMap()
    }

    @Keep
    object Cvc : PaymentCardFormFieldType("cvc") {
        override fun getFormData(view: View): Map<String, String?> = emptyMap()
    }

    @Keep
    object PostalCode : PaymentCardFormFieldType("zip") {
        private const val ZIP = "zip"

        override fun getFormData(view: View): Map<String, String?> = if (view is EditText) {
            // Surrounding whitespace is trimmed, so a blank entry maps the key to null.
            val zipCode = view.text.toString().trim()
            mapOf(ZIP to zipCode.takeIf { it.isNotEmpty() })
        } else {
            emptyMap()
        }
    }

    @Keep
    object CardHolderName : PaymentCardFormFieldType("cardholder_name") {
        override fun getFormData(view: View): Map<String, String?> = emptyMap()
    }
}
