/*
 * decrypt() builds the private key and a new Cipher on every call, so an instance holds no state
 * and calls share nothing.
 */
package com.td.common.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher

/**
 * Decrypts what the ad server encrypted with the public half of the SDK's key (RSA, PKCS#1 padding,
 * Base64 text).
 */
class RsaDecryptor {
    fun decrypt(encrypted: String): String {
        // A key that fails to parse throws out of decrypt.
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, key)
        // Bad Base64 or a block that fails the padding check throws to the caller; the plaintext
        // is read as UTF-8.
        return String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), Charsets.UTF_8)
    }

    /**
     * The Base64 PKCS#8 private key that decrypt parses each time.
     */
    private companion object {
        const val PRIVATE_KEY =
            "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgAGCbUQXVIU4EF4+YwkoxlgNQAcviSjMYeVCkFBx8GrWJgLp+rZ7vDTs5opvjTZYDvduqFZiYhLUSd+y+FR/6Uiy4L60nFecxOX2jhQhB6tVT7KHSDgzDYgY/n4v0+Y6MFSH8WITwZToElC3uYNZAA/2Z/EphBLagNCDgzUGl0rDsPNXBn8KnTTPMNNsQQHsfVOTUm70GjNIU8NPs5YAObwAu0+AYxQuYJ0pD8TQT3PcYNVFI+1hi5td2e7lSTXIaqvhxiD2mR1lbHptBfQBU89Rl+Px0ruyzJCcYGNRfe9LdQJqnMMFnateen4SFcOubS5N1QGMGenMKoXSZsE88iXSW/AYRRQCpKuna2IMrLANUT3MLzyCQhCqv9omFZHVPEapQUS+MbsOWoKMgSB5BDIHsysOE+GwWmv+cfx7MS/uJ5PkZ9NrW+ZNBM7L0LMBQF7IiSO9ubrrMlh5fceLy9YFLGRMdRQQb/VvmltxhdBZmfDD5wBZIIppP7vN1iSy2X50v1k7Fsui4YILByfOBRf1ETCkRKPMKgB4atz+Lyof43FTJMu5bg69uIhCMlnBuCYHy5EP1qG7ll0B9WV2Z3FChCkGua73pAkq1/EYYCnE306FsmdfjUSSGZNsPNBhZqvG2C02WfLqR57/bQDFLwDBTSVpuJoPLiRFL+R/kvduo0HY+lBBuV6QeXu5TcOyVDAjKHXhNB02PeOYmKtvdhnywhQs34OMEbUhiXaEPDG2kiu2u5IwNhhmErxOoggIKd1zhxrwWqG9ReYFmAGTKybU5he2TjyjdFkrpLx"
    }
}
