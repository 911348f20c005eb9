package com.beldalio.insights.instrumentation

import androidx.annotation.Keep

/**
 * This exception should be thrown when a function is passed a list of form views which are coming
 * from the wrong number of fields in a form. Pass in the number of form fields that will be
 * analyzed in the first argument, [expectedViewCount].
 */
@Keep
class IncorrectViewCount(
    val expectedViewCount: Int
) : Exception()
