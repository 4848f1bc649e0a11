/*
 * Turns a code string into a token by appending a fixed salt, taking the SHA-1 digest as Base64
 * text, and RSA-encrypting that text with the embedded public key, returning the ciphertext as
 * Base64. computeCode is the only public entry point. Each private helper returns null on any
 * Throwable, and computeCode turns that null into an empty string, so callers get "" instead of an
 * exception.
 */
package app.user.password.verify

import android.util.Base64
import android.util.Log
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object CodeSigner {

    const val SALT = "SALT_PLACEHOLDER"

    const val KEY_ALGORITHM = "RSA"
    /**
     * PKCS#1 v1.5 padding limits plaintext to the key size in bytes minus 11. The input here is
     * always 28 characters, since a 20-byte SHA-1 digest encodes to 28 Base64 characters.
     */
    const val CIPHER_TRANSFORMATION = "RSA/None/PKCS1Padding"
    const val ALT_PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIYw4kwRtfKMXK8gPzVXSNqiUL+XU5D7MoBXArW0tpYng4SbnI8JPW9Hh0A0uPJiDA/ovMKsSJcxvIe98VTnZo0CAwEAAQ=="

    const val PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAKrw7iCVPZtIbendAcLN0APCx++ohGzDeofiPtZXCMP5+BmE+QUBA+j1iXM0snwOZe0mKcGOSEoZREAIzuxeMJMCAwEAAQ=="

    /**
     * Computes verification code:
     * 1) append salt
     * 2) sha1 hash
     * 3) encrypt with public key
     */
    fun computeCode(currentCode: String): String {
        val codeWithSalt = currentCode + SALT
        Log.e("keke","computeCode: codeWithSalt computed")
        val sha1 = sha1Base64(codeWithSalt).orEmpty()
        // An empty digest string means hashing failed, so encryption is skipped and the empty
        // result is returned early.
        if (sha1.isEmpty()) return ""
        Log.e("keke", "computeCode22222: sha1 computed")
        val encrypted = encryptWithPublicKey(sha1, PUBLIC_KEY)
        Log.e("keke", "computeCode: encrypted " + (encrypted != null))
        return encrypted ?: ""
    }

    private fun encryptWithPublicKey(text: String, base64PublicKey: String): String? {
        return try {
            val keyBytes = Base64.decode(base64PublicKey, Base64.NO_WRAP)
            Log.e("keke","encrypt:" +keyBytes + " ")
            // The decoded bytes are parsed as an X.509 SubjectPublicKeyInfo structure, the format
            // KeyFactory expects for public keys.
            val keySpec = X509EncodedKeySpec(keyBytes)
            val publicKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(keySpec)

            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)

            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            Log.e("keke","encrypt: " + cipher.doFinal(text.toByteArray(StandardCharsets.UTF_8)))
            val encryptedBytes = cipher.doFinal(text.toByteArray(StandardCharsets.UTF_8))
            Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)

        } catch (t: Throwable) {
            // Any failure, from malformed Base64 to an unavailable cipher, ends here and yields
            // null.
            Log.e("keke","encrypt: " + t.message)
            null
        }
    }

    private fun sha1Base64(input: String): String? {
        return try {
            val md = MessageDigest.getInstance("SHA1")
            md.update(input.toByteArray(Charsets.UTF_8))
            val digest = md.digest()
            Base64.encodeToString(digest, Base64.NO_WRAP)
        } catch (_: Throwable) {
            null
        }
    }
}
