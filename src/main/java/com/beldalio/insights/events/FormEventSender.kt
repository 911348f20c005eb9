/*
 * Posts a pre-encrypted form event batch and its user id to the form endpoint, wrapped in a
 * FormEventBatchRequest.
 */
package com.beldalio.insights.events

import android.content.Context
import com.beldalio.insights.events2.FormEventBatchRequest
import com.beldalio.scan.framework.api.Network

internal class FormEventSender(
    private val context: Context,
    private val encryptedFormEvents: String,
    private val userId: String,
) {
    /**
     * Must be called from a coroutine; the encrypted string is forwarded unchanged, with no
     * encryption or checks done here.
     */
    suspend fun send() {
        Network.postData(
            context = context.applicationContext,
            path = "/insight/v1/form",
            data = FormEventBatchRequest(
                encryptedFormEvents = encryptedFormEvents,
                userId = userId,
            ),
            serializer = FormEventBatchRequest.serializer(),
        )
    }
}
