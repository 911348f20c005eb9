/*
 * Wraps RSA encryption of a fixed byte array as a zero-argument function that yields null whenever
 * encryption throws.
 */
package com.beldalio.insights.crypto

import android.util.Log

import com.beldalio.scan.framework.Config

class EncryptCleartext(
    private val cleartext: ByteArray
) : () -> ByteArray? {

    override fun invoke(): ByteArray? = try {
        RsaEncryptor.encrypt(cleartext)
    } catch (t: Throwable) {
        Log.e(Config.logTag, "Unable to encrypt cleartext")
        null
    }
}
