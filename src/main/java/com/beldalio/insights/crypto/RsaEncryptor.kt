/*
 * Encrypts byte arrays with RSA under one public key built once from embedded Base64 text. The
 * cleartext is split into chunks, and each chunk is encrypted on its own with PKCS#1 v1.5 padding.
 * The resulting ciphertext blocks are joined in order into one array.
 */
package com.beldalio.insights.crypto

import android.util.Base64

import com.beldalio.scan.framework.Config
import com.beldalio.scan.framework.time.Timer
import com.beldalio.scan.framework.util.chunk

import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

/**
 * This object encrypts data using a fixed RSA public key.
 */
object RsaEncryptor {

    private val publicKeyBytes = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwwtEogX85DjYPta7E2IvFbsAxD7DvTV6qDOhG+zpes1w8T5clIIQ+oNB7KlekJ8CZNpYQzgNfCAbPPcotZ9F7tvacY9zvtZ/JNkvdOfo4up63vWsMDXfOpxL53g9uZSQaSKqE2WhueCVnBXODUQfKYq6wM+zIczc8nyUvbt7Ya+xTCMjkOHpybVqsZZj6dBz6hWrpkIkn/NBm/OIrDTLkCMuGMcrn1KkvnRkNVtOm08Z3t8EMT5+3GsYDw7wpcFwWBJ8vYx1B4xkfVTaDwX4RaTIRoCHd+QF0kGF7Yt8KPni3wm+oeTvtFYVdmwRTPrv4R2rdVaHRurp/zEdsHDP8wIDAQAB", Base64.DEFAULT)
    /**
     * Parses the decoded bytes as an X.509 SubjectPublicKeyInfo structure, so a malformed key
     * fails when this object is first initialised.
     */
    private val publicKey = KeyFactory
        .getInstance("RSA")
        .generatePublic(X509EncodedKeySpec(publicKeyBytes))
        as RSAPublicKey

    val encryptionTimer = Timer.newInstance(Config.logTag, "encryption")

    fun encrypt(cleartext: ByteArray): ByteArray {
        val chunkSize = (publicKey.modulus.bitCount() / 8) - 11 // PKCS#1 padding takes at least 11 bytes per block
        val byteArrayOutputStream = ByteArrayOutputStream()
        cleartext.chunk(chunkSize).forEach { bytesToEncrypt ->
            val encryptCipher: Cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey)
            byteArrayOutputStream.write(encryptCipher.doFinal(bytesToEncrypt))
        }
        return byteArrayOutputStream.toByteArray()
    }
}
