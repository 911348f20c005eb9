/*
 * Base for form field kinds: each one names its type and extracts reportable key-value data from a
 * field's view.
 */
package com.beldalio.insights.instrumentation

import android.view.View

import androidx.annotation.Keep

@Keep
abstract class FormFieldType(
    val typeName: String,
    val instrumented: Boolean = true
) {
    abstract fun getFormData(
        view: View
    ): Map<String, String?>
}
